/*
 * Error callback that receives the recorded HTTP status code together with the Volley error.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import com.android.volley.VolleyError;

public interface ResponseErrorListener {
    void onErrorResponse(int statusCode, VolleyError volleyError);
}
