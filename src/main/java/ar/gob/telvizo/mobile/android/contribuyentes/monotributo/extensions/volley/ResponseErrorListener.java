/*
 * Failure callback given the recorded HTTP status code and Volley's error.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley;

import com.android.volley.VolleyError;

public interface ResponseErrorListener {
    void onErrorResponse(int error_code, VolleyError error);
}
