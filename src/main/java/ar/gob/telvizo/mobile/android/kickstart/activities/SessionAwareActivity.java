/*
 * Ends the user's session once it is found expired, either when the activity resumes or when a
 * local logout action is broadcast. onCreate builds the receiver. onResume checks the shared
 * Session singleton and registers the receiver only while the session is valid, and onPause
 * unregisters it. Both paths lead to closeExpiredSession, which clears preferences and the
 * session, shows a notice and starts MainActivity.
 */
package ar.gob.telvizo.mobile.android.kickstart.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth.MainActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.MiMonotributoPreferences;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;

public abstract class SessionAwareActivity extends BaseAppCompatActivity {

    private final static String LOGOUT_BROADCAST_ACTION = "__LOGOUT_BROADCAST_ACTION__";
    /**
     * Public intent with the action the receiver filters on; sent through LocalBroadcastManager,
     * it reaches each instance registered since its last onResume.
     */
    public final static Intent LOGOUT_BROADCAST_INTENT = new Intent(LOGOUT_BROADCAST_ACTION);

    private LogoutBroadcastReceiver mLogoutReceiver;
    /**
     * Lets onPause unregister only what onResume actually registered.
     */
    private boolean mLogoutReceiverRegistered;
    /**
     * Stops closeExpiredSession from running twice before the next resume, for example when a
     * broadcast arrives after onResume already detected expiry.
     */
    private boolean exiting = false;

    public class LogoutBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rechecks the action in addition to the IntentFilter used at registration.
            if (LOGOUT_BROADCAST_ACTION.equals(intent.getAction())) {
                closeExpiredSession();
            }
        }
    }

    public SessionAwareActivity() {
        super();
    }

    /**
     * A subclass returning false turns closeExpiredSession into a no-op, so that screen stays open
     * after expiry.
     */
    public boolean exitOnExpiredSession(){
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLogoutReceiverRegistered = false;
        mLogoutReceiver = new LogoutBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        exiting = false;
        // when the activity resumes it could be because the session has expired
        Session session = Session.getInstance();
        // A missing singleton counts as an expired session.
        boolean validSession = session != null && session.hasAnActiveSession();

        if (!validSession) {
            //Session popup expired
            closeExpiredSession();

        } else {
            if (!mLogoutReceiverRegistered) {
                try {
                    // Set before registering and reset in the catch, so a failed registration is
                    // retried on the next resume.
                    mLogoutReceiverRegistered = true;
                    // Registered in-process only, so no other app can send the logout action.
                    LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver, new IntentFilter(LOGOUT_BROADCAST_ACTION));
                } catch (Exception e) {
                    mLogoutReceiverRegistered = false;
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLogoutReceiverRegistered) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if unregistering throws, so onResume registers again.
            mLogoutReceiverRegistered = false;
        }
    }

    /**
     * Clears the session data and sends the user back to the main screen.
     */
    public final void closeExpiredSession() {
        if(!exitOnExpiredSession())
            return;

        if (exiting) {
            return;
        }

        exiting = true;
        // First, clean any sensitive data
        MonotributoFirebaseService.eventsWOParameters("Session Expired");
        MiMonotributoPreferences.getInstance(this).clear();

        if (Session.getInstance() != null) {
            Session.getInstance().clear();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.tu_sesion_ha_expirado), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SessionAwareActivity.this.getApplicationContext(),
                        MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task, so Back
                // does not return to the expired screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

}
