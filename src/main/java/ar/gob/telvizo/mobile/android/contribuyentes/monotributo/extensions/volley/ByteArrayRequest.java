/*
 * Runs an HTTP call through Volley and hands the raw response bytes, status code and headers to
 * the app's ResponseListener, or the status code and error to ResponseErrorListener. create builds
 * an anonymous Volley Request whose parse hooks write mStatusCode and mResponseHeaders into this
 * wrapper, and whose deliverResponse then reads them back for the listener. Headers added here are
 * merged in each time Volley asks for them. getVolleyRequest builds the request once and applies a
 * fixed retry policy.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ByteArrayRequest implements Response.Listener<byte[]>, Response.ErrorListener {

    private ResponseListener<byte[]> mListener;
    private ResponseErrorListener mErrorListener;

    private byte[] mJsonRequest;
    private Request<byte[]> mRequest;
    private int mMethod;
    private String mUrl;

    /**
     * Live map read at send time by the built request, so headers added after create still go out.
     */
    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    private List<Header> mResponseHeaders = new ArrayList<Header>();
    private int mStatusCode;

    public ByteArrayRequest(int method, String url, ResponseListener<byte[]> listener, ResponseErrorListener errorListener){
        this.mMethod = method;
        this.mUrl = url;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    public ByteArrayRequest(int method, String url, byte[] jsonRequest, ResponseListener<byte[]> listener, ResponseErrorListener errorListener){
        this.mMethod = method;
        this.mUrl = url;
        this.mListener = listener;
        this.mErrorListener = errorListener;

        mJsonRequest = jsonRequest;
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

    public List<Header> getResponseHeaders() {
        return mResponseHeaders;
    }

    public Request<byte[]> create() {
        // Volley receives this wrapper only as its error listener; success reaches mListener
        // through the overridden deliverResponse. Storing the result in mRequest lets
        // getVolleyRequest reuse it.
        return mRequest = new Request<byte[]>(mMethod, mUrl, this) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                if(response == null) return null;

                // Recorded before delivery so both listeners see the code of this response.
                mStatusCode = response.statusCode;

                try {
                    mResponseHeaders = response.allHeaders;

                    byte[] data = response.data;
                    // Bytes pass through untouched; the cache entry comes from the response
                    // headers.
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Failures without a network response, such as a timeout, leave mStatusCode at its
                // previous value, 0 if none arrived.
                if(volleyError != null && volleyError.networkResponse != null)
                    mStatusCode = volleyError.networkResponse.statusCode;

                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // New map per call; wrapper headers go in last, so they replace Volley's defaults
                // on equal keys.
                HashMap<String, String> headers = new HashMap<String, String>();

                if(super.getHeaders() != null)
                    headers.putAll(super.getHeaders());

                headers.putAll(mHeaders);
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The bytes given to the constructor, or null when none were.
                return mJsonRequest;
            }

            @Override
            protected void deliverResponse(byte[] response) {
                if (mListener == null) return;

                // The file argument is null for byte responses.
                mListener.onResponse(getStatusCode(), response, getResponseHeaders(), null);
            }
        };
    }

    @Override
    public void onResponse(byte[] response) {
        if (mListener == null) return;

        mListener.onResponse(getStatusCode(), response, getResponseHeaders(), null);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mErrorListener == null) return;

        mErrorListener.onErrorResponse(getStatusCode(), error);
    }

    public Request<byte[]> getVolleyRequest() {
        if (mRequest == null) mRequest = create();
        int time_out = 60*1000; // 1 min
        int attempts = 1;

        // One retry with a 60000 ms timeout; the backoff multiplier of 1 keeps the retry timeout
        // at 60000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(time_out, attempts, 1f);

        mRequest.setRetryPolicy(policy);

        return mRequest;
    }
}
