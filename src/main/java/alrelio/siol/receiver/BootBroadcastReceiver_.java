/*
 * Boot receiver that creates AppPreferences from the context before delegating to
 * BaseBootReceiver.onReceive, which depends on settings being set.
 */
package alrelio.siol.receiver;

import android.content.Context;
import android.content.Intent;

import alrelio.siol.network.AppPreferences;

public final class BootBroadcastReceiver_ extends BaseBootReceiver {

    private void init_(Context context) {
    	settings = new AppPreferences(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }
}
