/*
 * Receives broadcast intents but does nothing with them, since onReceive has an empty body.
 */
package ar.gob.telvizo.mobile.android.kickstart.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
