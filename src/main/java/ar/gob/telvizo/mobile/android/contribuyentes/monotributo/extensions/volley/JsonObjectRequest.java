/*
 * Wraps Volley's JsonObjectRequest and registers this wrapper as both its success and error
 * listener, so Volley's callbacks reach onResponse and onErrorResponse. Those methods pass the
 * recorded status code and headers on to the app's listeners. The parse hooks copy status and
 * headers from the raw response into the wrapper before Volley parses the body. getVolleyRequest
 * creates the request once and returns the same object afterwards.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonObjectRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

    private ResponseListener<JSONObject> mListener;
    private ResponseErrorListener mErrorListener;

    private JSONObject mJsonRequest;
    private com.android.volley.toolbox.JsonObjectRequest mRequest;
    private int mMethod;
    private String mUrl;

    /**
     * Read by the built request each time Volley asks for headers, so later additions still apply
     * until it is sent.
     */
    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    private List<Header> mResponseHeaders = new ArrayList<Header>();
    private int mStatusCode;

    public JsonObjectRequest(int method, String url, ResponseListener<JSONObject> listener, ResponseErrorListener errorListener){
        this.mMethod = method;
        this.mUrl = url;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, ResponseListener<JSONObject> listener, ResponseErrorListener errorListener){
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

    public com.android.volley.toolbox.JsonObjectRequest create() {
        // mJsonRequest is null when the four-argument constructor was used.
        return mRequest = new com.android.volley.toolbox.JsonObjectRequest(mMethod, mUrl, mJsonRequest, this, this) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if(response != null) {
                    // Saved before super parses, so a body that fails JSON parsing still leaves
                    // its status for onErrorResponse.
                    mStatusCode = response.statusCode;
                    mResponseHeaders = response.allHeaders;
                }

                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Errors without a network response, such as timeouts, keep the previous code, 0
                // if none arrived.
                if(volleyError != null && volleyError.networkResponse != null)
                    mStatusCode = volleyError.networkResponse.statusCode;

                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Fresh map per call; wrapper headers go in last and win over Volley's defaults on
                // equal keys.
                HashMap<String, String> headers = new HashMap<String, String>();

                if(super.getHeaders() != null)
                    headers.putAll(super.getHeaders());

                headers.putAll(mHeaders);
                return headers;
            }
        };
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mErrorListener == null) return;

        mErrorListener.onErrorResponse(getStatusCode(), error);
    }

    @Override
    public void onResponse(JSONObject response) {
        if (mListener == null) return;

        // The file argument is null for JSON responses.
        mListener.onResponse(getStatusCode(), response, getResponseHeaders(), null);
    }

    public com.android.volley.toolbox.JsonObjectRequest getVolleyRequest() {
        // No retry policy is set, so Volley's default applies.
        if (mRequest == null) mRequest = create();
        return mRequest;
    }
}
