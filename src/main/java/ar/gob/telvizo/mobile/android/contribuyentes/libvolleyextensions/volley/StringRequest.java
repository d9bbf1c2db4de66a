/*
 * Wraps a Volley string request so callers get the status code, the response headers and the
 * WebView cookies along with the body, and can send either form parameters or a raw string body.
 * addHeaders, addParams and setRequestBody fill fields that the anonymous Volley request reads
 * when it is sent. Its parse hooks store status, headers and cookies, and onResponse or
 * onErrorResponse then hand those values to the caller's listeners.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import android.webkit.CookieManager;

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

public class StringRequest implements Response.ErrorListener, Response.Listener<String>{

    private int mMethod;
    private String mUrl;
    private ResponseListener<String> mListener;
    private ResponseErrorListener mErrorListener;
    private HashMap<String, String> mHeaders;
    private com.android.volley.toolbox.StringRequest mRequest;
    private int mStatusCode;
    private String mCookies;
    private List<Header> mResponseHeaders;
    /**
     * Form parameters; when the map is non-empty, it replaces mRequestBody as the request body.
     */
    private Map<String, String> mParams;
    /**
     * Raw body, sent as UTF-8 only while mParams is empty.
     */
    private String mRequestBody;

    public StringRequest(int method,
                         String url,
                         ResponseListener<String> listener,
                         ResponseErrorListener errorListener){

        this.mMethod = method;
        this.mUrl = url;
        this.mHeaders = new HashMap<>();
        this.mResponseHeaders = new ArrayList<>();
        this.mParams = new HashMap<>();
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void addHeaders(Map<String, String> headers){
        mHeaders.putAll(headers);
    }

    /**
     * A repeated key overwrites the earlier value; adding any parameter makes getBody ignore the
     * raw body.
     */
    public void addParams(Map<String, String> params){
        mParams.putAll(params);
    }

    public int getStatusCode(){
        return mStatusCode;
    }

    public List<Header> getResponseHeaders(){
        return mResponseHeaders;
    }

    public com.android.volley.toolbox.StringRequest create(){
        mRequest = new com.android.volley.toolbox.StringRequest(mMethod, mUrl, this, this) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                // The status is stored before super decodes the body, so onResponse reads the
                // value that belongs to this response.
                if(response != null) mStatusCode =  response.statusCode;
                mResponseHeaders = response.allHeaders;

                // Reads the WebView cookies for the request URL; a null result keeps any cookies
                // stored earlier.
                String cookies = CookieManager.getInstance().getCookie(mRequest.getUrl());
                if(cookies != null) mCookies = cookies;

                // Volley's own StringRequest turns the bytes into a String using the charset from
                // the response headers.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                // Only errors that carry a server response change the status code; otherwise it
                // keeps its previous value, which is 0 if none was set.
                if(volleyError != null)
                    if(volleyError.networkResponse != null)
                        mStatusCode =  volleyError.networkResponse.statusCode;

                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getParams() {
                // Returns the live map, so parameters added after create() are still sent.
                return mParams;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Chooses the body: with parameters such as {a: "1 2"} the body is the form
                // encoding a=1+2&; with no parameters and a raw body "x" it is the UTF-8 bytes of
                // "x"; with neither it is null, so no body is sent.
                if(mParams != null)
                    if(mParams.size() > 0){
                        // getParamsEncoding is Volley's, which is UTF-8 unless overridden.
                        return encodeParameters(mParams, getParamsEncoding());
                    }

                return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if(super.getHeaders() != null) headers.putAll(super.getHeaders());
                // Caller headers go in last, so they win over Volley's base headers that have the
                // same name.
                headers.putAll(mHeaders);
                return headers;
            }
        };
        return mRequest;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if(mErrorListener != null)
            mErrorListener.onErrorResponse(this.getStatusCode(), volleyError);
    }

    @Override
    public void onResponse(String s) {
        if(mListener != null)
            mListener.onResponse(this.getStatusCode(), s, this.getResponseHeaders(), this.mCookies);
    }

    /**
     * Builds the request once and then reuses it; unlike the JSON wrapper, no retry policy is set
     * here, so Volley's default applies.
     */
    public com.android.volley.toolbox.StringRequest getVolleyRequest(){
        if(mRequest == null)
            mRequest = create();
        return mRequest;
    }

    /**
     * Takes effect only while no parameters have been added.
     */
    public void setRequestBody(String requestBody) {
        mRequestBody = requestBody;
    }

    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            // Each pair becomes key=value followed by '&', so {a: "1 2", b: "x"} encodes to
            // a=1+2&b=x&, trailing ampersand included; pairs follow HashMap iteration order, which
            // is not fixed.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An encoding name the runtime does not know comes out of getBody as an unchecked
            // exception.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
}
