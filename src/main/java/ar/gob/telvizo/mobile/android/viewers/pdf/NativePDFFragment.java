package ar.gob.telvizo.mobile.android.viewers.pdf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;

/**
 * This fragment is provided to handle .pdf files, and setup and present to users their respective pages, whether
 * forward or backward.
 */
public class NativePDFFragment extends Fragment implements View.OnClickListener {

    /**
     * PDF File path.
     */
    public final static String FILE_PATH = "file_path";

    /**
     * Key string for saving the state of the current {@link PdfRenderer.Page}.
     */
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";

    /**
     * {@link ParcelFileDescriptor} for the PDF file.
     */
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * {@link PdfRenderer} to render the PDF.
     */
    private PdfRenderer mPdfRenderer;
    /**
     * Page that is currently shown on the screen.
     */
    private PdfRenderer.Page mCurrentPage;
    /**
     * {@link Button} to move to the previous page.
     */
    private Button mButtonPrevious;
    /**
     * {@link Button} to move to the next page.
     */
    private Button mButtonNext;
    /**
     * File path to analyze.
     */
    private String mFilePath;
    /**
     * PDF views in XofY format.
     */
    private TextView mPageXofY;

    /**
     * Zoomable image view that shows the current page rendered as a bitmap.
     */
    private SubsamplingScaleImageView mImageView;
    /**
     * Loading indicator; it is shown by showPage and hidden by the image event callbacks.
     */
    private ProgressWheel mProgress;

    /**
     * {@link PDFLoadListener} interface that notifies status on PDF Loading. Sets
     * the onStatusLoadListener from activity
     */
    private PDFLoadListener mOnPDFLoadFinished;
    /**
     * Empty public constructor, required so the framework can recreate the fragment.
     */
    public NativePDFFragment() {
    }

    /**
     * Sets listener to notify on PDF Status load.
     *
     * @param listener to notify.
     */
    public void setOnPDFLoadFinished(PDFLoadListener listener) {
        // The listener is not saved in state; after recreation it stays null until set again.
        this.mOnPDFLoadFinished = listener;
    }

    /**
     * Creates fragment.
     *
     * @param inflater           layout's inflater to inflate the layout.
     * @param container          PDF Viewer's container.
     * @param savedInstanceState bundle that will contain all saved data.
     * @return a {@link View} of the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments containing FILE_PATH; without arguments this throws.
        mFilePath = getArguments().getString(FILE_PATH);
        return inflater.inflate(R.layout.fragment_native_pdf_render, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = view.findViewById(R.id.image);
        mButtonPrevious = view.findViewById(R.id.previous);
        mButtonNext = view.findViewById(R.id.next);
        mPageXofY = view.findViewById(R.id.page_x_of_y);
        mProgress = view.findViewById(R.id.progress_wheel);
        // Bind events.
        mButtonPrevious.setOnClickListener(this);
        // Both buttons stay hidden until the first page has rendered and updateUi has run.
        mButtonPrevious.setVisibility(View.INVISIBLE);
        mButtonNext.setOnClickListener(this);
        mButtonNext.setVisibility(View.INVISIBLE);

        disableUi();
        mImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoaded() {
                // A listener failure is logged and must not stop the progress view from being
                // hidden.
                if (mOnPDFLoadFinished != null) {
                    try {
                        mOnPDFLoadFinished.onSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MonotributoFirebaseService.logException(e);
                    }
                }
                hideLoadingView();
            }

            @Override
            public void onPreviewLoadError(Exception e) {
                MonotributoFirebaseService.logException(e);
                if (mOnPDFLoadFinished != null) {
                    try {
                        mOnPDFLoadFinished.onError(e, null);
                    } catch (Exception ex) {
                        // Prints the load error and logs the listener's own failure.
                        e.printStackTrace();
                        MonotributoFirebaseService.logException(ex);
                    }
                }
                hideLoadingView();
            }

            @Override
            public void onImageLoadError(Exception e) {
                MonotributoFirebaseService.logException(e);
                if (mOnPDFLoadFinished != null) {
                    try {
                        mOnPDFLoadFinished.onError(e, null);
                    } catch (Exception ex) {
                        e.printStackTrace();
                        MonotributoFirebaseService.logException(ex);
                    }
                }
                hideLoadingView();
            }

            @Override
            public void onTileLoadError(Exception e) {
                MonotributoFirebaseService.logException(e);
                if (mOnPDFLoadFinished != null) {
                    try {
                        mOnPDFLoadFinished.onError(e, null);
                    } catch (Exception ex) {
                        e.printStackTrace();
                        MonotributoFirebaseService.logException(ex);
                    }
                }
                hideLoadingView();
            }
        });
        // On recreation the saved page index and path are restored, and page 0 is used when no
        // index was saved.
        if (savedInstanceState != null) {
            int currentPageIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
            mFilePath = savedInstanceState.getString(FILE_PATH, "");
            showPage(currentPageIndex);
        } else {
            showPage(0);
        }
    }

    private void hideLoadingView() {
        // Callbacks can arrive after the fragment has detached, so the UI is touched only while it
        // is still attached.
        if (isAdded() && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgress != null)
                        mProgress.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Sets up a {@link PdfRenderer} and related resources.
     *
     * @param context Android's context to attach to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // onAttach runs before onCreateView, so the path is read from the arguments here to
            // open the renderer early.
            if (mFilePath == null) {
                mFilePath = getArguments().getString(FILE_PATH);
            }
            if (mFilePath != null) {
                File file = new File(mFilePath);
                if (file.exists()) {
                    openRenderer(file);
                } else {
                    Toast.makeText(context, R.string.error_general_leer_archivo, Toast.LENGTH_SHORT).show();
                    // A missing file closes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
            }
        } catch (IOException e) {
            MonotributoFirebaseService.log("NativePDFFragment onAttach exception. " + mFilePath);
            MonotributoFirebaseService.logException(e);
            e.printStackTrace();
            // Any error opening the file also closes the host activity.
            getActivity().finish();
        }
    }

    /**
     * Closes the {@link PdfRenderer} and related resources.
     */
    @Override
    public void onDetach() {
        try {
            // Releases the page, the renderer and the descriptor in that order, once the fragment
            // leaves its activity.
            closeRenderer();
        } catch (IOException e) {
            MonotributoFirebaseService.logException(e);
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Keeps current page index and file path.
     *
     * @param outState bundle with all file's data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first page has opened; restore then falls back to index 0.
        if (null != mCurrentPage) {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mCurrentPage.getIndex());
        }
        if (null != mFilePath) {
            outState.putString(FILE_PATH, mFilePath);
        }
    }

