package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import android.webkit.CookieManager;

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

/**
 * Wraps a Volley request that returns the raw body bytes. Status code, response headers and
 * cookies are captured while parsing, for the listeners to read.
 */
public class ByteArrayRequest implements Response.ErrorListener, Response.Listener<byte[]> {
		private ResponseListener<byte[]> mListener;
		private ResponseErrorListener mErrorListener;
		private int mMethod;
		private String mUrl;
		private byte[] mJsonRequest;

		/**
		 * Extra request headers. They are merged over Volley's own headers when the request is
		 * sent, so a key given here replaces Volley's value.
		 */
		private HashMap<String, String> mHeaders = new HashMap<>();

		private List<Header> mResponseHeaders = new ArrayList<>();

		private int mStatusCode;

		/**
		 * Built on the first create() or getVolleyRequest() call. create() rebuilds it on every
		 * call.
		 */
		private Request<byte[]> mRequest;

		private String mCookies;

		/**
		 * Instantiates a new Byte array request.
		 *
		 * @param method        the http method
		 * @param url           the url
		 * @param listener      the listener
		 * @param errorListener the error listener
		 */
		public ByteArrayRequest(int method, String url, ResponseListener<byte[]> listener, ResponseErrorListener errorListener) {
				mMethod = method;
				mUrl = url;
				mListener = listener;
				mErrorListener = errorListener;
		}

		/**
		 * Instantiates a new Byte array request.
		 *
		 * @param method        the http method
		 * @param url           the url
		 * @param jsonRequest   the json request
		 * @param listener      the listener
		 * @param errorListener the error listener
		 */
		public ByteArrayRequest(int method, String url, byte[] jsonRequest, ResponseListener<byte[]> listener, ResponseErrorListener errorListener) {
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
		 * Create byte array request.
		 *
		 * @return the byte array request
		 */
		public Request<byte[]> create() {
				mRequest = new Request<byte[]>(mMethod, mUrl, this) {

						@Override
						protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
								if (response != null) {
										mStatusCode = response.statusCode;
										try {
												mResponseHeaders = response.allHeaders;

												// Reads the cookies the WebView CookieManager holds
												// for this URL, so they can be passed to the
												// listener. A null result keeps any earlier value.
												String cookie = CookieManager.getInstance().getCookie(mRequest.getUrl());
												if (cookie != null) {
														mCookies = cookie;
												}

												// Cache headers are parsed here, inside the try, so
												// a failure there becomes a ParseError instead of an
												// exception.
												return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
										} catch (Exception e) {
												return Response.error(new ParseError(e));
										}
								}
								// A null network response returns a null Response to Volley
								// instead of an error.
								return null;
						}

						@Override
						protected VolleyError parseNetworkError(VolleyError volleyError) {

								if (volleyError != null && volleyError.networkResponse != null) {
										// The status is recorded before the error is passed on, so
										// onErrorResponse can report the HTTP status. If there is
										// no network response, the last stored value (initially 0)
										// is kept.
										mStatusCode = volleyError.networkResponse.statusCode;
								}
								return super.parseNetworkError(volleyError);
						}

						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
								HashMap<String, String> params = new HashMap<String, String>();
								if (super.getHeaders() != null)
										params.putAll(super.getHeaders());
								// Added last, so these headers win over any header with the same
								// key from the base request.
								params.putAll(mHeaders);
								return params;
						}

						@Override
						public byte[] getBody() throws AuthFailureError {
								// The bytes given to the constructor, or null when none were.
								return mJsonRequest;
						}

						@Override
						protected void deliverResponse(byte[] out) {
								// Delivers the cookies captured while parsing, as onResponse(byte[])
								// does; deliverResponse is overridden, so that method is not used by
								// this request.
								if (mListener != null)
										mListener.onResponse(getStatusCode(), out, getResponseHeaders(), mCookies);
						}
				};

				return mRequest;
		}

		@Override
		public void onResponse(byte[] response) {
				if (this.mListener != null) {
						this.mListener.onResponse(this.getStatusCode(), response, this.getResponseHeaders(), mCookies);
				}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
				if (this.mErrorListener != null) {
						this.mErrorListener.onErrorResponse(this.getStatusCode(), error);
				}
		}

		/**
		 * Gets volley request.
		 *
		 * @return the volley request
		 */
		public Request<byte[]> getVolleyRequest() {
				if (mRequest == null) mRequest = create();
				// 60-second initial timeout, one retry and a backoff multiplier of 1. The policy
				// is reset on every call, replacing any policy set elsewhere.
				mRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
				return mRequest;
		}
}
