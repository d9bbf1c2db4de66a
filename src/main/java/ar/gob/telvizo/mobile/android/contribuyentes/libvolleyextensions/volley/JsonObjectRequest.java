/*
 * Wraps a Volley JSON object request so that callers receive the HTTP status code, the response
 * headers and the WebView cookies along with the parsed body. The caller supplies the method, the
 * URL, an optional JSON body and any headers. getVolleyRequest then builds the anonymous Volley
 * request, whose parse hooks run first and store status, headers and cookies in this object's
 * fields. Volley then calls onResponse or onErrorResponse here, and those forward the stored
 * values to the caller's listeners.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonObjectRequest implements Response.ErrorListener, Response.Listener<JSONObject> {

    private int mMethod;
    private String mUrl;
    private ResponseListener<JSONObject> mListener;
    private ResponseErrorListener mErrorListener;
    private HashMap<String, String> mHeaders;
    private com.android.volley.toolbox.JsonObjectRequest mRequest;
    /**
     * Stays 0 until a response, or an error that carries a network response, is parsed.
     */
    private int mStatusCode;
    /**
     * Null until a parsed response finds cookies for the URL; a later response with no cookies
     * keeps the earlier value.
     */
    private String mCookies;
    /**
     * Starts as an empty list, so getResponseHeaders has a list before any response; a successful
     * parse replaces it with the response's header list.
     */
    private List<Header> mResponseHeaders =  new ArrayList<>();
    /**
     * Left null by the first constructor, so the Volley request is then sent without a JSON body.
     */
    private JSONObject mJsonRequest;

    public JsonObjectRequest(int method,
                             String url,
                             ResponseListener<JSONObject> listener,
                             ResponseErrorListener errorListener){
        this.mMethod = method;
        this.mUrl = url;
        this.mHeaders = new HashMap<>();
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    public JsonObjectRequest(int method,
                             String url,
                             JSONObject jsonRequest,
                             ResponseListener<JSONObject> listener,
                             ResponseErrorListener errorListener) {

        this.mMethod = method;
        this.mUrl = url;
        this.mHeaders = new HashMap<>();
        this.mListener = listener;
        this.mErrorListener = errorListener;
        this.mJsonRequest = jsonRequest;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Adds to the same map that the Volley request reads at send time, so headers added after
     * create() still apply; a repeated key overwrites the earlier value.
     */
    public void addHeaders(Map<String, String> headers){
        mHeaders.putAll(headers);
    }

    public int getStatusCode(){
        return mStatusCode;
    }

    public List<Header> getResponseHeaders(){
        return mResponseHeaders;
    }

    public com.android.volley.toolbox.JsonObjectRequest create(){
        mRequest = new com.android.volley.toolbox.JsonObjectRequest(mMethod, mUrl, mJsonRequest, this, this){
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if(response != null){
                    mStatusCode = response.statusCode;
                    try{
                        // The charset comes from the Content-Type header, falling back to utf-8;
                        // an unknown charset throws and is turned into a ParseError below.
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject jsonObject = new JSONObject(jsonString);
                        mResponseHeaders = response.allHeaders;

                        // Reads the cookies that the WebView CookieManager holds for the request
                        // URL, so the listener gets them together with the body.
                        String cookies = CookieManager.getInstance().getCookie(mRequest.getUrl());
                        if(cookies != null) mCookies = cookies;

                        return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
                    }catch (Exception e){
                        // Invalid JSON or a decoding failure becomes a ParseError, which Volley
                        // delivers to onErrorResponse with the status code already recorded.
                        return Response.error(new ParseError(e));
                    }
                }

                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                // Only errors that carried a server response update the status code; timeouts and
                // connection failures leave the previous value, which is 0 if none was set.
                if(volleyError != null)
                    if(volleyError.networkResponse != null)
                        mStatusCode =  volleyError.networkResponse.statusCode;

                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's base headers go in first, so a header added through addHeaders with the
                // same name replaces them.
                Map<String, String> headers = new HashMap<>();
                if(super.getHeaders() != null) headers.putAll(super.getHeaders());
                headers.putAll(mHeaders);
                return headers;
            }
        };
        return mRequest;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if(mErrorListener != null){
            // The status code passed here is whatever parseNetworkError or parseNetworkResponse
            // stored before delivery.
            mErrorListener.onErrorResponse(this.getStatusCode(), volleyError);
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        if(mListener != null){
            mListener.onResponse(this.getStatusCode(),
                    jsonObject,
                    this.getResponseHeaders(),
                    this.mCookies);
        }
    }

    /**
     * Get the Volley Request created
     * @return The created Request
     */
    public com.android.volley.toolbox.JsonObjectRequest getVolleyRequest(){
        // Builds the request lazily; later calls reuse the same instance, while calling create()
        // directly builds a new one and replaces it.
        if(mRequest == null)
            mRequest = create();
        // Volley grows the timeout by the multiplier on a retry, so the first attempt waits 60000
        // ms and the single retry waits 60000 + 60000 × 1.0 = 120000 ms. The policy is set again
        // on every call, replacing any policy the caller put on the returned request.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        return mRequest;
    }
}
