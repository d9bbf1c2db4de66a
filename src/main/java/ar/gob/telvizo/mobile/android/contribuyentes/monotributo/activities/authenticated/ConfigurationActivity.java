/*
 * Shows one switch that stores whether the user wants notifications and keeps it consistent with
 * the system setting for the app. Each onResume detaches the listener, sets both the switch and
 * the saved preference to the system setting ANDed with the saved preference, then attaches the
 * listener again. Turning the switch on while system notifications are off saves the choice and
 * offers to open the app's system settings page.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.MiMonotributoPreferences;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;

public class ConfigurationActivity extends SessionAwareActivity {

    private NotificationManagerCompat mNotificationManager;
    private SwitchCompat mNotificationSwitch;
    private MiMonotributoPreferences mPreferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuration);

        mNotificationManager = NotificationManagerCompat.from(this);

        mNotificationSwitch = findViewById(R.id.notification_switch);

        mPreferences = MiMonotributoPreferences.getInstance(this);
    }

    /**
     * The preference is saved before the dialog, so it stays on even if the user taps no; the next
     * onResume turns both switch and preference back off while the system setting is still
     * disabled.
     */
    private void initNotificacionSwitch() {
        mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                setNotificationState(checked);

                if(checked && !mNotificationManager.areNotificationsEnabled()){
                    new AlertDialog.Builder(ConfigurationActivity.this)
                            .setTitle(R.string.notificaciones)
                            .setMessage(R.string.desea_recibir_notificaciones)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Opens the system details page for this package, where the
                                    // user can allow notifications.
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // do nothing
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without removing the listener first, the setChecked below would fire it and could show
        // the settings dialog on every resume.
        mNotificationSwitch.setOnCheckedChangeListener(null);
        // Example: preference on but system notifications blocked gives false, so the switch shows
        // off and the write below also stores off.
        boolean state = mNotificationManager.areNotificationsEnabled() && mPreferences.notificationsEnabled();
        mNotificationSwitch.setChecked(state);
        setNotificationState(state);
        initNotificacionSwitch();
    }

    private void setNotificationState(boolean state) {
        mPreferences.setNotificationsEnabled(state);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_setup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionStatusChanged(final boolean connected) {

    }

    @Override
    public String screenName() {
        return "setup";
    }
}
