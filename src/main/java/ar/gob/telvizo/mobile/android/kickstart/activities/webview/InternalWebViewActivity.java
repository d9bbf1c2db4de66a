/*
 * Runs an in-app browser screen: one WebView opens a start URL, which comes from saved state,
 * Intent extras or built-in defaults, and a toolbar offers back, forward, home, reload and print.
 * A WebViewClient checks each navigation and page load. Reaching the configured callback URL hides
 * the page, reads an "ep" query value into a toast and finishes. The expired-session page closes
 * the session, and the home page can finish the activity. Error callbacks hide the loading view
 * and refresh the toolbar tints, skipping failures on fonts, stylesheets, images and the callback
 * URL. onSaveInstanceState writes the fields that onCreate reads back, along with the WebView's
 * own history, which loadURL restores.
 */
package ar.gob.telvizo.mobile.android.kickstart.activities.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.helpers.CredencialesHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.HTMLPrinter;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;
import ar.gob.telvizo.mobile.android.kickstart.helpers.AppUtils;

import com.google.android.material.snackbar.Snackbar;


/**
 * Calls closeExpiredSession and overrides onConnectionStatusChanged and exitOnExpiredSession;
 * these come from SessionAwareActivity, so that base class decides what closing a session does.
 */
public class InternalWebViewActivity extends SessionAwareActivity {

    /**
     * Each key names both an Intent extra set by callers and a Bundle entry in
     * onSaveInstanceState, so onCreate reads the same key from either source.
     */
    public static final String EXIT_ON_EXPIRED_SESSION = "EXIT_ON_EXPIRED_SESSION";
    public static final String EXIT_ON_REDIRECTED_TO_HOME = "EXIT_ON_REDIRECTED_TO_HOME";
    public static final String INITIAL_URL = "INITIAL_URL";
    public static final String TITLE = "TITLE";
    public static final String CALLBACK_OPERATION = "CALLBACK_OPERATION";
    /**
     * When CALLBACK_OPERATION equals this value, onPageFinished strips mCallbackURL plus "vep?"
     * from the final URL instead of just mCallbackURL before it parses the query pairs.
     */
    public static final String OPERATION_VEP = "OPERATION_VEP";
    public static final String CALLBACK = "CALLBACK";

    private WebView mWebView;

    private View mLoadingView;

    private View mErrorView;

    /**
     * Defaults to true. exitOnExpiredSession returns it, and it decides whether reaching the
     * expired-session page also calls closeExpiredSession; the navigation is cancelled either way.
     */
    private boolean mExitOnExpiredSession;
    /**
     * Defaults to true; while set, navigating to the home page finishes the activity instead of
     * loading it.
     */
    private boolean mExitOnRedirectToHome;

    /**
     * mCallbackURL may be null, empty, or written without a scheme; wasRedirectedToCallback
     * returns false for the first two and tries http and https prefixes for the last.
     */
    private String mInitialURL, mTitle, mCallbackURL, mCallbackOp;

    /**
     * onPageFinished sets this to true when the callback page loads, so the toast and finish run
     * once even if the page reports finishing again before the activity goes away.
     */
    private boolean mLoadingCallback;

    /**
     * The connection-lost message and the general error message share this Snackbar, so a new one
     * is made only when none is shown or queued and messages do not stack.
     */
    private Snackbar mSnackbar;

    private ImageView mPrevControl, mNextControl, mHomeControl, mPrintControl, mReloadControl;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the WebView's back/forward history in the same Bundle; on recreation loadURL
        // restores it instead of loading mInitialURL again.
        mWebView.saveState(outState);

