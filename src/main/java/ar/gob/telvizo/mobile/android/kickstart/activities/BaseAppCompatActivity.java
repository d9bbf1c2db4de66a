package ar.gob.telvizo.mobile.android.kickstart.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

/**
 * Base of the app's screens: it reports each screen to analytics by its screenName when it comes
 * to the foreground, and tells the screen about connectivity changes only while it is there.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    private static final String SCREEN_VIEW_EVENT = "screen_view";
    private static final String SCREEN_NAME_PARAM = "screen_name";
    private static final String SCREEN_CLASS_PARAM = "screen_class";
    private static final String ACTION_PARAM = "action";
    private static final String LABEL_PARAM = "label";
    private static final String VALUE_PARAM = "value";

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        // Registered without a handler, so onReceive runs on the main thread. mConnected is
        // therefore only touched on the UI thread and needs no lock.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A network change can be broadcast several times, and the sticky broadcast repeats
            // the state on registration; only an actual change reaches the screen.
            boolean connected = hasInternetConnection();
            if (connected != mConnected) {
                mConnected = connected;
                onConnectionStatusChanged(connected);
            }
        }
    };
    private boolean mConnectivityReceiverRegistered;
    /**
     * Only meaningful while the receiver is registered; onResume sets it again before relying on
     * it.
     */
    private boolean mConnected;

    /**
     * Called on the UI thread, while the screen is resumed, each time the device goes online or
     * offline.
     */
    public abstract void onConnectionStatusChanged(boolean connected);

    /**
     * Name under which analytics records this screen.
     */
    public abstract String screenName();

    @Override
    protected void onResume() {
        super.onResume();

        Bundle params = new Bundle();
        params.putString(SCREEN_NAME_PARAM, screenName());
        // The simple class name is used, so two screens with the same class name in different
        // packages report the same screen_class.
        params.putString(SCREEN_CLASS_PARAM, getClass().getSimpleName());
        MonotributoFirebaseService.customEvent(SCREEN_VIEW_EVENT, params);

        // The state is taken again on every resume, so a change made while in the background is
        // not reported late.
        mConnected = hasInternetConnection();
        // The flag stops a second registration of the same receiver if onResume runs again without
        // an onPause in between.
        if (!mConnectivityReceiverRegistered) {
            try {
                // The connectivity broadcast is sticky, so registering delivers the current state
                // at once. mConnected was set just above, so that first delivery matches it and is
                // dropped.
                registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                // This is set only after registration succeeds, so onPause never tries to
                // unregister a receiver that was not registered.
                mConnectivityReceiverRegistered = true;
            } catch (Exception e) {
                MonotributoFirebaseService.logException(e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConnectivityReceiverRegistered) {
            try {
                unregisterReceiver(mConnectivityReceiver);
            } catch (Exception e) {
                MonotributoFirebaseService.logException(e);
            }
            // The flag is cleared even when unregistering throws, so the next resume registers the
            // receiver again.
            mConnectivityReceiverRegistered = false;
        }
    }

    /**
     * True when the active network is connected; false without one or when it cannot be read.
     */
    protected boolean hasInternetConnection() {
        try {
            // getSystemService can return null, and getActiveNetworkInfo returns null when there
            // is no active network. Both cases end up as false.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            return false;
        }
    }

    /**
     * Logs an analytics event named after the category, with the action, label and value as its
     * parameters. Public so helpers acting for a screen can record its events.
     */
    public void trackCustomEvent(String category, String action, String label, long value) {
        Bundle params = new Bundle();
        params.putString(ACTION_PARAM, action);
        params.putString(LABEL_PARAM, label);
        // The value goes into the bundle as a long parameter next to action and label; a null
        // action or label is stored as null.
        params.putLong(VALUE_PARAM, value);
        MonotributoFirebaseService.customEvent(category, params);
    }
}
