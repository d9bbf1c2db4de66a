/*
 * Callback for transfer progress, given bytes moved, expected total and the request.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley;

import com.android.volley.Request;

public interface ProgressListener {
    void onProgress(long transferredBytes, long totalSize, Request request);
}
