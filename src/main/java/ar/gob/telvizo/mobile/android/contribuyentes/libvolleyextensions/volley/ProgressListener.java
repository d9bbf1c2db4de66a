/*
 * Callback that reports the bytes transferred against the total size for a Volley request.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import com.android.volley.Request;

public interface ProgressListener {
    void onProgress(long transferredBytes, long totalSize, Request request);
}
