package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to manage Volley's String Requests, including headers, body and
 * parameters basic management.
 */
public class StringRequest implements Response.ErrorListener, Response.Listener<String> {

    /** HTTP status code. */
    private int mStatusCode;

    /** HTTP method, see {@link com.android.volley.Request.Method}. */
    private int mMethod;

    /** Url of the request. */
    private String mUrl;

    /** Request headers */
    private HashMap<String, String> mHeaders = new HashMap<>();

    /** Response headers */
    private List<Header> mResponseHeaders = new ArrayList<>();

    /** Parameters of the request. */
    private Map<String, String> mParams = new HashMap<>();

    /** Request body. */
    private String mRequestBody;

    /** Volley request. */
    private com.android.volley.toolbox.StringRequest mRequest;

    /** Listener to notify the response of the server. */
    private ResponseListener<String> mListener;

    /** Listener to notify errors. */
    private ResponseErrorListener mErrorListener;

    /**
     * Creates a new instance of String Request containing the data for the
     * request creation in Volley.
     *
     * @param method HTTP method, {@link com.android.volley.Request.Method}.
     * @param url Url to perform the call.
     * @param listener Listener to notify the response of the server.
     * @param errorListener Listener to notify errors.
     */
    public StringRequest(int method, String url, ResponseListener<String> listener, ResponseErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
        mErrorListener = errorListener;
    }

    /**
     * Gets the headers hold in the wrapper.
     * @return Request headers.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Adds headers to this requests header collection.
     * @param headers Headers to add.
     */
    public void addHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    /**
     * Add the parameters to the collection that Volley will use to perform the call.
     *
     * @param params Map with parameters to add to the collection.
     */
    public void addParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    /**
     * Gets the status code for this response.
     *
     * @return Status code for this response.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    public List<Header> getResponseHeaders() {
        return mResponseHeaders;
    }

    /**
     * Creates an instance of a Volley Request to be used to perform call to the Rest server.
     *
     * @return Instance of Volley request.
     */
    public com.android.volley.toolbox.StringRequest create() {
        // The same object acts as success and error listener, so both callbacks can read the
        // status code captured below before forwarding it.
        mRequest = new com.android.volley.toolbox.StringRequest(mMethod, mUrl, this, this) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response != null)
                    mStatusCode = response.statusCode;

                // Runs after the null check above, so a null response still fails here.
                mResponseHeaders = response.allHeaders;

                // The status code and headers are recorded before parsing, so they are already set
                // when onResponse delivers the body.
                return super.parseNetworkResponse(response);
            }
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // The status code is kept only when the error carries an HTTP response; on a
                // timeout or no connection it keeps its previous value, 0 if never set.
                if (volleyError != null && volleyError.networkResponse != null)
                    mStatusCode = volleyError.networkResponse.statusCode;

                return super.parseNetworkError(volleyError);
            }
            @Override
            public Map<String, String> getParams() {
                return mParams;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // When any params are present they replace the raw body entirely; setRequestBody
                // only takes effect while the params map is empty.
                if (mParams != null && mParams.size() > 0) {
                    return encodeParameters(mParams, getParamsEncoding());
                }
                return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Endpoint headers go in last, so they override a default header with the same
                // name.
                HashMap<String, String> headers = new HashMap<>();
                // Add default headers
                if (super.getHeaders() != null)
                    headers.putAll(super.getHeaders());
                // Add headers required by endpoint
                headers.putAll(mHeaders);
                // Return headers
                return headers;
            }
        };
        return mRequest;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null listener means errors are silently dropped.
        if (mErrorListener != null)
            mErrorListener.onErrorResponse(getStatusCode(), error);
    }

    @Override
    public void onResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(getStatusCode(), response, getResponseHeaders(), null);
        }
    }

    /**
     * Builds lazily, so setRequestBody and addParams must be called before the first call here;
     * params added later are still read, but the request instance is reused.
     */
    public com.android.volley.toolbox.StringRequest getVolleyRequest() {
        if (mRequest == null)
            mRequest = create();

        return mRequest;
    }

    public void setRequestBody(String requestBody) {
        mRequestBody = requestBody;
    }

    /**
     * Converts Params from a Map object to a url-encoded byte array.
     *
     * @param params Parameters to convert.
     * @param paramsEncoding Encoding for the parameters.
     * @return Byte array with the parameters as url-encoded format.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            // Every pair, including the last, ends with '&', so {a=1,b=2} gives "a=1&b=2&" in
            // HashMap order, which is not guaranteed.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                // A null value would make URLEncoder.encode throw.
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
}
