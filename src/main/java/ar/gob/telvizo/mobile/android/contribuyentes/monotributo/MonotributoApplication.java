/*
 * Sets up process-wide services once when the app starts and keeps them on one static instance
 * that the rest of the app reaches through getInstance. onCreate registers that instance first. It
 * then picks the production environment and installs its certificates, enables WebView cookies,
 * starts analytics, builds a Picasso loader with its own memory cache, and refreshes two lookup
 * tables on background threads. The Volley request queue is built separately by setupRequestQueue,
 * which picks a trust manager by environment, and getRequestQueue returns null until that has run.
 * The shared image cache is emptied on low memory or on request.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo;

import android.util.Log;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.VolleyServiceSingleton;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Environment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Actividad;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;
import ar.gob.telvizo.mobile.android.internal.seginfo.AFIPCookieManager;
import ar.gob.telvizo.mobile.android.internal.seginfo.ca.ProductionSslCertificateAuthority;
import ar.gob.telvizo.mobile.android.internal.seginfo.ca.TestingExternalSslCertificateAuthority;

import com.android.volley.RequestQueue;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import javax.net.ssl.X509TrustManager;

public class MonotributoApplication extends MultiDexApplication {

    public static final String AFIP_APP_ID = "admin_mono";
    public static final String MONOTRIBUTO_AFIP_GOB_AR                              = "monotributo.telvizo.gob.ar";

    private static final String APP_VERSION = "app_version";

    private RequestQueue mRequestQueue;
    private Cache mPicassoCache;
    private static MonotributoApplication instance;

    private Environment mEnvironment;
    private Picasso mPicasso;
    /**
     * True only after both the WebView cookie manager and the app's own cookie manager were
     * obtained without an exception; areCookiesSetup reports it.
     */
    private boolean mCookiesSetupDone;

    public static MonotributoApplication getInstance() {
        return instance;
    }

    public static void setInstance(MonotributoApplication instance) {
        MonotributoApplication.instance = instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any other setup step, so code run by those steps can already reach
        // this application through getInstance.
        setInstance(this);
        setupEnvironment();
        setupCookies();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setupFabric();
        initPicasso();
        updateMasterDatabase();
    }

    public void setupCookies() {
        try {
            // Cleared first so that a failure part-way through leaves the flag false instead of
            // the value from an earlier call.
            mCookiesSetupDone = false;

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            AFIPCookieManager.getInstance();

            mCookiesSetupDone = true;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupEnvironment() {
        try {
            mEnvironment = Environment.getEnvironment(Environment.ENVIRONMENT_PRODUCTION);
            if (mEnvironment != null) {
                mEnvironment.installCertificates(this);
            }
            // Runs even when getEnvironment returned null, so the default instance is then null
            // too; any exception in this block is printed and logged instead of stopping startup.
            Environment.setDefaultInstance(mEnvironment);
        } catch (final Exception e) {
            e.printStackTrace();
            MonotributoFirebaseService.logException(e);
        }
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    private void updateMasterDatabase() {
        // Read once on the main thread before either worker starts, so both updates see the same
        // first-start value.
        final boolean firstStart = AppPreferences.getInstance(this).firstStart(this);

        // The two tables refresh on separate threads that nobody joins, so they can finish in any
        // order and onCreate does not wait; the null argument means no listener hears when they
        // finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Dependencia.updateDatabase(MonotributoApplication.this, null, firstStart);
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Actividad.updateDatabase(MonotributoApplication.this, null, firstStart);
            }
        }).start();
    }

    private void initPicasso() {
        try {
            // Kept in a field so onLowMemory and clearImagesCache can empty the same cache later.
            mPicassoCache = new LruCache(this);
            final Picasso.Builder builder = new Picasso.Builder(this);
            builder.indicatorsEnabled(false);
            builder.memoryCache(mPicassoCache);
            this.mPicasso = builder.build();
        }
        catch (final IllegalStateException e) {
            MonotributoFirebaseService.logException(e);
        }
    }

    private void setupFabric() {MonotributoFirebaseService.init(this);}

    public void setupRequestQueue(final Environment env) {

        final X509TrustManager customTrustManager;
        // Testing environments get the testing authority's trust manager and every other
        // environment the production one; the new queue replaces any earlier one.
        if(env.isTestingEnvironment()) {
            Log.d("MonoApplication", "testing enviroment");
            customTrustManager = TestingExternalSslCertificateAuthority.customTrustManager(this);
        } else {
            Log.d("MonoApplication", "Produ enviroment");
            customTrustManager = ProductionSslCertificateAuthority.customTrustManager(this);
        }
        mRequestQueue = VolleyServiceSingleton.getInstance(this, customTrustManager).getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mPicassoCache.clear();
        MonotributoFirebaseService.log("Low memory warning");
    }

    public Picasso getPicasso() {
        return mPicasso;
    }

    public void clearImagesCache() {
        mPicassoCache.clear();
    }

    public boolean areCookiesSetup() {
        return mCookiesSetupDone;
    }


}
