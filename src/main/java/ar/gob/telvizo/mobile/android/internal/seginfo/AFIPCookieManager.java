package ar.gob.telvizo.mobile.android.internal.seginfo;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that installs a java.net cookie handler backed by the WebView cookie
 * store, so HTTP clients and WebViews share one set of cookies.
 */
public class AFIPCookieManager {

    private static AFIPCookieManager ourInstance = null;

    private java.net.CookieManager mCookieManager = null;
    private CookieManager mWebkitCookieManager = null;

    /**
     * Constructor por defecto.
     */
    private AFIPCookieManager() {
        mWebkitCookieManager = CookieManager.getInstance();

        // Sincronizar cookies Webkit <-> Java
        mCookieManager = new java.net.CookieManager() {
            // Received cookies go only to the WebView store; the inherited java.net CookieStore is
            // never written by this override.
            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
                if (uri != null && responseHeaders != null) {
                    String url = uri.toString();

                    // pass the received cookies on to the Webkit cookie manager
                    for (String headerKey : responseHeaders.keySet()) {
                        // the headers are null for the "Request Line"
                        if (headerKey != null && (headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie"))) {
                            // Each Set-Cookie value is forwarded separately because one header key
                            // may carry several cookies.
                            for (String headerValue : responseHeaders.get(headerKey)) {
                                mWebkitCookieManager.setCookie(url, headerValue);
                            }
                        }
                    }
                }
            }

            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
                // Unlike put, which silently ignores null arguments, get rejects them.
                if (uri == null || requestHeaders == null) {
                    throw new IllegalArgumentException("Argument is null");
                }

                String url = uri.toString();

                // Create a new Map object to hold our cookies
                Map<String, List<String>> stringListMap = new HashMap<String, List<String>>();

                // The cookies for this url
                String cookie = mWebkitCookieManager.getCookie(url);

                // If we do have cookies, then lets add them to our Map object
                if (cookie != null) {
                    // WebView returns all cookies for the URL as one "a=b; c=d" string, so the
                    // list holds a single element.
                    stringListMap.put("Cookie", Arrays.asList(cookie));
                }

                // Return the map of cookies
                return stringListMap;
            }

        };

        mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Makes this manager the default for every HttpURLConnection in the process; creating the
        // singleton has this global side effect.
        CookieHandler.setDefault(mCookieManager);
    }

    /**
     * Método que devuelve la instancia del AFIPCookieManager del sistema.
     *
     * @return {@link AFIPCookieManager}.
     */
    public synchronized static AFIPCookieManager getInstance() {
        // Synchronized so that concurrent first calls cannot create and register two handlers.
        if (ourInstance == null) {
            ourInstance = new AFIPCookieManager();
        }
        return ourInstance;
    }

    public List<HttpCookie> getCookies() {
        if (mCookieManager == null) {
            return null;
        }

        // Because put never fills the java.net store, this list reflects only cookies added to it
        // by other means, not those held by WebView.
        return mCookieManager.getCookieStore().getCookies();
    }

    /**
     * Método que borra las <B>cookies</B> de un dominio dado.
     */
    public void clearForDomain(String url) {
        if (mCookieManager != null) {
            try {
                // Each cookie the WebView holds for the URL is set again already expired, which
                // removes it; the empty callback makes each call asynchronous with its result
                // ignored.
                String cookies = mWebkitCookieManager.getCookie(url);
                if (cookies != null) {
                    for (String cookie : cookies.split(";")) {
                        mWebkitCookieManager.setCookie(url, cookie.split("=")[0].trim() + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT", new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean value) {

                            }
                        });
                    }
                }
                // An empty header map has no Set-Cookie entry, so this put forwards nothing.
                mCookieManager.put(new URI(url), new HashMap<String, List<String>>());
            } catch (Exception e) {
                // ignore errors in clearForDomain
            }
        }
    }

    /**
     * Método que borra todas las <B>cookies</B>.
     */
    public void clear() {
        if (mCookieManager != null) {
            // Both stores are cleared because cookies may live in either one.
            mCookieManager.getCookieStore().removeAll();
        }

        if (mWebkitCookieManager != null) {
            mWebkitCookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {

                }
            });
        }
    }


    /**
     * Método que verifica si el Cookie Manager no tiene Cookies
     */
    private boolean isCookieManagerEmpty() {
        return mCookieManager == null || mCookieManager.getCookieStore().getCookies().isEmpty();
    }

    public String getCookieValue(String url) {
        String cookieValue = "";
        if (mCookieManager != null) {
            try {
                // Goes through the overridden get, so the value comes from the WebView store.
                Map<String, List<String>> cookieMap = mCookieManager.get(new URI(url), new HashMap<String, List<String>>());
                if (cookieMap.containsKey("Cookie")) {
                    for (String cookieKey : cookieMap.get("Cookie")) {
                        // Every entry gets a trailing "; ", so "a=b" is returned as "a=b; "; the
                        // result is empty when there are no cookies or the URL is invalid.
                        cookieValue += String.format("%s; ", cookieKey);
                    }
                }
            } catch (IOException | URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return cookieValue;
    }

}
