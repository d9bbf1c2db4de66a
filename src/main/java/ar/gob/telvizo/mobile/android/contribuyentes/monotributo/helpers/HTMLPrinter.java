package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

/**
 * Helper to be used in methods to provide
 * flexibility to the printing service.
 *
 * @TODO by now only provides support to generate print job from a WebView
 */
public class HTMLPrinter {
    /**
     * Create a WebView print job with the provided name.
     *
     * @param context the current Context
     * @param webView the WebView to print
     * @param jobName name of the print job
     * @return PrintJob handle to an ongoing print job
     */
    public static PrintJob createWebPrintJob(Context context, WebView webView, String jobName) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        // Create a print job with name and adapter instance
        return printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }
}
