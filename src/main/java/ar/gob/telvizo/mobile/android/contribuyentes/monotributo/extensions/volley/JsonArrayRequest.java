/*
 * Wraps Volley's JsonArrayRequest and passes this wrapper as both its success and error listener,
 * so Volley's callbacks arrive at onResponse and onErrorResponse. Those methods add the recorded
 * status code before calling the app's listeners. The overridden parse hooks store the status code
 * into the wrapper before Volley's own parsing runs. getVolleyRequest builds the request once and
 * reuses it afterwards.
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

import org.json.JSONArray;

public class JsonArrayRequest implements Response.Listener<JSONArray>, Response.ErrorListener {

    private ResponseListener<JSONArray> mListener;
    private ResponseErrorListener mErrorListener;

    private JSONArray mJsonRequest;
    private com.android.volley.toolbox.JsonArrayRequest mRequest;
    private int mMethod;
    private String mUrl;

    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    /**
     * Never reassigned in this class, so listeners receive this empty list.
     */
    private List<Header> mResponseHeaders = new ArrayList<Header>();
    private int mStatusCode;

    public JsonArrayRequest(int method, String url, ResponseListener<JSONArray> listener, ResponseErrorListener errorListener){
        this.mMethod = method;
        this.mUrl = url;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    public JsonArrayRequest(int method, String url, JSONArray jsonRequest, ResponseListener<JSONArray> listener, ResponseErrorListener errorListener){
        this.mMethod = method;
        this.mUrl = url;
        this.mListener = listener;
        this.mErrorListener = errorListener;

        mJsonRequest = jsonRequest;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public List<Header> getResponseHeaders() {
        return mResponseHeaders;
    }

    public void addHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public com.android.volley.toolbox.JsonArrayRequest create() {
        // mJsonRequest is null when the four-argument constructor was used.
        return mRequest = new com.android.volley.toolbox.JsonArrayRequest(mMethod, mUrl, mJsonRequest, this, this) {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                // Stored before super parses, so even a body that fails JSON parsing reports its
                // status to onErrorResponse.
                if(response != null)
                    mStatusCode = response.statusCode;

                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // A timeout or other error without a network response leaves the code unchanged, 0
                // if nothing was recorded.
                if(volleyError != null && volleyError.networkResponse != null)
                    mStatusCode = volleyError.networkResponse.statusCode;

                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Fresh map each call; wrapper headers override Volley's defaults for the same
                // key.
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
        // Called by Volley on network or parse failure; nothing happens without an error listener.
        if (mErrorListener == null) return;

        mErrorListener.onErrorResponse(getStatusCode(), error);
    }

    @Override
    public void onResponse(JSONArray response) {
        if (mListener == null) return;

        // The file argument is null for JSON responses.
        mListener.onResponse(getStatusCode(), response, getResponseHeaders(), null);
    }

    public com.android.volley.toolbox.JsonArrayRequest getVolleyRequest() {
        // No retry policy is set here, so Volley's default applies.
        if (mRequest == null) mRequest = create();
        return mRequest;
    }
}
