/*
 * Checks the notification switch on the configuration screen. Its state is kept when the screen is
 * opened again, and turning it on while the system blocks the app's notifications offers the app's
 * system settings. Each open() builds a new activity, the way a restart would.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    @Rule
    public SignedIn signedIn = new SignedIn();

    @Test
    public void theSwitchKeepsTheChoiceAcrossRestarts() throws Exception {
        signedIn.session();
        SwitchCompat toggle = open();
        assertTrue(toggle.isChecked());
        toggle.performClick();

        // The new activity starts unchecked, so the choice was stored outside the first activity.
        // No dialog was shown, because the system was allowing notifications at the time.
        assertFalse(open().isChecked());
        assertEquals("", AppDriver.dialog());
    }

    @Test
    public void turningItOnWhileTheSystemBlocksNotificationsOffersTheAppSettings() throws Exception {
        signedIn.session();
        NotificationManager system = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications blocked, the switch opens unchecked even though nothing was stored.
        shadowOf(system).setNotificationsEnabled(false);
        SwitchCompat toggle = open();
        assertFalse(toggle.isChecked());
        toggle.performClick();

        assertTrue(AppDriver.dialog().contains("¿Querés recibir notificaciones?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the button, so the settings intent has been started
        // before it is read.
        AppDriver.advance(0);
        Intent settings = shadowOf((Activity) toggle.getContext()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package, given as a package: URI.
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), settings.getDataString());
    }

    /**
     * The activity is built through its whole setup and is never destroyed, so the next call shows
     * only the state the first one stored.
     */
    private static SwitchCompat open() {
        Activity setup = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        return setup.findViewById(R.id.notification_switch);
    }
}
