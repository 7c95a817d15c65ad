/*
 * Turns an alarm broadcast into a reminder notification. It reads the title, minutes and type
 * extras, picks one of two message texts and passes them to ReminderUtils.showNotification,
 * holding a partial wake lock meanwhile.
 */
package alrelio.siol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import alrelio.siol.util.ReminderUtils;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running until release() below, so the notification is
        // posted before the device can sleep again.
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lock12345");


				//Acquire the lock
        wl.acquire();

        String title = intent.getStringExtra("title");
        int minutes = intent.getIntExtra("minutes", 0);
        String type = intent.getStringExtra("type");
        String text =  "Oddaja se pri\u010dne \u010dez "+minutes+" minut" ;
        // Only a type of exactly "vod" selects the second text; a missing type keeps the default.
        // A missing minutes extra reads as 0.
        if(type != null && type.equals("vod")) {
            text = "Nakup pote\u010de \u010dez "+minutes+" minut";
        }

        ReminderUtils.showNotification(title, text);

        //Release the lock
        wl.release();
    }
}
