/*
 * Success callback given the status code, parsed response, response headers and a file name.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley;

import com.android.volley.Header;

import java.util.List;

public interface ResponseListener<T> {
    void onResponse(int status_code, T response, List<Header> headers, String file);
}
