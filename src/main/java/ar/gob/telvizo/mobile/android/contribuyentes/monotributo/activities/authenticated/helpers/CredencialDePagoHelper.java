/*
 * Downloads the payment credential for a CUIT while a cancelable progress dialog is shown, then
 * reports the outcome to the caller. The dialog is built and shown on the calling thread, and the
 * download is started from a new thread through MonotributoWS. The progress listener updates a
 * percentage and cancels the request once the dialog is no longer showing. The completion listener
 * closes the dialog and passes a PDF viewer Intent, or null, to the callback together with the
 * error and the logout flag.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.ProgressListener;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.MonotributoWS;
import ar.gob.telvizo.mobile.android.viewers.pdf.PDFViewActivity;

import com.android.volley.Request;

public class CredencialDePagoHelper {

    public static void viewCredencial(final Context context, final String userCuit, final String dialogTitle,
                                      final MonotributoApplication app,
                                      final ViewCredencialDePagoInterface viewCredencialDePagoInterface) {
        // Show Progress dialog

        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getString(R.string.descargando_credencial_de_pago));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        // Lets the user dismiss the dialog; onProgress treats that as a request to stop the
        // download.
        progress.setCancelable(true);
        // A null format hides the numeric "current/max" text under the bar.
        progress.setProgressNumberFormat(null);
        progress.setProgress(0);

        progress.show();


        Thread downloadThread = new Thread() {
            @Override
            public void run() {
                MonotributoWS.getInstance(app).downloadCredencialDePago(userCuit, context, new ProgressListener() {
                    @Override
                    public void onProgress(long progress_value, long size_value, Request request) {
                        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes
                        // gives 512*100/2048 = 25.
                        progress.setProgress((int) (progress_value * 100 / size_value));
                        // A dismissed dialog cancels the network request on the next progress
                        // report.
                        if (!progress.isShowing()) {
                            request.cancel();
                        }
                    }
                }, new MonotributoWS.FileDownloadListener() {
                    @Override
                    public void handleDownload(String resultFilePath, String response, String error, boolean logoutNeeded) {
                        // Any exception from closing the dialog is swallowed so the callback below
                        // still runs.
                        if (progress.isShowing()) {
                            try {
                                progress.cancel();
                            } catch (Exception e) {
                                // Ignore this exception
                            }
                        }
                        Intent intent = null;
                        // An Intent is built only when there is a file path and no error;
                        // otherwise the callback gets null and must rely on the error and the
                        // logout flag.
                        if (resultFilePath != null && error == null && viewCredencialDePagoInterface != null) {
                            intent = new Intent(context, PDFViewActivity.class);
                            intent.putExtra(PDFViewActivity.FILE_PATH, resultFilePath);
                            intent.putExtra(PDFViewActivity.TITLE, dialogTitle);
                        }
                        // The callback is optional; without one, the download only closes the
                        // dialog.
                        if (viewCredencialDePagoInterface!=null) {
                            viewCredencialDePagoInterface.onTaskFinished(intent, error, logoutNeeded);
                        }
                    }
                });
            }
        };

        downloadThread.start();
    }

    /**
     * Receives a ready-to-start PDF viewer Intent on success, or null on failure, along with the
     * error text and whether the session must be ended.
     */
    public interface ViewCredencialDePagoInterface {
        public void onTaskFinished(Intent downloadedFileViewIntent, String error, boolean logoutNeeded);
    }
}
