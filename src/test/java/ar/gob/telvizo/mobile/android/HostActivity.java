package ar.gob.telvizo.mobile.android;

import android.app.Activity;

import org.robolectric.Robolectric;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.kickstart.activities.BaseAppCompatActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plain screen of the app's kind from which a test opens what the homes' drawers open, with the
 * same calls (the homes' own layouts are not part of these tests). It starts after the app's start
 * (the splash and its remote configuration), in place of the home the splash opens.
 */
public class HostActivity extends BaseAppCompatActivity {

    public static HostActivity start() throws Exception {
        Activity splash = AppDriver.launch().get();
        AppDriver.await(() -> MonotributoApplication.getInstance().getRequestQueue() != null);
        // The splash hands over to the home, which this screen stands in for.
        AppDriver.advance(1500);
        while (shadowOf(splash).getNextStartedActivity() != null) {
        }
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Override
    public void onConnectionStatusChanged(boolean connected) {
    }

    @Override
    public String screenName() {
        return "host";
    }
}