    /**
     * Restores file path.
     *
     * @param savedInstanceState bundle containing all PDF file's data.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != savedInstanceState) {
            // A saved state without a path yields "", which replaces any path read earlier.
            mFilePath = savedInstanceState.getString(FILE_PATH, "");
        }
    }

    /**
     * Set up a {@link PdfRenderer} and related resources.
     *
     * @param f the PDF file to use in the renderer.
     */
    private void openRenderer(File f) throws IOException {
        // Read-only access is enough for rendering; this throws IOException if the file cannot be
        // opened.
        mFileDescriptor = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        // This is the PdfRenderer we use to render the PDF.
        mPdfRenderer = new PdfRenderer(mFileDescriptor);
    }

    /**
     * Close the {@link PdfRenderer} and related resources.
     */
    private synchronized void closeRenderer() throws IOException {
        // Order matters: an open page must be closed before its renderer, and the renderer before
        // its descriptor.
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
        }
        if (mFileDescriptor != null) {
            mFileDescriptor.close();
        }
    }

    /**
     * Opens page with the indicated index.
     *
     * @param index of PDF's page.
     */
    private void showPage(final int index) {
        // No renderer means the file was never opened; the progress view is left untouched in that
        // case.
        if (mPdfRenderer == null)
            return;
        mProgress.setVisibility(View.VISIBLE);
        if (mImageView == null)
            return;
        // disable buttons while pages are loading
        disableUi();
        if (mOnPDFLoadFinished != null)
            try {
                mOnPDFLoadFinished.loadingAnotherPage();
            } catch (Exception e) {
                MonotributoFirebaseService.logException(e);
                e.printStackTrace();
            }
        // If there is an opened page it must be closed before opening another one.
        new Thread(new Runnable() {
            public void run() {
                // Holds the fragment's lock while it uses the page and the renderer, so onDetach
                // cannot close them under it.
                synchronized (NativePDFFragment.this) {
                    try {
                        if (mCurrentPage != null) {
                            mCurrentPage.close();
                        }
                        // Runs on a background thread; an index outside 0 to pageCount-1 throws and
                        // ends in the generic error path.
                        mCurrentPage = mPdfRenderer.openPage(index);
                        // Important: the destination bitmap must be ARGB (not RGB).
                        final Bitmap bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_4444);
                        // Scale the page to the screen width.
                        DisplayMetrics metrics = new DisplayMetrics();
                        if (isAdded() && getActivity() != null)
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // If the fragment was detached, the metrics stay zero, the width becomes 0 and
                        // bitmap creation throws into the catch below.
                        int screenWidth = metrics.widthPixels;
                        // Example: a 595-wide page on a 1080-pixel screen gives a ratio of about
                        // 1.815, so an 842-tall page scales to 1528.
                        double rescaleRatio = (double) metrics.widthPixels / mCurrentPage.getWidth();
                        int scaledPageHeight = (int) (mCurrentPage.getHeight() * rescaleRatio);
                        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, scaledPageHeight, false);
                        // Renders into the screen-sized bitmap, so the page fills the display width.
                        mCurrentPage.render(scaledBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        // The view may have been recreated while the page was rendering, so the image
                        // view is looked up again.
                        if (mImageView == null && getView() != null) {
                            mImageView = getView().findViewById(R.id.image);
                        }
                        if (isAdded() && mImageView != null && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Setting the image fires onImageLoaded, which notifies the
                                        // listener and hides the progress view.
                                        mImageView.setImage(ImageSource.bitmap(scaledBitmap));
                                        updateUi();
                                    } catch (Exception e) {
                                        MonotributoFirebaseService.logException(e);
                                        Toast.makeText(getContext(), getString(R.string.error_general), Toast.LENGTH_LONG).show();
                                        if (getActivity() != null)
                                            getActivity().finish();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        MonotributoFirebaseService.logException(e);
                        // Any render failure shows a generic error and closes the host activity while
                        // it is still attached; the toast needs the UI thread.
                        final Activity activity = getActivity();
                        if (isAdded() && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, activity.getString(R.string.error_general), Toast.LENGTH_LONG).show();
                                    activity.finish();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Updates the state of {@link #mButtonPrevious} and {@link #mButtonNext} buttons
     */
    private void updateUi() {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int index = mCurrentPage.getIndex();
                    int pageCount = mPdfRenderer.getPageCount();
                    // Previous is enabled on every page except the first, and Next only while a
                    // later page exists; e.g. index 2 of 3 disables Next.
                    mButtonPrevious.setEnabled(0 != index);
                    mButtonPrevious.setVisibility((0 != index) ? View.VISIBLE : View.INVISIBLE);
                    mButtonNext.setEnabled(index + 1 < pageCount);
                    mButtonNext.setVisibility((index + 1 < pageCount) ? View.VISIBLE : View.INVISIBLE);
                    // Hidden only for a document with no pages.
                    mPageXofY.setVisibility((mPdfRenderer.getPageCount() < 1) ? View.GONE : View.VISIBLE);
                    // Shows the page as one-based, e.g. index 0 of 5 is shown as "1 de 5".
                    mPageXofY.setText(String.format("%s de %s", index + 1, pageCount));
                }
            });
        }
    }

    /**
     * Disables the page navigation buttons.
     */
    private void disableUi() {
        // Blocks navigation until updateUi runs after a render.
        mButtonPrevious.setEnabled(false);
        mButtonNext.setEnabled(false);
    }

    /**
     * Gets the number of pages in the PDF.
     *
     * @return The number of pages.
     */
    public int getPageCount() {
        // Throws if the renderer was never opened.
        return mPdfRenderer.getPageCount();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The buttons are enabled only after a page has rendered, so mCurrentPage is set
            // whenever a click arrives.
            case R.id.previous: {
                // Move to the previous page
                showPage(mCurrentPage.getIndex() - 1);
                break;
            }
            case R.id.next: {
                // Move to the next page
                showPage(mCurrentPage.getIndex() + 1);
                break;
            }
        }
    }

    /**
     * PDF Listener to send on and error while loading the PDF.
     */
    public interface PDFLoadListener {

        /**
         * Custom behaviour when another page is being loaded
         */
        void loadingAnotherPage();

        /**
         * Showing a friendly error.
         *
         * @param link Link causing the error. May be null.
         */
        void onError(Exception e, String link);

        /**
         * On success, handling code for the PDF Load Listener.
         */
        void onSuccess();
    }
}
