/*
 * Stores incoming Firebase Cloud Messaging payloads as PushNotification rows and passes intents to
 * the base service only while the user's notification preference is on. handleIntent runs first
 * for each intent. It maps the known extras to their own fields and collects the rest into a
 * string map saved as data. It then calls the base class, which in turn calls onMessageReceived.
 * Token-refresh intents bypass both storage and the preference check.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.services;

import android.content.Intent;
import android.util.Log;

import ar.gob.telvizo.mobile.android.contribuyentes.database.MonotributoDB;
import ar.gob.telvizo.mobile.android.contribuyentes.database.dao.PushNotificationsDAO;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.StringMapConverter;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.PushNotification;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.MiMonotributoPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MonotributoFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "firebase_messaging";

    /**
     * This only defers to the base implementation; the new token is neither stored nor forwarded
     * here.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // No insert here: handleIntent has already stored this message before passing it on.
        // Only when notifications are enabled does the base class get the message and display it.
        if (MiMonotributoPreferences.getInstance(getApplicationContext()).notificationsEnabled()) {
            super.onMessageReceived(remoteMessage);
        }
    }


    @Override
    public void handleIntent(Intent intent) {

        // Intents without extras are not stored, but they still reach the preference check at the
        // end.
        if (intent.getExtras() != null) {
            // Token-refresh intents go straight to the base class and return, so they are neither
            // stored nor filtered by the notification preference.
            if (intent.getAction().equals("com.google.firebase.messaging.NEW_TOKEN")) {
                super.handleIntent(intent);
                return;
            } else {

                Map<String, String> bundleStrings = new HashMap<>();
                PushNotification pushNotification = new PushNotification();

                MonotributoDB monotributoDB = MonotributoDB.getInstance(getApplicationContext());
                PushNotificationsDAO pushNotificationsDAO = monotributoDB.pushNotificationsDAO();

                // These defaults are set before the loop because none of the handled keys fills
                // the message type or click action, and every stored row starts unread.
                pushNotification.setMessageType("");
                pushNotification.setClickAction("");
                pushNotification.setRead(false);

                for (String key : intent.getExtras().keySet()) {
                    // Bundle.getString yields null for an extra that is not a String, so such keys
                    // are stored with null values.
                    String value = intent.getExtras().getString(key);
                    switch (key) {
                        case "google.c.sender.id":
                            pushNotification.setSenderId(value);
                            break;
                        case "gcm.notification.title":
                            pushNotification.setTitle(value);
                            break;
                        case "gcm.notification.body":
                            pushNotification.setDescription(value);
                            break;
                        case "google.c.a.ts":
                            // The timestamp extra is in seconds, and multiplying gives
                            // milliseconds, e.g. "1700000000" becomes 1700000000000. A non-numeric
                            // value throws NumberFormatException.
                            pushNotification.setSentTime(Long.parseLong(value) * 1000);
                            break;
                        case "google.message_id":
                            pushNotification.setMessageId(value);
                            break;
                        default:
                            // Every key not matched above is kept unchanged in the map that is
                            // later serialized into the notification's data.
                            bundleStrings.put(key, value);
                    }
                    Log.d(TAG, "Key: " + key + " Value: " + value);
                }

                pushNotification.setData(StringMapConverter.fromStringMap(bundleStrings));
                pushNotificationsDAO.insert(pushNotification);
            }
        }

        // Stored messages reach the base class only while notifications are enabled. The base
        // class then calls onMessageReceived, which checks the preference again.
        if (MiMonotributoPreferences.getInstance(getApplicationContext()).notificationsEnabled()) {
            super.handleIntent(intent);
        }
    }


}
