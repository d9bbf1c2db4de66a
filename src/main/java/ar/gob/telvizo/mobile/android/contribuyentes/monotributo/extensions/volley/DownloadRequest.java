/*
 * Downloads a response body into the file at mDownloadPath and reports the written path as a
 * string to ResponseListener, with the status code and headers captured by the request's parse
 * hooks. create builds a new Volley Request on every call and registers this wrapper as its error
 * listener. parseNetworkResponse writes the file and turns the outcome into the delivered string.
 * Progress events received through onProgress are forwarded to an optional listener set with
 * setOnProgressListener.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadRequest implements ProgressListener, Response.ErrorListener {
    private final ResponseListener<String> mListener;
    private final ResponseErrorListener mErrorListener;
    private ProgressListener mProgressListener;

    /**
     * Merged into the outgoing headers each time Volley asks, so later additions still apply
     * before sending.
     */
    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    private List<Header> mResponseHeaders = new ArrayList<Header>();

    private final String mDownloadPath;
    private final int mMethod;
    private final String mUrl;
    private int mStatusCode;

    public void setOnProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    public DownloadRequest(int method, String url, String downloadFile, ResponseListener<String> listener, ResponseErrorListener errorListener) {
        mDownloadPath = downloadFile;
        mListener = listener;
        mUrl = url;
        mErrorListener = errorListener;
        mMethod = method;
    }

    public List<Header> getResponseHeaders() {
        return mResponseHeaders;
    }

    public Request<String> create() {
        // Not cached: each create call yields a separate request, with no retry policy set here.
        return new Request<String>(mMethod, mUrl, this) {
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if(volleyError != null && volleyError.networkResponse != null)
                    mStatusCode = volleyError.networkResponse.statusCode;

                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                if(super.getHeaders() != null)
                    headers.putAll(super.getHeaders());

                headers.putAll(mHeaders);
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Stays an empty string when the file is not written, so the listener then
                // receives it instead of a path.
                String result = "";
                String file = null;

                try {
                    if (response != null)
                        mStatusCode = response.statusCode;

                    if (response != null) {
                        mResponseHeaders = response.allHeaders;
                        byte[] data = response.data;
                        // FileOutputStream truncates an existing file; try-with-resources closes
                        // it even if write throws.
                        try (FileOutputStream fs = new FileOutputStream(mDownloadPath)) {
                            fs.write(data);
                        }
                        // Set only after the write succeeds, so a failed write leaves file null.
                        file = mDownloadPath;
                    }
                }catch (UnsupportedEncodingException e) {
                    // On this exception the body itself, decoded with the platform default
                    // charset, is delivered instead of a path.
                    String utf8String = new String(response.data);
                    result = TextUtils.isEmpty(utf8String) ? result : utf8String;
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                }catch (Exception e) { e.printStackTrace(); }
                finally{
                    // Example: if the write succeeds, result becomes mDownloadPath; if the write
                    // throws, result stays empty.
                    result = TextUtils.isEmpty(file) ? result : file;
                }

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                if (mListener == null) return;

                // The path arrives as response; the file argument is null.
                mListener.onResponse(getStatusCode(), response, getResponseHeaders(), null);
            }
        };
    }

    @Override
    public void onProgress(long transferredBytes, long totalSize, Request request) {
        // Without a progress listener, events are dropped.
        if (mProgressListener == null) return;

        mProgressListener.onProgress(transferredBytes, totalSize, request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mErrorListener == null) return;

        mErrorListener.onErrorResponse(getStatusCode(), error);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void addHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }
    public int getStatusCode() {
        return mStatusCode;
    }
}
