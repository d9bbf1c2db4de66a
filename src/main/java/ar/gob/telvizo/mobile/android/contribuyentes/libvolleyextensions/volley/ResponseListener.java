/*
 * Success callback that receives the status code, the parsed result, the response headers and the
 * cookie string.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import com.android.volley.Header;

import java.util.List;

public interface ResponseListener <T> {
    void onResponse(int statusCode, T result, List<Header> headers, String cookies);
}