        outState.putString(TITLE, mTitle);
        outState.putString(INITIAL_URL, mInitialURL);
        outState.putBoolean(EXIT_ON_EXPIRED_SESSION, mExitOnExpiredSession);
        outState.putBoolean(EXIT_ON_REDIRECTED_TO_HOME, mExitOnRedirectToHome);
        // The callback entries are written only when set; onCreate reads them with a null default,
        // so an absent value comes back as null.
        if (mCallbackOp != null) {
            outState.putString(CALLBACK_OPERATION, mCallbackOp);
        }
        if (mCallbackURL != null) {
            outState.putString(CALLBACK, mCallbackURL);
        }
    }


    @Override
    public void onConnectionStatusChanged(boolean connected) {
        if (!connected) {
            try {
                if (mSnackbar == null || !mSnackbar.isShownOrQueued()) {
                    mSnackbar = Snackbar.make(mWebView, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
                    mSnackbar.show();
                    if (mWebView != null) {
                        // stopLoading is posted to the WebView's message queue so it runs on the
                        // UI thread after the work that is already queued there.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.stopLoading();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Failures while building or showing the Snackbar are logged and not thrown, so a
                // connection change cannot crash the screen.
                MonotributoFirebaseService.logException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_web_view);
        Log.d("InternalWebView", "OnCreate");

        mWebView = findViewById(R.id.webview);
        mPrevControl = findViewById(R.id.prev);
        mNextControl = findViewById(R.id.next);
        mPrintControl = findViewById(R.id.print);
        mReloadControl = findViewById(R.id.reload);
        mHomeControl = findViewById(R.id.home);
        mLoadingView = findViewById(R.id.loading_view);

        mErrorView = findViewById(R.id.error_view);
        // The error view starts hidden; reloadInitialURL shows it again only when loadUrl throws.
        mErrorView.setVisibility(View.INVISIBLE);
        View button = findViewById(R.id.retry_load_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadInitialURL();
            }
        });

        // Fallbacks used when neither saved state nor the Intent supplies a value.
        mTitle = "AFIP";
        mInitialURL = "https://www.telvizo.gob.ar";
        mExitOnRedirectToHome = true;
        mExitOnExpiredSession = true;

        // Saved state takes precedence over the Intent. In this branch title and URL are read
        // without fallbacks, while the booleans default to true and the callback values to null.
        if (savedInstanceState != null) {
            mInitialURL = savedInstanceState.getString(INITIAL_URL);
            mTitle = savedInstanceState.getString(TITLE);
            mExitOnExpiredSession = savedInstanceState.getBoolean(EXIT_ON_EXPIRED_SESSION, true);
            mExitOnRedirectToHome = savedInstanceState.getBoolean(EXIT_ON_REDIRECTED_TO_HOME, true);
            mCallbackURL = savedInstanceState.getString(CALLBACK, null);
            mCallbackOp = savedInstanceState.getString(CALLBACK_OPERATION, null);
        } else {
            if (getIntent() != null) {
                // Intent extras replace the defaults only when present. Both boolean flags fall
                // back to true when the caller omits them.
                if (getIntent().getStringExtra(INITIAL_URL) != null)
                    mInitialURL = getIntent().getStringExtra(INITIAL_URL);

                if (getIntent().getStringExtra(TITLE) != null)
                    mTitle = getIntent().getStringExtra(TITLE);

                mExitOnExpiredSession = getIntent().getBooleanExtra(EXIT_ON_EXPIRED_SESSION, true);
                mExitOnRedirectToHome = getIntent().getBooleanExtra(EXIT_ON_REDIRECTED_TO_HOME, true);

                if (getIntent().getStringExtra(CALLBACK) != null)
                    mCallbackURL = getIntent().getStringExtra(CALLBACK);

                if (getIntent().getStringExtra(CALLBACK_OPERATION) != null)
                    mCallbackOp = getIntent().getStringExtra(CALLBACK_OPERATION);
            }
        }

        setTitle(mTitle);

        // Cleared on every creation so callback handling can run for this instance.
        mLoadingCallback = false;

                // AppUtils builds the user agent string from the WebView and this activity; it is
                // logged and applied before any URL loads.
                String userAgent = AppUtils.getWebUserAgent(mWebView, this);
            Log.d("webview", "User Agent : " + userAgent);
            mWebView.getSettings().setUserAgentString(userAgent);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // A wide viewport plus zoom support let desktop-width pages be scaled to fit the
            // screen.
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setSaveFormData(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load the URL and returning true cancels the
                    // navigation. For the callback URL only the loading view is shown and false is
                    // returned, so the page still loads and onPageFinished finishes the flow.
                    if (wasRedirectedToCallback(url) && !mLoadingCallback) {
                        loadingCallback();
                    } else if (wasRedirectedtoExpiredSession(url)) {
                        if (exitOnExpiredSession()) {
                            closeExpiredSession();
                        }
                        return true;
                    } else if (mExitOnRedirectToHome && wasRedirectedToHome(url)) {
                        finish();
                        return true;
                    }
                    return false;
                    }

                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The request-based overload forwards the URL string to the older overload, so
                    // both entry points apply the same redirect rules.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.d("WebViewClient", "OnPageStarted");
                    super.onPageStarted(view, url, favicon);
                    }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    Log.d("WebViewClient", "OnReceivedError");
                    // Failures on images, fonts, stylesheets or the callback URL are ignored here.
                    // This keeps a missing icon from dismissing the loading view of a page that is
                    // still loading.
                    if (avoidHttpErrorOnRequest(request)) {
                        return;
                    }
                    mErrorView.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // For any other failure the loading view goes away and the toolbar tints are
                    // refreshed to match the current history.
                    hideLoadingAndActivateControls();
                    super.onReceivedError(view, request, error);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    Log.d("WebViewClient", "shouldInterceptRequest");
                    final String url = request.getUrl().toString();
                    // Any URL containing "Credencial.aspx" is also passed to CredencialesHelper.
                    // It replies with a logout flag, an Intent to start, or an error text.
                    if (url.contains("Credencial.aspx")) {
                        InternalWebViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CredencialesHelper.viewCredencial(InternalWebViewActivity.this, url, getString(R.string.credencial_de_pago),
                                        MonotributoApplication.getInstance(),
                                        new CredencialesHelper.ViewCredencialDePagoInterface() {
                                            @Override
                                            public void onTaskFinished(Intent intent, final String error, boolean logout) {
                                                // The reply is checked in order: a logout closes the
                                                // session, a returned Intent is started, and
                                                // otherwise a toast shows the helper's error text
                                                // or, when that is empty, the general error string.
                                                if (logout) {
                                                    closeExpiredSession();
                                                } else if (intent != null) {
                                                    startActivity(intent);
                                                } else {
                                                    // The toast goes through runOnUiThread so it appears
                                                    // on the main thread whichever thread delivers
                                                    // onTaskFinished.
                                                    InternalWebViewActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            String text = getString(R.string.error_general);
                                                            if (!TextUtils.isEmpty(error)) {
                                                                text = error;
                                                            }
                                                            Toast.makeText(InternalWebViewActivity.this, text, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                            }
                        });
                    }
                    return super.shouldInterceptRequest(view, request);
                }

                // These overrides only defer to the WebViewClient defaults and change no
                // behaviour.
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                    super.onFormResubmission(view, dontResend, resend);
                }

                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    return super.shouldOverrideKeyEvent(view, event);
                }

                @Override
                public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                    super.onUnhandledKeyEvent(view, event);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.d("WebViewClient", "OnReceiveError");

                    // With errorCode 401 or 403 the session is closed right away and the loading
                    // view is left as is. Any other code, for example 404, takes the same path as
                    // the other error callbacks.
                    boolean finishImmediatelly = errorCode == 401 || errorCode == 403;
                    if (finishImmediatelly) {
                        closeExpiredSession();
                    } else {
                        mErrorView.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        hideLoadingAndActivateControls();
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    Log.d("WebViewClient", "OnReceiveSSLError");
                    // After the loading view is hidden, the default WebViewClient handling cancels
                    // the load that raised the SSL error.
                    mErrorView.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    hideLoadingAndActivateControls();
                    super.onReceivedSslError(view, handler, error);

                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    Log.d("WebViewClient", "OnReceiveHttpError");
                    // The reason phrase and status code are only logged; the decision below
                    // depends on the request URL alone.
                    if (errorResponse != null) {
                        Log.d("WebViewClient", "Error Phrase " + errorResponse.getReasonPhrase());
                    }
                    if (request != null && request.getUrl() != null) {
                        int errorCode = errorResponse.getStatusCode();
                        Log.d("WebViewClient", "Url " + request.getUrl().toString() + " error code : " + errorCode);
                    }

                    // Uses the same skip list as onReceivedError, so an HTTP error on an image or
                    // stylesheet keeps the loading view up.
                    if (avoidHttpErrorOnRequest(request)) {
                        return;
                    }

                    mErrorView.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    hideLoadingAndActivateControls();
                    super.onReceivedHttpError(view, request, errorResponse);
                }


                // Errors on fonts, css, images and on the callback URL are ignored
                private boolean avoidHttpErrorOnRequest(WebResourceRequest request) {
                        String lRequestUrl = request.getUrl().toString();
                        // A URL counts as a sub-resource when it ends with one of these extensions
                        // or contains "font" anywhere. For example ".../logo.png" matches, while
                        // ".../site.css?v=2" does not, because the query string follows the
                        // extension.
                        if (lRequestUrl.endsWith(".ico") || lRequestUrl.endsWith("woff2") ||
                                lRequestUrl.contains("font") || lRequestUrl.endsWith("css") ||
                                lRequestUrl.endsWith("png") || lRequestUrl.endsWith("jpeg") ||
                                lRequestUrl.endsWith("jpg") || wasRedirectedToCallback(lRequestUrl)) {
                            return true;
                        }
                        return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("WebViewClient", "OnPAgeFinish - url " + url);
                    super.onPageFinished(view, url);

                    // The callback branch runs only the first time the callback page finishes. Any
                    // other page, or a repeated finish, just hides the loading view and refreshes
                    // the controls.
                    if (wasRedirectedToCallback(url) && !mLoadingCallback) {
                            // The flag is set before any other step, so a second onPageFinished
                            // for the same URL falls through to the else branch.
                            mLoadingCallback = true;
                            loadingCallback();

                            try {
                                String strUrl = mCallbackURL;
                                if (OPERATION_VEP.equals(mCallbackOp)) {
                                    strUrl += "vep?";
                                }
                                // Removing the prefix leaves the query. With CALLBACK_OPERATION
                                // set to OPERATION_VEP and url = mCallbackURL +
                                // "vep?ep=12%2034&x=1", strUrl becomes "ep=12%2034&x=1", the pairs
                                // are "ep=12%2034" and "x=1", and valueVep becomes "12 34".
                                strUrl = url.replace(strUrl, "");
                                String[] pieces = strUrl.split("&");
                                String valueVep = "";
                                for (String curPair : pieces) {
                                    // Pairs that do not split into exactly two parts, such as
                                    // "flag" or "a=b=c", are skipped. Only %20 is decoded, and
                                    // when "ep" appears more than once the last value wins.
                                    String[] parts = curPair.split("=");
                                    if (parts.length == 2) {
                                        String key = parts[0];
                                        String value = parts[1];
                                        if ("ep".equals(key)) {
                                            if (value != null) {
                                                valueVep = value.replace("%20", " ").trim();
                                            }
                                        }
                                    }
                                }
                                // The toast appears only when an "ep" value was found; otherwise
                                // the activity closes without a message.
                                if (!valueVep.isEmpty()) {
                                    Toast.makeText(InternalWebViewActivity.this, getString(R.string.vep_generado_y_listo_para_pager, valueVep), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                MonotributoFirebaseService.logException(e);
                            }
                            // finish runs whether the parsing succeeded or threw, so reaching the
                            // callback always closes the screen.
                            finish();
                    } else {
                        hideLoadingAndActivateControls();
                    }
                }

                private boolean avoidHttpErrorOnRequest2(WebResourceRequest request) {
                    return true;
                }
            });
            // Either the saved history is restored or mInitialURL starts loading. The toolbar is
            // then wired up and tinted once, before any page has finished.
            loadURL(savedInstanceState);

            initWebViewControls();
            updateWebViewControls();
        }

