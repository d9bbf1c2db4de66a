package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import android.webkit.CookieManager;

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

/**
 * Wraps Volley's JsonArrayRequest. Status code, response headers and cookies are recorded while
 * parsing, for the listeners to read.
 */
public class JsonArrayRequest implements Response.ErrorListener, Response.Listener<JSONArray> {
		private ResponseListener<JSONArray> mListener;
		private ResponseErrorListener mErrorListener;
		private int mMethod;
		private String mUrl;
		private JSONArray mJsonRequest;

		private List<Header> mResponseHeaders = new ArrayList<>();

		/**
		 * Extra request headers, merged over the base request's headers when the request is sent.
		 */
		private HashMap<String, String> mHeaders = new HashMap<>();

		private int mStatusCode;

		private com.android.volley.toolbox.JsonArrayRequest mRequest;

		private String mCookies;

		/**
		 * Instantiates a new Json array request.
		 *
		 * @param method        the http method
		 * @param url           the url
		 * @param listener      the listener
		 * @param errorListener the error listener
		 */
		public JsonArrayRequest(int method, String url, ResponseListener<JSONArray> listener, ResponseErrorListener errorListener) {
				mMethod = method;
				mUrl = url;
				mListener = listener;
				mErrorListener = errorListener;
		}

		/**
		 * Instantiates a new Json array request.
		 *
		 * @param method        the http method
		 * @param url           the url
		 * @param jsonRequest   the json request
		 * @param listener      the listener
		 * @param errorListener the error listener
		 */
		public JsonArrayRequest(int method, String url, JSONArray jsonRequest, ResponseListener<JSONArray> listener, ResponseErrorListener errorListener) {
				mMethod = method;
				mUrl = url;
				mListener = listener;
				mErrorListener = errorListener;
				mJsonRequest = jsonRequest;
		}

		/**
		 * Gets headers.
		 *
		 * @return the headers
		 */
		public Map<String, String> getHeaders() {
				return this.mHeaders;
		}

		/**
		 * Add headers.
		 *
		 * @param headers the headers
		 */
		public void addHeaders(Map<String, String> headers) {
				this.mHeaders.putAll(headers);
		}

		/**
		 * Gets status code.
		 *
		 * @return the status code
		 */
		public int getStatusCode() {
				return mStatusCode;
		}

		/**
		 * Gets response headers.
		 *
		 * @return the response headers
		 */
		public List<Header> getResponseHeaders() {
				return mResponseHeaders;
		}

		/**
		 * Create json array request.
		 *
		 * @return the json array request
		 */
		public com.android.volley.toolbox.JsonArrayRequest create() {
				// This instance is both the success and the error listener, so the callbacks go
				// through onResponse and onErrorResponse here.
				mRequest = new com.android.volley.toolbox.JsonArrayRequest(this.mMethod, this.mUrl, this.mJsonRequest, this, this) {

						@Override
						protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
								if (response != null) {
										mStatusCode = response.statusCode;
								}
								// This line runs outside the null check, so a null response throws
								// here before the base parser sees it.
								mResponseHeaders = response.allHeaders;
								// Cookies for the request URL are read from the WebView
								// CookieManager and kept only when present.
								String cookie = CookieManager.getInstance().getCookie(mRequest.getUrl());
								if (cookie != null) {
										mCookies = cookie;
								}
								// JSON parsing, and any ParseError it produces, is left to
								// Volley's JsonArrayRequest.
								return super.parseNetworkResponse(response);
						}

						@Override
						protected VolleyError parseNetworkError(VolleyError volleyError) {
								if (volleyError != null && volleyError.networkResponse != null) {
										// The HTTP status of a failed call is kept, so the error
										// listener receives it. If there is no network response,
										// the previous value (0 initially) is reported.
										mStatusCode = volleyError.networkResponse.statusCode;
								}
								return super.parseNetworkError(volleyError);
						}

						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
								HashMap<String, String> params = new HashMap<String, String>();
								if (super.getHeaders() != null)
										params.putAll(super.getHeaders());
								// Added last, so caller headers replace Volley's headers that have
								// the same key.
								params.putAll(mHeaders);
								return params;
						}
				};
				return mRequest;
		}

		@Override
		public void onResponse(JSONArray response) {
				if (this.mListener != null) {
						// The status, headers and cookies were set during parsing, which Volley
						// runs before it delivers the response.
						this.mListener.onResponse(this.getStatusCode(), response, getResponseHeaders(), mCookies);
				}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
				if (this.mErrorListener != null) {
						this.mErrorListener.onErrorResponse(this.getStatusCode(), error);
				}
		}

		/**
		 * Returns the cached request and builds it only once. Unlike ByteArrayRequest, it sets no
		 * retry policy.
		 */
		public com.android.volley.toolbox.JsonArrayRequest getVolleyRequest() {
				if (mRequest == null) mRequest = create();
				return mRequest;
		}
}
