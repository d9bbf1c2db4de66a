/*
 * Lets a user type a CUIT and view its registration certificate as a PDF.
 * downloadConstanciaDeInscripcion shows a numeric input dialog; on accept it hides the keyboard,
 * checks the length and calls viewConstanciaDeInscripcion. That method shows a progress dialog,
 * starts the download through MonotributoWS on a new thread and, in the download callback, closes
 * the dialog and builds a PDFViewActivity intent only on success. The result goes back through
 * ViewConstanciaInscripcionInterface, where the activity logs the user out, opens the viewer or
 * shows a toast, in that order of priority.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.ProgressListener;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.MonotributoWS;
import ar.gob.telvizo.mobile.android.kickstart.activities.BaseAppCompatActivity;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;
import ar.gob.telvizo.mobile.android.viewers.pdf.PDFViewActivity;

import com.android.volley.Request;

public class ConstanciaInscripcionHelper {

    /**
     * These three strings are passed in this order, with the value 1, to trackCustomEvent when a
     * valid CUIT is accepted.
     */
    private static final String MAIN = "main";
    private static final String ITEM_SELECTED = "item_selected";
    private static final String VIEW_CONSTANCIA = "view_constancia";
    /**
     * The only check made on the typed CUIT is that its trimmed length equals this value; digits
     * are not otherwise validated.
     */
    private static final int CUIT_LENGTH = 11;

    /**
     * Interface to invoke methods from the controller activity.
     */
    public interface ViewConstanciaInscripcionInterface {
        /**
         * data is non-null only when the download gave a file path and no error message; logout
         * carries the download's isFromSession flag and is checked first by the caller below.
         */
        void onTaskFinished(Intent data, String errorMessage, boolean logout);
    }

    /**
     * Downloads a copy of Constancia de Inscripción
     * for the passed CUIT.
     *
     * @param context activity or base context
     * @param userCuit cuit to fetch
     * @param dialogTitle Title of the dialog for displaying the file
     * @param app Reference to the app
     * @param listener Callback listener
     */
    public static void viewConstanciaDeInscripcion(final Context context, final String userCuit,
                                                   final String dialogTitle, final MonotributoApplication app,
                                                   final ConstanciaInscripcionHelper.ViewConstanciaInscripcionInterface listener) {
        // Setup progress dialog
        final ProgressDialog progress = new ProgressDialog(context);
        // The progress dialog is fully set up and shown on the calling thread before the
        // background thread starts.
        progress.setMessage(context.getString(R.string.descargando_constancia_de_inscripcion));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate mode shows an animated bar, so the setProgress calls made later do not
        // control the bar the user sees.
        progress.setIndeterminate(true);
        // Cancelable lets the back key close the dialog; the callbacks below check isShowing to
        // react to that.
        progress.setCancelable(true);
        // A null number format hides the "current/max" text under the bar.
        progress.setProgressNumberFormat(null);
        progress.setProgress(0);
        progress.show();
        // Start background task
        new Thread() {
            // Runs the download request off the calling thread; the listeners below receive the
            // progress and the result.
            @Override
            public void run() {
                // Download file
                MonotributoWS.getInstance(app)
                        .downloadConstanciaDeInscripcion(userCuit, context,
                                new ProgressListener() {
                                    // The Request argument is not used here; this callback only
                                    // updates or closes the dialog and does not stop the download.
                                    @Override
                                    public void onProgress(long transferredBytes, long totalSize, Request request) {
                                        // Percentage of bytes received, e.g. 512000 of 2048000
                                        // bytes gives 512000*100/2048000 = 25; the long
                                        // multiplication runs before the int cast.
                                        progress.setProgress((int)(transferredBytes * 100 / totalSize));
                                        // When the user has already closed the dialog, cancel is
                                        // called again and any exception is ignored.
                                        if (!progress.isShowing())
                                            try { progress.cancel(); } catch (Exception ignored) {}
                                    }
                                }, new MonotributoWS.FileDownloadListener() {
                                    // isFromSession is forwarded as the logout flag, so a
                                    // session-related response can end in a logout instead of a
                                    // viewer.
                                    @Override
                                    public void handleDownload(String filePath, String response, String errorMessage, boolean isFromSession) {
                                        // Cancel progress dialog
                                        if (progress.isShowing())
                                            try { progress.cancel(); } catch (Exception ignored) {}
                                        // Add path to intent
                                        Intent data = null;
                                        // An intent is built only when all three hold: a file path
                                        // exists, no error message was given and a listener exists
                                        // to receive it.
                                        if (filePath != null && errorMessage == null && listener != null) {
                                            // Create intent to display the file
                                            data = new Intent(context, PDFViewActivity.class);
                                            // The extra keys are literal strings, so whatever
                                            // reads this intent must use these exact names.
                                            data.putExtra("file_path", filePath);
                                            data.putExtra("title", dialogTitle);
                                        }
                                        // Invoke callback
                                        if (listener != null)
                                            listener.onTaskFinished(data, errorMessage, isFromSession);
                                    }
                                });

            }
        }.start();
    }

    /**
     * Ask for a CUIT and if confirmed display dialog with file
     * downloaded from the Web Services
     *
     * @param activity Context to be used when executing function,
     *                 it requires the BaseAppCompatActivity because
     *                 button actions will be invoked to the super class.
     */
    public static void downloadConstanciaDeInscripcion(final BaseAppCompatActivity activity) {
        // The dialog content is a FrameLayout wrapping the EditText, so the 16dp side margins set
        // on its layout params take effect.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Setup input
        final EditText input = new EditText(activity);
        // Numeric input brings up a number keyboard for the eleven-digit CUIT.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSingleLine();
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int)DensityUtils.convertDpToPixel(16f, activity);
        params.rightMargin = (int)DensityUtils.convertDpToPixel(16f, activity);
        input.setLayoutParams(params);
        container.addView(input);
        builder.setView(container);
        // Set dialog title
        builder.setTitle(activity.getString(R.string.ask_cuit_for_constancia));
        // Dismiss when back pressed
        builder.setCancelable(true);
        // Runs when the dialog is closed by back or by touching outside; it clears focus and asks
        // the window to keep the soft keyboard hidden.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clean focus
                input.clearFocus();
                // Hide soft input
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        // Setup dialog buttons
        builder.setPositiveButton(activity.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            // The keyboard is hidden before validation, so it is gone whether the CUIT is accepted
            // or rejected; AlertDialog closes the dialog after this click either way.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close input
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                input.clearFocus();
                // Uses the input's window token, which is only valid while the input is still
                // attached, hence before any further work.
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                // Read CUIT
                String userCuit = input.getText().toString().trim();
                // Validate CUIT
                if (userCuit.isEmpty() || userCuit.length() != CUIT_LENGTH) {
                    // Example: "2012345678" has 10 characters and is rejected with this toast;
                    // "20123456789" has 11 and is accepted. Surrounding spaces are trimmed first.
                    Toast.makeText(activity, R.string.error_invalid_cuit, Toast.LENGTH_SHORT).show();
                    // Returns without tracking or downloading; the user has to reopen the dialog
                    // to try again.
                    return;
                }
                // Track event
                activity.trackCustomEvent(MAIN, ITEM_SELECTED, VIEW_CONSTANCIA, 1L);
                /** Download Constancia de Inscripcion **/
                ConstanciaInscripcionHelper.viewConstanciaDeInscripcion(activity, userCuit,
                            activity.getResources().getString(R.string.constancia_de_inscripcion), (MonotributoApplication)activity.getApplication(),
                            new ConstanciaInscripcionHelper.ViewConstanciaInscripcionInterface() {
                                // Logout takes priority: a session flag sends the logout broadcast
                                // even if data was also built.
                                @Override
                                public void onTaskFinished(Intent data, final String errorMessage, boolean logout) {
                                    // The broadcast goes through LocalBroadcastManager, so only
                                    // receivers registered in this app get it.
                                    if (logout)
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(SessionAwareActivity.LOGOUT_BROADCAST_INTENT);
                                    else if (data != null)
                                        // Start viewer activity
                                        activity.startActivity(data);
                                    else
                                        // Display error Dialog
                                        activity.runOnUiThread(new Runnable() {
                                            // The toast is posted to the UI thread because
                                            // onTaskFinished may be called from the download's
                                            // thread.
                                            @Override
                                            public void run() {
                                                // Prepare error message
                                                String error = activity.getString(R.string.error_general);
                                                // TextUtils.isEmpty is true for null as well as "",
                                                // so either falls back to the general error text.
                                                if (!android.text.TextUtils.isEmpty(errorMessage))
                                                    error = errorMessage;
                                                // Display toast
                                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                }
                            });
            }
        });
        // Show dialog
        builder.show();
        // Focus to user input and requests keyboard to be shown
        input.postDelayed(new Runnable() {
            // Runs 200 ms after the dialog is shown, once its window has had time to appear, so
            // focus and the forced keyboard apply to an attached view.
            @Override
            public void run() {
                // Focus
                input.requestFocus();
                // Keyboard
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input,InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }
}
