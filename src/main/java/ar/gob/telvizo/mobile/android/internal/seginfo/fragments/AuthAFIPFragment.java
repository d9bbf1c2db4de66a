/*
 * Runs a login in an embedded WebView and turns its result into callbacks for the host activity.
 * performLogin clears cookies and loads the environment's auth URL. The WebViewClient watches each
 * navigation until the browser lands on an application URL, which wasRedirectedToApplication
 * recognises. It then hides the page and, on a new thread, runs fetchConfiguration: it saves the
 * services configuration and requests the taxpayer data. The outcome reaches
 * OnLoginFragmentListener as success with the raw JSON or as failure with a message. The flags
 * mLoggingIn and mDoingLogin make each redirect start the loading state and the fetch only once
 * per attempt.
 */
package ar.gob.telvizo.mobile.android.internal.seginfo.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Environment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.VencimientoMonotributo;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.MonotributoConfig;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.MonotributoWS;
import ar.gob.telvizo.mobile.android.internal.seginfo.AFIPCookieManager;
import ar.gob.telvizo.mobile.android.kickstart.helpers.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthAFIPFragment extends Fragment {

    /**
     * Argument key that onCreate reads for mAppService.
     */
    private static final String APP_SERVICE = "app_service";
    public static final String SYSTEM_ID = "system_id";
    /**
     * Set just before the configuration fetch thread starts, so later onPageFinished calls for the
     * same URL skip it. Only showError and performLogin clear it.
     */
    private boolean mDoingLogin;
    /**
     * Set by loggingIn, so only the first of the overlapping redirect callbacks switches to the
     * loading state. Only performLogin clears it.
     */
    private boolean mLoggingIn;
    private boolean mAvoidSSLErrors;
    private View mLoadingBaseView;

    private Environment mEnvironment;
    private OnLoginFragmentListener mListener;
    private WebView mWebView;
    private View mErrorView;
    /**
     * Substring that must appear in a URL on a managed domain for it to count as the application
     * URL reached after login.
     */
    private String mAppService;

    /**
     * Provee una instancia de AuthAFIPFragment
     *
     * @param pEnvironment Entorno dónde se loguear.
     * @return instancia del fragment.
     */
    public static AuthAFIPFragment newInstance(Environment pEnvironment) {
        // Only the environment name and system id go into the arguments. onCreate resolves the
        // Environment again from the name, so it is rebuilt when the fragment is recreated.
        AuthAFIPFragment fragment = new AuthAFIPFragment();
        Bundle args = new Bundle();
        args.putString("ENVIRONMENT", pEnvironment.getEnvironment());
        args.putString(SYSTEM_ID, pEnvironment.getSystemID());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppService = "config.aspx";
        if (getArguments() != null) {
            String environment = getArguments().getString("ENVIRONMENT");
            mAppService = getArguments().getString(APP_SERVICE, "config.asp");
            // mEnvironment is assigned only when arguments exist, and onCreateView and
            // performLogin dereference it, so the fragment has to be built through newInstance.
            mEnvironment = Environment.getEnvironment(environment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_afip, container, false);
        mLoadingBaseView= view.findViewById(R.id.loading_base_view);
        mWebView = view.findViewById(R.id.webview);
        if (savedInstanceState != null) {
            // Restores the WebView's history from the bundle when the fragment's view is
            // recreated.
            mWebView.restoreState(savedInstanceState);
        }
        mErrorView = view.findViewById(R.id.error_view);
        // Stays hidden until a load error or a failed login posts it visible.
        mErrorView.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.retry_load_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry runs the whole flow again from the auth URL with cookies and flags
                        // reset.
                        performLogin();
                    }
                });

        
        String webUserAgent= AppUtils.getWebUserAgent(mWebView, getActivity());
        mWebView.getSettings().setUserAgentString(webUserAgent);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setNeedInitialFocus(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(false);


        // Both flags are reset on every view creation, before the environment check below may
        // change mAvoidSSLErrors.
        mAvoidSSLErrors= false;
        mDoingLogin= false;
        if (mEnvironment.isTestingEnvironment()) {
            // In testing environments the WebView's content can be inspected through remote
            // debugging.
            WebView.setWebContentsDebuggingEnabled(true);
            mAvoidSSLErrors = true;
        }//if


        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView pView,
                                                    String pURL) {
                // Returning false lets the WebView load every URL itself. The only side effect is
                // switching the screen to the loading state the first time an application URL is
                // seen.
                if (wasRedirectedToApplication(pURL) && !mLoggingIn) {
                    loggingIn();
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload delegates to the string version, so both callback
                // variants share one check.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(final WebView pView,
                                      final String pNewURL,
                                      Bitmap pIcon) {
                Log.d("WILL LOAD URL", pNewURL);
                if (mLoadingBaseView.getVisibility()!= View.VISIBLE) {
                    // Visibility changes are posted to the view's message queue instead of applied
                    // directly.
                    mLoadingBaseView.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingBaseView.setVisibility(View.VISIBLE);
                        }
                    });
                }//if
                if (mListener != null) {
                    mListener.onWebPageDidStartLoading();
                }//if
                // The redirect may be seen here or in shouldOverrideUrlLoading first. The
                // mLoggingIn check lets whichever runs first do the switch.
                if (wasRedirectedToApplication(pNewURL) && !mLoggingIn) {
                        loggingIn();
                }//if
            }

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request,
                                        WebResourceError error) {
                Log.d("AuthAFIPFrg",
                        "onReceivedError "+error.getDescription());
                // Ignored requests return before the listener or the error view is touched.
                if (avoidHttpErrorOnRequest(request)) {
                    return;
                }//if
                if (mListener != null) {
                    // false tells the listener this failure has nothing to do with the adhesion
                    // redirect.
                    mListener.onAuthenticationFailed(error.toString(), false);
                }//if
                mErrorView.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.VISIBLE);
                    }
                });
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                Log.d("AuthAFIPFrg",
                        "onReceivedSslError "+error.toString());
                if (mAvoidSSLErrors) {
                    handler.proceed();
                }
            }


            @Override
            public void onReceivedHttpError(WebView view,
                                            WebResourceRequest request,
                                            WebResourceResponse errorResponse) {

                // Same filter as in onReceivedError, so a failed favicon or font does not abort
                // the login.
                if (avoidHttpErrorOnRequest(request)) {
                    return;
                }
                Log.d("AuthAFIPFrg", "onReceivedHttpError ");
                if (mListener != null) {
                    mListener.onAuthenticationFailed(errorResponse.toString(), false);
                }//if
                mErrorView.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.VISIBLE);
                    }
                });
                super.onReceivedHttpError(view, request, errorResponse);
            }

            private boolean avoidHttpErrorOnRequest(WebResourceRequest request) {

                String localURL= request.getUrl().toString();
                if (localURL.endsWith(".ico") ||
                    mEnvironment.isTestingEnvironment() || localURL.contains("font")) {
                    return true;
                }//if
                return false;
            }

            @Override
            public void onPageFinished(final WebView pView, final String pNewURL) {
                if (mListener!= null) {
                    mListener.onWebPageDidFinishLoading();
                }//if
                Log.d("DID LOAD URL", pNewURL);
                // The fetch starts only when the finished page is an application URL and no fetch
                // is running for this attempt. mDoingLogin is set before the thread starts so a
                // repeated onPageFinished cannot start a second one.
                if (wasRedirectedToApplication(pNewURL) && !mDoingLogin
                        && pNewURL.contains(mAppService)) {
                    mDoingLogin = true;
                    loggingIn();
                    new Thread(new Runnable() {
                         @Override
                         public void run() {
                             fetchConfiguration(pNewURL);
                         }
                     }
                     ).start();
                    // Returning here keeps the WebView hidden and the loading view shown while the
                    // background requests run.
                    return;
                }//if
                // For any other finished page, the page is shown and the loading view hidden.
                if (mWebView.getVisibility()!= View.VISIBLE) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    });
                }//if
                if (mLoadingBaseView.getVisibility()!= View.INVISIBLE) {
                    mLoadingBaseView.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingBaseView.setVisibility(View.INVISIBLE);
                        }
                    });
                }//if
            }
        });
        return view;
    }

    /**
     * Chains two requests: the services configuration read from the application URL, then the
     * taxpayer information. Each callback reports to the listener when one is attached and shows
     * the error view on failure.
     */
    private void fetchConfiguration(String pURL) {
        MonotributoWS.getInstance(MonotributoApplication.getInstance()).
                getServicesConfiguration(pURL, getContext(), new MonotributoWS.ConfigurationListener() {
            @Override
            public void onResult(JSONArray pConfig) {
                // The configuration is stored before the taxpayer request starts, which follows
                // from the nesting of the calls.
                MonotributoConfig.getInstance().
                        saveServicesConfiguration(MonotributoApplication.getInstance(), pConfig);
                MonotributoWS.getInstance(MonotributoApplication.getInstance()).
                    getInformacionDeMonostributista(getContext(),
                            new MonotributoWS.InformacionMonotributistaListener() {
                        @Override
                        public void onResult(ContribuyenteMonotributista pContribuyente,
                                             ArrayList<VencimientoMonotributo> pVencimientos,
                                             JSONObject pRawResponse) {
                            Log.d("AuthAFIPFrg", "onResult : ");
                            // A missing taxpayer or a missing raw response counts as a failed
                            // login, even though the request itself succeeded.
                            if (pContribuyente == null || pRawResponse == null) {
                                String errorMsg= "Error";
                                if (getListener() != null)  {
                                    if (getContext()!= null)  {
                                        // The localized default message replaces "Error" only
                                        // while the fragment still has a Context.
                                        errorMsg= getContext().getString(R.string.default_login_error);
                                    }//if
                                    getListener().onAuthenticationFailed(errorMsg, false);
                                }//if
                                showError();
                                return;
                            }//if

                            if (getListener() != null) {
                                // The listener receives the raw JSON response, not the parsed
                                // taxpayer or due-date objects.
                                getListener().onAuthenticationSuccess(pRawResponse);
                            }//if
                        }

                        @Override
                        public void onRequestFailed(Exception pException, boolean pShouldLogout) {
                            Log.d("AuthAFIPFrg",
                                    "onRequestFailed : "+pException.getLocalizedMessage());
                            String errorMsg= pException!= null ? pException.getLocalizedMessage() : "Error";
                            // When a Context is available the default login message replaces the
                            // exception's own text, so that text reaches the listener only once
                            // the fragment is detached.
                            if (getContext()!= null)  {
                                errorMsg= getContext().getString(R.string.default_login_error);
                            }//if
                            if (getListener() != null) {
                                getListener().onAuthenticationFailed(errorMsg,false);
                            }//if
                            showError();
                        }

                        @Override
                        public void onError(String pErrorCode, String pErrorMessage,
                                            boolean pRedirectToAdhesionAlImpuesto) {
                            Log.d("AuthAFIPFrg", "onError : "+ pErrorMessage);
                            if (pErrorMessage== null) {
                                pErrorMessage= "Error";
                            }//if
                            if (getContext()!= null)  {
                                pErrorMessage= getContext().getString(R.string.default_login_error);
                            }//if
                            if (getListener() != null) {
                                getListener().onAuthenticationFailed(pErrorMessage,
                                        pRedirectToAdhesionAlImpuesto);
                            }//if
                            // When the server asks for a redirect to adhesion, the error view
                            // stays hidden and only the listener is told.
                            if (!pRedirectToAdhesionAlImpuesto) {
                                showError();
                            }//if
                        }
                    });
            }

            @Override
            public void onRequestFailed(Exception pException, boolean pShouldLogout) {
                Log.d("AuthAFIPFrg",
                        "onRequestFailed : "+pException.getLocalizedMessage());
                String errorMsg= pException!= null ? pException.getLocalizedMessage() : "Error";
                if (getContext()!= null)  {
                    errorMsg= getContext().getString(R.string.default_login_error);
                }//if
                if (getListener() != null) {
                    getListener().onAuthenticationFailed(errorMsg,false);
                }//if
                showError();
            }

            @Override
            public void onError(String pErrorCode, String pErrorMessage,
                                boolean pRedirectToAdhesionAlImpuesto) {
                Log.d("AuthAFIPFrg", "OnError : "+ pErrorMessage);
                if (pErrorMessage== null) {
                    pErrorMessage= "Error";
                }//if
                if (getContext()!= null)  {
                    pErrorMessage= getContext().getString(R.string.default_login_error);
                }//if
                if (getListener() != null) {
                    getListener().onAuthenticationFailed(pErrorMessage,
                            pRedirectToAdhesionAlImpuesto);
                }//if
                // As in the inner handler, the adhesion case leaves the error view hidden.
                if (!pRedirectToAdhesionAlImpuesto) {
                    showError();
                }//if
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host activity implements the interface. Otherwise
        // every callback is skipped by the null checks.
        if (context instanceof OnLoginFragmentListener) {
            mListener = (OnLoginFragmentListener) context;
        }//if
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so background callbacks that arrive later find no listener through
        // getListener and report nothing.
        mListener = null;
    }

    /**
     * Needs onCreateView to have run, since it touches the views. Clearing the cookie manager and
     * both flags makes every call a fresh login attempt that can detect the redirect and fetch the
     * configuration again.
     */
    public void performLogin() {
        AFIPCookieManager.getInstance().clear();
        mLoggingIn= false;
        mDoingLogin= false;
        mErrorView.setVisibility(View.INVISIBLE);
        mLoadingBaseView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        // Cookies are set up only once per application. Later calls reuse that setup.
        if (!MonotributoApplication.getInstance().areCookiesSetup()) {
            MonotributoApplication.getInstance().setupCookies();
        }//if
        mWebView.loadUrl(mEnvironment.getAuthURL());
    }

    /**
     * Lowercases the URL before comparing it. Any URL under the auth base URL is rejected first,
     * so only a base URL written in lowercase can match. Example: with mAppService "config.aspx",
     * a lowercase URL on monotributo.telvizo.gob.ar containing "config.aspx" returns true, while
     * the same path under the auth base URL returns false.
     */
    private boolean wasRedirectedToApplication(String pURL) {
        pURL= pURL.toLowerCase();
        if (pURL.startsWith(mEnvironment.getAuthBaseURL())) {
            return false;
        }//if
        boolean managedDomain= pURL.contains(Environment.AFIP_GOB_DOMAIN) ||
                               pURL.contains(Environment.AFIP_GOV_DOMAIN) ||
                               pURL.contains("monotributo.telvizo.gob.ar");
        return managedDomain && pURL.contains(mAppService);
    }

    /**
     * Switches the screen to the loading state. The WebView and the error view are hidden
     * directly, while the loading view's change is posted.
     */
    private void loggingIn() {
        mLoggingIn= true;
        if (mWebView.getVisibility()!= View.INVISIBLE) {
            mWebView.setVisibility(View.INVISIBLE);
        }//if
        if (mErrorView.getVisibility()!= View.INVISIBLE) {
            mErrorView.setVisibility(View.INVISIBLE);
        }//if
        if (mLoadingBaseView.getVisibility()!= View.VISIBLE) {
            mLoadingBaseView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingBaseView.setVisibility(View.VISIBLE);
                }
            });
        }//if

    }


    public OnLoginFragmentListener getListener() {
        return mListener;
    }

    /**
     * Callbacks through which the hosting activity is told about page loading
     * and the result of the authentication.
     */
    public interface OnLoginFragmentListener {

        void onWebPageDidStartLoading();

        void onWebPageDidFinishLoading();

        void onAuthenticationSuccess(JSONObject pAuthData);

        void onAuthenticationFailed(String pErrorMessage, boolean pRedirectToAdhesionAlImpuesto);

    }

    /**
     * Clearing mDoingLogin first lets a later onPageFinished on the application URL start a new
     * fetch. The null checks cover calls made before onCreateView and the posted runnable, which
     * runs on the view's thread.
     */
    public void showError() {
        mDoingLogin = false;
        if (mErrorView== null) {
            return;
        }//if
        mErrorView.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorView== null) {
                    return;
                }//if
                mErrorView.setVisibility(View.VISIBLE);
            }
        });

    }
}
