/*
 * Wraps a Volley request that writes the whole response body to the file at the given path and
 * reports that path, with the status code, response headers and cookie string, to a
 * ResponseListener. create() builds the Volley request. Its parse step records the status, headers
 * and the WebView CookieManager cookie for the URL, then writes the file, and deliverResponse
 * passes all of it on. Failures reach onErrorResponse with the status taken in parseNetworkError.
 * Headers given to addHeaders are merged into every send.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.libvolleyextensions.volley;

import android.text.TextUtils;
import android.webkit.CookieManager;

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

/**
 * Request that saves the response body to a file and returns its path.
 */
public class DownloadRequest implements ProgressListener, Response.ErrorListener {
		private final String mDownloadPath;

		private final ResponseListener<String> mListener;
		private final ResponseErrorListener mErrorListener;
		private final String mUrl;

		private final int mMethod;

		private ProgressListener mProgressListener;

		private HashMap<String, String> mHeaders = new HashMap<>();

		private List<Header> mResponseHeaders = new ArrayList<>();

		/**
		 * Written by either parse step; it stays 0 if no response or error with a network response
		 * has arrived.
		 */
		private int mStatusCode;

		private String mCookies;

		/**
		 * Instantiates a new Download request.
		 *
		 * @param method        the http method
		 * @param url           the url
		 * @param downloadPath  the download path
		 * @param listener      the listener
		 * @param errorListener the error listener
		 */
		public DownloadRequest(int method, String url, String downloadPath, ResponseListener<String> listener, ResponseErrorListener errorListener) {
				mDownloadPath = downloadPath;
				mListener = listener;
				mUrl = url;
				mErrorListener = errorListener;
				mMethod = method;
		}

		/**
		 * Set by create(); the parse step reads its URL to look up cookies, so requests must be
		 * built through create().
		 */
		Request<String> mRequest;

		/**
		 * Sets the progress listener.
		 *
		 * @param progressListener the progress listener
		 */
		public void setOnProgressListener(ProgressListener progressListener) {
				mProgressListener = progressListener;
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
		 * Create http request.
		 *
		 * @return the http request
		 */
		public Request<String> create() {
				// Passing this as the error listener routes Volley failures to onErrorResponse.
				mRequest = new Request<String>(mMethod, mUrl, this) {
						@Override
						protected VolleyError parseNetworkError(VolleyError volleyError) {
								if (volleyError != null && volleyError.networkResponse != null) {
										mStatusCode = volleyError.networkResponse.statusCode;
								}
								return super.parseNetworkError(volleyError);
						}

						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
								HashMap<String, String> params = new HashMap<String, String>();
								if (super.getHeaders() != null)
										params.putAll(super.getHeaders());
								// Put in after Volley's own headers, so for a key present in both,
								// the value from mHeaders wins.
								params.putAll(mHeaders);
								return params;
						}

						@Override
						protected Response<String> parseNetworkResponse(NetworkResponse response) {
								String parsed = "";
								try {
										String outputFile = null;
										if (response != null) {
												mStatusCode = response.statusCode;
												mResponseHeaders = response.allHeaders;

												// Only a non-null cookie replaces the stored one, so
												// an earlier value survives a lookup that finds
												// none.
												String cookie = CookieManager.getInstance().getCookie(mRequest.getUrl());
												if (cookie != null) {
														mCookies = cookie;
												}
										}
										if (response != null) {
												// read the response body
												byte[] bytes = response.data;
												// create the output stream
												try (FileOutputStream outputStream = new FileOutputStream(mDownloadPath)) {
														// The full body is already in memory and goes out in
														// one write, replacing any existing file; a failure
														// lands in the generic catch below.
														outputStream.write(bytes);
												}
												outputFile = mDownloadPath;
										}
										// parsed becomes the path only after the write completed;
										// if the write threw, this line is skipped and parsed
										// stays empty.
										if (!TextUtils.isEmpty(outputFile)) {
												parsed = outputFile;
										}
								} catch (UnsupportedEncodingException e) {
										parsed = new String(response.data);
								} catch (Exception e) {
										e.printStackTrace();
								} finally {
										// An empty result is turned into null here, and the return
										// maps it back to "", so a failed write still succeeds
										// with an empty string instead of an error.
										if (TextUtils.isEmpty(parsed)) {
												parsed = null;
										}
								}

								return Response.success(!TextUtils.isEmpty(parsed) ? parsed : "", HttpHeaderParser.parseCacheHeaders(response));
						}

						@Override
						protected void deliverResponse(String out) {
								// Delivers the status, headers and cookie captured during parsing
								// along with the path.
								if (mListener != null)
										mListener.onResponse(getStatusCode(), out, getResponseHeaders(), mCookies);
						}
				};
				return mRequest;
		}

		@Override
		public void onProgress(long current, long total, Request request) {
				// Progress is dropped when no listener was set.
				if (mProgressListener != null)
						mProgressListener.onProgress(current, total, request);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
				if (this.mErrorListener != null) {
						// The status passed on is the one recorded from the error's response, or
						// the earlier value (0 if none) when the error had no network response.
						this.mErrorListener.onErrorResponse(getStatusCode(), error);
				}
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
}
