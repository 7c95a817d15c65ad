/*
 * Reports each connectivity broadcast by posting a NetworkConnectionStatus, built from the
 * context, to the default EventBus.
 */
package alrelio.siol.receiver;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alrelio.siol.bus.NetworkConnectionStatus;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // A RuntimeException from building or posting the event is printed and swallowed, so
            // the receiver still returns normally.
            EventBus.getDefault().post(NetworkConnectionStatus.generateFromContext(context));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
