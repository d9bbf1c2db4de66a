/*
 * Shows one of four receipt-verification web pages inside a WebView. The page address and the
 * screen title both come from a type string, which is read from an intent extra or from saved
 * state. onCreate resolves the type and address, configures the WebView, then either restores
 * saved browsing state or loads the address with a loading view shown. A WebViewClient hides that
 * loading view and refreshes the toolbar icons after each page finishes. Toolbar icons drive back,
 * forward, reload, return to the start address and printing.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.HTMLPrinter;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Environment;
import ar.gob.telvizo.mobile.android.kickstart.helpers.AppUtils;

/**
 * Activity que despliega un WebView con la constatación de comprobantes
 */
public class ConstatacionComprobantesActivity extends AppCompatActivity {

    /**
     * Start address for the chosen type; the home control loads it again, and it is saved across
     * activity recreation.
     */
    private String mConstatacionURL;
    private WebView mWebView;

    private View mLoadingView;

    private ImageView mPrevControl;
    private ImageView mNextControl;
    private ImageView mReloadControl;
    private ImageView mHomeControl;
    private ImageView mPrintControl;
    /**
     * Holds one of the four type constants below and chooses both the start address and the title
     * suffix.
     */
    private String mTipo;

    /**
     * Intent extra key whose value is expected to be one of CON_CAI, SIN_CAI, CON_CAE or CON_CAEA.
     */
    public static final String TIPO_CONSTATACION = "constatacion";
    public static final String CON_CAI = "CON_CAI";
    public static final String SIN_CAI = "SIN_CAI";
    public static final String CON_CAE = "CON_CAE";
    public static final String CON_CAEA = "CON_CAEA";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String CONSTATACION_URL = "constatacionURL";
    private static final String TIPO_KEY = "tipo";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView back/forward history in the same bundle, so onCreate can call
        // restoreState instead of loading the start address again.
        mWebView.saveState(outState);
        outState.putString(CONSTATACION_URL, mConstatacionURL);
        outState.putString(TIPO_KEY, mTipo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constatacion_cai);

        mWebView = findViewById(R.id.webview);
        // After recreation the address and type come from the bundle rather than being derived
        // from the Environment again.
        if (savedInstanceState != null) {
            mConstatacionURL = savedInstanceState.getString(CONSTATACION_URL);
            mTipo = savedInstanceState.getString(TIPO_KEY);
        } else if (getIntent() != null) {
            mTipo = getIntent().getStringExtra(TIPO_CONSTATACION);
            // Each type maps to its own address taken from the default Environment instance.
            if (CON_CAI.equals(mTipo)) {
                mConstatacionURL = Environment.getDefaultInstance().getConstanciaConCAIURL();
            } else if (SIN_CAI.equals(mTipo)) {
                mConstatacionURL = Environment.getDefaultInstance().getConstanciaSinCAIURL();
            } else if (CON_CAE.equals(mTipo)) {
                mConstatacionURL = Environment.getDefaultInstance().getConstanciaConCAEURL();
            } else if (CON_CAEA.equals(mTipo)) {
                mConstatacionURL = Environment.getDefaultInstance().getConstanciaConCaeaURL();
            }
        }

        // The title is the base receipt string, a space, then the label for the type; for example,
        // CON_CAE yields the base string followed by the con_CAE string.
        String title = getString(R.string.comprobante) + " ";
        switch (mTipo) {
            case CON_CAI:
                title += getString(R.string.con_CAI);
                break;
            case SIN_CAI:
                title += getString(R.string.sin_CAI);
                break;
            case CON_CAE:
                title += getString(R.string.con_CAE);
                break;
            case CON_CAEA:
                title += getString(R.string.con_CAEA);
                break;
        }
        setTitle(title);

        mPrevControl = findViewById(R.id.prev);
        mNextControl = findViewById(R.id.next);
        mPrintControl = findViewById(R.id.print);
        mReloadControl = findViewById(R.id.reload);
        mHomeControl = findViewById(R.id.home);
        mLoadingView = findViewById(R.id.loading_view);


        // The user agent comes from AppUtils for this WebView. JavaScript and automatic window
        // opening are enabled for the loaded pages, and form data is not saved.
        String userAgent = AppUtils.getWebUserAgent(mWebView, this);
        mWebView.getSettings().setUserAgentString(userAgent);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            private boolean avoidHttpErrorOnRequest(WebResourceRequest request) {
                return request.getUrl().toString().endsWith(".ico");
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, so the back/forward tint follows the navigation
                // history as the user moves between pages.
                updateWebViewControls();
                // The hide is only queued while the loader is still visible, so later page loads
                // do not repeat it; it is posted to the view's message queue rather than applied
                // inside the callback.
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // With saved state the history is restored and the loader stays hidden; otherwise the
        // start address loads and the loader is shown until onPageFinished hides it.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(mConstatacionURL);
            //show loader
            mLoadingView.setVisibility(View.VISIBLE);
        }

        // The listeners use the views found above, and the first tint reflects whatever history
        // exists right after loading or restoring.
        initWebViewControls();
        updateWebViewControls();
    }

    private void initWebViewControls() {
        mPrevControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and forward only move when the WebView reports history in that direction;
                // otherwise the tap does nothing.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mNextControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        mReloadControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        mHomeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the start address of the current type, not to the first entry in the
                // history.
                mWebView.loadUrl(mConstatacionURL);
            }
        });

        mPrintControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null print job result means printing could not start, so the user sees the
                // general error toast instead.
                if (HTMLPrinter.createWebPrintJob(ConstatacionComprobantesActivity.this,
                        mWebView, getString(R.string.AFIP)) == null) {
                    Toast.makeText(ConstatacionComprobantesActivity.this, R.string.error_general, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void updateWebViewControls() {
        // Back and forward are tinted white when usable and gray otherwise, while print is always
        // tinted white.
        mPrevControl.setColorFilter(mWebView.canGoBack() ? ContextCompat.getColor(this, R.color.white) : ContextCompat.getColor(this, R.color.gray));
        mNextControl.setColorFilter(mWebView.canGoForward() ? ContextCompat.getColor(this, R.color.white) : ContextCompat.getColor(this, R.color.gray));
        mPrintControl.setColorFilter(ContextCompat.getColor(this, R.color.white));
    }

}
