package ar.gob.telvizo.mobile.android.viewers.pdf;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;

/**
 * Alternative PDF viewer built on the barteksc PDFView; loads a local file named by the FILE_PATH
 * argument.
 */
public class BartekscPDFFragment extends Fragment {

    /**
     * PDF file path.
     */
    public static final String FILE_PATH = "file_path";
    /**
     * PDF file path instance.
     */
    private String mFilePath;

    /**
     * Listener that notifies to the layout whether the file has been read successfully or not.
     */
    private PDFListener mListener;

    /**
     * Arguments for this fragment.
     */
    Bundle args = new Bundle();

    /**
     * Creates the PDF viewer and loads the file when it exists.
     *
     * @param inflater           layout's inflater to inflate the layout.
     * @param container          PDF Viewer's container.
     * @param savedInstanceState bundle that will contain all saved data.
     * @return a view containing the PDF viewer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments; a fragment created without them throws a NullPointerException here.
        args = getArguments();
        mFilePath = args.getString(FILE_PATH);
        View rootView = inflater.inflate(R.layout.fragment_legacy_pdf_render, container, false);
        RelativeLayout rootLayout = rootView.findViewById(R.id.pdflayout);
        PDFView pdfView = rootLayout.findViewById(R.id.pdfView);
        pdfView.useBestQuality(true);
        // The path is URL-decoded first, so encoded characters such as %20 become the real file
        // name before the existence check.
        File pdfFile = openFile(Uri.decode(mFilePath));
        // When the file is missing the view is returned empty and no error is reported.
        if (pdfFile != null) {
            pdfView.fromFile(pdfFile)
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onLoad(new OnLoadCompleteListener() {
                        // Load completion is ignored; mListener is never notified from this class.
                        @Override
                        public void loadComplete(int nbPages) {
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            // Load errors are logged only; the user sees an empty viewer.
                            MonotributoFirebaseService.logException(t);
                            t.printStackTrace();
                        }
                    })
                    .load();
        }
        return rootView;
    }

    /**
     * Opens the PDF file at the given path and keeps its file name.
     *
     * @param url the PDF file path.
     * @return null is file cannot be open.
     */
    private File openFile(String url) {
        // Takes the text after the last '/', e.g. "/data/x/doc.pdf" gives "doc.pdf"; a path with
        // no slash is used whole.
        int delimiter = url.lastIndexOf('/');
        String fileName;
        if (delimiter == -1)
            fileName = url;
        else
            fileName = url.substring(delimiter + 1);
        // Overwrites the field with the bare file name, so mFilePath no longer holds the full path
        // after this call.
        mFilePath = fileName;

        try {
            File file = new File(url);
            if (file.exists()) {
                return file;
            }
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * PDF Listener callbacks.
     */
    public interface PDFListener {
        /**
         * Callback for a successful render; the argument identifies the view.
         */
        void onPDFLoadSuccessfully(String view);

        /**
         * Callback for a failed render, with a readable error description.
         */
        void onFailToLoadPDF(String view, String errorDescription);
    }
}