private void executeScript(WebView webView, String url, String fname) {
        webView.evaluateJavascript("(async function download() {\n" +
                "                const url = '" + url + "';\n" +
                "                try {\n" +
                "                    // we use a second try block here to have more detailed error information\n" +
                "                    // because of the nature of JS the outer try-catch doesn't know anything where the error happended\n" +
                "                    let res;\n" +
                "                    try {\n" +
                "                        res = await fetch(url, {\n" +
                "                            credentials: 'include'\n" +
                "                        });\n" +
                "                    } catch (err) {\n" +
                "                        window.webkit.messageHandlers.jsError.postMessage(`fetch threw, error: ${err}, url: ${url}`);\n" +
                "                        return;\n" +
                "                    }\n" +
                "                    if (!res.ok) {\n" +
                "                        window.webkit.messageHandlers.jsError.postMessage(`Response status was not ok, status: ${res.status}, url: ${url}`);\n" +
                "                        return;\n" +
                "                    }\n" +
                "                    const contentDisp = res.headers.get('content-disposition');\n" +
                "                    if (contentDisp) {\n" +
                "                        const match = contentDisp.match(/(^;|)\\\\s*filename=\\\\s*(\\\"([^\\\"]*)\\\"|([^;\\\\s]*))\\\\s*(;|$)/i);\n" +
                "                        if (match) {\n" +
                "                            filename = match[3] || match[4];\n" +
                "                        } else {\n" +
                "                            filename = '" + fname + "';\n" +
                "                        }\n" +
                "                    } else {\n" +
                "                        window.webkit.messageHandlers.jsError.postMessage(`content-disposition header missing, url: ${url}`);\n" +
                "                        return;\n" +
                "                    }\n" +
                "                    if (!filename) {\n" +
                "                        const contentType = res.headers.get('content-type');\n" +
                "                        if (contentType) {\n" +
                "                            if (contentType.indexOf('application/json') === 0) {\n" +
                "                                filename = 'unnamed.pdf';\n" +
                "                            } else if (contentType.indexOf('image/tiff') === 0) {\n" +
                "                                filename = 'unnamed.tiff';\n" +
                "                            }\n" +
                "                        }\n" +
                "                    }\n" +
                "                    if (!filename) {\n" +
                "                        window.webkit.messageHandlers.jsError.postMessage(`Could not determine filename from content-disposition nor content-type, content-dispositon: ${contentDispositon}, content-type: ${contentType}, url: ${url}`);\n" +
                "                    }\n" +
                "                    let data;\n" +
                "                    try {\n" +
                "                        data = await res.blob();\n" +
                "                    } catch (err) {\n" +
                "                        window.webkit.messageHandlers.jsError.postMessage(`res.blob() threw, error: ${err}, url: ${url}`);\n" +
                "                        return;\n" +
                "                    }\n" +
                "                    const fr = new FileReader();\n" +
                "                    fr.onload = () => {\n" +
                "                        window.webkit.messageHandlers.openDocument.postMessage(`${filename};${fr.result}`)\n" +
                "                    };\n" +
                "                    fr.addEventListener('error', (err) => {\n" +
                "                        window.webkit.messageHandlers.jsError.postMessage(`FileReader threw, error: ${err}`)\n" +
                "                    })\n" +
                "                    fr.readAsDataURL(data);\n" +
                "                } catch (err) {\n" +
                "                    // TODO: better log the error, currently only TypeError: Type error\n" +
                "                    window.webkit.messageHandlers.jsError.postMessage(`JSError while downloading document, url: ${url}, err: ${err}`)\n" +
                "                }\n" +
                "            })();\n" +
                "            // null is needed here as this eval returns the last statement and we can't return a promise\n" +
                "            null;\n" +
                "        \"", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d("LogName", s);
            }
        });
}


    public void loadURL(Bundle savedInstanceState) {
        // On restore the loading view is not shown, because the restored page does not go through
        // a fresh initial load.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(mInitialURL);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    //Method that updates the controls and hides the loading_view
    private void hideLoadingAndActivateControls() {
        // This can be reached from WebViewClient callbacks, so the tint update runs through
        // runOnUiThread. The visibility change is posted again and is skipped when the view is
        // already hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InternalWebViewActivity.this.updateWebViewControls();
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            InternalWebViewActivity.this.mLoadingView.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });
    }

    /**
     * Runs when the retry button is pressed: it hides the error view and reloads mInitialURL, not
     * the page that failed.
     */
    private void reloadInitialURL() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mErrorView != null) {
                    mErrorView.setVisibility(View.GONE);
                }
                if (mWebView != null) {
                    try {
                        mWebView.loadUrl(mInitialURL);
                    } catch (Exception e) {
                        // If loadUrl throws, the exception is logged, the general-error Snackbar
                        // is shown, and the error view is made visible again so the user can
                        // retry.
                        MonotributoFirebaseService.logException(e);
                        showError();
                        if (mErrorView != null) {
                            mErrorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mErrorView != null) {
                                        mErrorView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void showError() {
        // Uses the same dedup check as onConnectionStatusChanged, so only one Snackbar is on
        // screen at a time.
        if (mSnackbar == null || !mSnackbar.isShownOrQueued()) {
            mSnackbar = Snackbar.make(mWebView, getString(R.string.error_general), Snackbar.LENGTH_LONG);
            mSnackbar.show();
        }
    }

    private boolean wasRedirectedToCallback(String url) {
        if (mCallbackURL == null) {
            return false;
        }
        if (url == null) {
            return false;
        }
        if (mCallbackURL.isEmpty()) {
            return false;
        }

        return url.startsWith(mCallbackURL) || url.startsWith("https://" + mCallbackURL) ||
                url.startsWith("http://" + mCallbackURL);
    }

    private boolean wasRedirectedToHome(String url) {
        if (url == null) {
            return false;
        }

        // Both sides are lowercased, so the match ignores case. Any query string after the fixed
        // page path still matches because only the prefix is compared.
        return url.toLowerCase().startsWith("https://monotributo.telvizo.gob.ar/app/Admin/Inicio.aspx".toLowerCase());
    }

    private boolean wasRedirectedtoExpiredSession(String url) {
        if (url == null) {
            return false;
        }

        // Uses the same case-insensitive prefix rule as wasRedirectedToHome, applied to the
        // expired-session page.
        return url.toLowerCase().startsWith("https://monotributo.telvizo.gob.ar/app/SesionExpirada.aspx".toLowerCase());
    }


    /**
     * This method will be called when returning from Callback
     */
    private void loadingCallback() {
        // Hides the page right away so the callback page is never seen. The loading view is then
        // posted to show on its next layout pass, and the activity finishes from onPageFinished.
        if (mWebView.getVisibility() != View.INVISIBLE) {
            mWebView.setVisibility(View.INVISIBLE);
        }
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public boolean exitOnExpiredSession() {
        return mExitOnExpiredSession;
    }

    @Override
    public String screenName() {
        return "internal_webview";
    }

    private void initWebViewControls() {
        mPrevControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and forward check the history first, so taps with no history do nothing
                // even though the buttons stay clickable.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mNextControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        mReloadControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        mHomeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home loads mInitialURL, the start page this screen was opened with, and adds it
                // as a new history entry.
                mWebView.loadUrl(mInitialURL);
            }
        });
        mPrintControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HTMLPrinter returning null means no print job was created, and a general error
                // toast is shown instead.
                if (HTMLPrinter.createWebPrintJob(InternalWebViewActivity.this, mWebView, "AFIP") == null) {
                    Toast.makeText(InternalWebViewActivity.this, R.string.error_general, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Gives each control a tint and leaves the listeners active: white when the action is possible
     * and gray otherwise. Home uses canGoBack, so it is gray on the first page. Print is always
     * white.
     */
    private void updateWebViewControls() {
        mPrevControl.setColorFilter(mWebView.canGoBack() ? ContextCompat.getColor(this, R.color.white) : ContextCompat.getColor(this, R.color.gray));
        mHomeControl.setColorFilter(mWebView.canGoBack()? ContextCompat.getColor(this, R.color.white) : ContextCompat.getColor(this, R.color.gray));
        mNextControl.setColorFilter(mWebView.canGoForward() ? ContextCompat.getColor(this, R.color.white) : ContextCompat.getColor(this, R.color.gray));
        mPrintControl.setColorFilter(ContextCompat.getColor(this, R.color.white));
    }

    class MyJavaScriptInterface
    {

        private Context ctx;

        MyJavaScriptInterface(Context ctx)
        {
            this.ctx = ctx;
        }
        @JavascriptInterface
        public void boundMethod(String html)
        {
            Log.d("MyJavaScriptInterface", "boundMethod");
        }
    }
}
