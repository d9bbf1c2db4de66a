/*
 * Static helpers that send analytics events through Firebase Analytics and error reports through
 * Firebase Crashlytics. init must run before any event method, because those methods call logEvent
 * on the static mFirebaseAnalytics field, which stays null until then. serviceEvent and
 * eventsWOParameters build a Bundle and pass it to customEvent. contentEvent and loginEvent log
 * Firebase's standard SELECT_CONTENT and LOGIN events directly. The Crashlytics helpers fetch the
 * Crashlytics instance on each call and do not depend on init.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MonotributoFirebaseService {

    /**
     * Set only by init; every analytics method dereferences it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * A compile-time true, so all five Crashlytics helpers below always forward their call.
     * Setting it to false turns all five into no-ops.
     */
    private static final boolean USE_CRASHLYTICS = true;
    private static String UUID = "No Identificado";

    /**
     * init Firebase
     * @param ctx
     */
    public static void init(Context ctx){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    /**
     * Content event
     * @param contentName
     * @param contentType
     * @param contentId
     */
    public static void contentEvent (final String contentName, final String contentType, final String contentId){
        final Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, contentName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * El servico accedido debe indicarse en el parametro 'SERVICE'
     * @param event
     */
    public static void serviceEvent(final String event) {
        final Bundle params = new Bundle();
        // For example, serviceEvent("Feedback") logs the event "ACCESS_SERVICE" with the parameter
        // SERVICE set to "Feedback".
        params.putString(TrackConstants.PARAMETER_SERVICE, event);
        customEvent(TrackConstants.METRIC_ACCESS_SERVICE, params);
    }

    /**
     * Evento Custom con parametro
     * @param event
     * @param params
     */
    public static void customEvent(final String event, final Bundle params) {
        mFirebaseAnalytics.logEvent(event, params);
    }

    /**
     * Evento WithOut Parameters
     * @param event
     */
    public static void eventsWOParameters(final String event) {
        // Passes an empty Bundle rather than null, so the event is logged with no parameters.
        customEvent(event, new Bundle());
    }

    /**
     * Login event
     * @param methodName
     * @param result
     */
    public static void loginEvent(final String methodName, final boolean result) {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, methodName);
        // Stored as a boolean, so the SUCCESS parameter reports whether the login method worked.
        bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, result);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN,bundle);
    }

    /**
     * Firebase crashlytics
     * @param exception
     */
    public static void logException(Exception exception) {
        if(USE_CRASHLYTICS)
            FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * Firebase crashlytics
     * @param throwable
     */
    public static void logException(Throwable throwable) {
        if (USE_CRASHLYTICS)
            FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /**
     * Firebase crashlytics
     * @param message
     */
    public static void log(String message) {
        if (USE_CRASHLYTICS)
            FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Firebase crashlytics
     * @param user
     */
    public static void setUserName(String user) {
        if (USE_CRASHLYTICS)
            FirebaseCrashlytics.getInstance().setUserId(user);
    }

    /**
     * Firebase crashlytics
     * @param key, value
     */
    public static void addKey(String key, String value) {
        if (USE_CRASHLYTICS)
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

}
