/*
 * Shows a PDF from a local file path in a NativePDFFragment and offers a share button for it. The
 * path, toolbar title and shareable flag come from saved state when present, otherwise from the
 * launching intent, and onSaveInstanceState writes them back. loadPDF attaches a listener so the
 * fragment's events drive the share button: it is hidden while a page loads and shown on success
 * or error when sharing is allowed. An error that has a description ends the activity after a
 * toast.
 */
package ar.gob.telvizo.mobile.android.viewers.pdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.kickstart.activities.BaseAppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

public class PDFViewActivity extends BaseAppCompatActivity {
    /**
     * PDF file path string to be used as a key on bundle.
     */
    public final static String FILE_PATH = "file_path";
    /**
     * Toolbar title
     */
    public final static String TITLE = "title";
    /**
     * Shareable PDF file string to be used as a key on bundle.
     */
    public final static String SHAREABLE = "shareable";
    /**
     * Null until set from saved state or the intent. loadPDF runs only when it is non-null and
     * non-empty, and the share click wraps it in a File.
     */
    private String mPDFFilePath;
    private String mTitle;
    /**
     * Defaults to true when neither saved state nor the intent holds the key. enableUi shows the
     * share button only when this is true.
     */
    private boolean mShareable;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are skipped, so on restore onCreate falls back to the intent's extra for
        // that key.
        if (mPDFFilePath != null)
            outState.putString(FILE_PATH, mPDFFilePath);
        if (mTitle != null)
            outState.putString(TITLE, mTitle);
        outState.putBoolean(SHAREABLE, mShareable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setVisibility(View.VISIBLE);
        FloatingActionButton shareFAB = findViewById(R.id.shareFAB);
        // Starts hidden. Only enableUi, called from the fragment listener, makes it visible.
        shareFAB.setVisibility(View.GONE);
        shareFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getUriForFile throws when the file lies outside the provider's configured
                    // paths. The catch only logs it, so the tap has no other effect.
                    Uri uri = FileProvider.getUriForFile(PDFViewActivity.this, "ar.gob.telvizo.mobile.android.contribuyentes.monotributo.fileprovider", new File(mPDFFilePath));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Grants the receiving app read access to the URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Enviar constancia de inscripci\u00f3n"));
                } catch (Exception e) {
                    MonotributoFirebaseService.logException(e);
                    e.printStackTrace();
                }
            }
        });
        // Saved state takes precedence over the intent for each key separately. A restored path
        // with no saved title therefore still takes the intent's title.
        if ((savedInstanceState != null) && (savedInstanceState.getString(FILE_PATH) != null)) {
            mPDFFilePath = savedInstanceState.getString(FILE_PATH);
        } else if ((getIntent() != null) && (getIntent().getStringExtra(FILE_PATH) != null)) {
            mPDFFilePath = getIntent().getStringExtra(FILE_PATH);
        }
        if ((savedInstanceState != null) && (savedInstanceState.getString(TITLE) != null)) {
            mTitle = savedInstanceState.getString(TITLE);
        } else if ((getIntent() != null) && (getIntent().getStringExtra(TITLE) != null)) {
            mTitle = getIntent().getStringExtra(TITLE);
        }
        if (savedInstanceState != null) {
            // Read whenever saved state exists, unlike the path and title, because
            // onSaveInstanceState always writes this flag.
            mShareable = savedInstanceState.getBoolean(SHAREABLE, true);
        } else if ((getIntent() != null)) {
            mShareable = getIntent().getBooleanExtra(SHAREABLE, true);
        }
        if (mTitle != null)
            myToolbar.setTitle(mTitle);
        setSupportActionBar(myToolbar);
        disableUi();

        if ((mPDFFilePath != null) && (!mPDFFilePath.isEmpty())) {
            // The replace in loadPDF removes whatever fragment is already in the container, so on
            // recreation a restored fragment is swapped for a new one.
            loadPDF(mPDFFilePath);
        }

    }


    private void disableUi() {
        FloatingActionButton shareFAB = findViewById(R.id.shareFAB);
        shareFAB.setVisibility(View.GONE);
    }

    private void enableUi() {
        if (mShareable) {
            FloatingActionButton shareFAB = findViewById(R.id.shareFAB);
            shareFAB.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorOnUI(String message) {

        // Always shows this fixed text rather than message, then finish closes the viewer.
        Toast.makeText(PDFViewActivity.this, "Disculpe, ha ocurrido un error al cargar el archivo.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onConnectionStatusChanged(boolean isNetworkAvailable) {

    }

    private void loadPDF(String filePath) {
        try {
            NativePDFFragment pdfFragment = new NativePDFFragment();
            pdfFragment.setOnPDFLoadFinished(new NativePDFFragment.PDFLoadListener() {
                @Override
                public void loadingAnotherPage() {
                    disableUi();
                }

                @Override
                public void onSuccess() {
                    enableUi();
                }

                @Override
                public void onError(Exception e, String link) {
                    // Runs before the description check. Because the fragment passes a null link,
                    // the outcome depends on e: a non-null localized message finishes the
                    // activity, while a null message leaves it open with the share button enabled.
                    enableUi();
                    String errorDescription = link;
                    if (e != null) {
                        errorDescription = e.getLocalizedMessage();
                        MonotributoFirebaseService.logException(e);
                    }
                    if (errorDescription != null)
                        showErrorOnUI(errorDescription);
                }
            });
            Bundle bundle = new Bundle();
            // The fragment reads this key when it attaches and creates its view, to locate and
            // open the file.
            bundle.putString(NativePDFFragment.FILE_PATH, filePath);
            pdfFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, pdfFragment)
                    .commit();
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public String screenName() {
        return "pdf_viewer";
    }

}
