/*
 * Shows reminder notifications and schedules them as AlarmManager broadcasts for bookmarked
 * programme and borrowed video items. scheduleReminders reads the lead times chosen in
 * preferences, cancels alarms for deleted items, and sets new alarms for created items. Start
 * times come from programme data for "epg" items, and from the end of the borrow period for "vod"
 * items. Each alarm's PendingIntent uses the item id as request code, so cancel and set refer to
 * the same alarm. Alarms go to AlarmManagerBroadcastReceiver, which receives the title, the
 * minutes and the type as extras.
 */
package alrelio.siol.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.activity.SplashActivity_;
import alrelio.siol.dto.BorrowedContentArrayDto;
import alrelio.siol.dto.BorrowedContentDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.receiver.AlarmManagerBroadcastReceiver;

import org.joda.time.DateTime;

public class ReminderUtils {

    public static void showNotification(String title, String message) {

        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            Intent launchIntent = new Intent(AnalyticsTracker.getAppContext(), SplashActivity_.class);
            launchIntent.putExtra("startTab", "Moj izbor");

            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            int notificationId = randomNotificationId();

            // The notification's id is the request code, so each notification keeps its own
            // pending intent.
            PendingIntent launchIntentPendingIntent =
                    PendingIntent.getActivity(AnalyticsTracker.getAppContext(), notificationId, launchIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);

            // Big text style lets the full message be read when the notification is expanded.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(AnalyticsTracker.getAppContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setWhen(0L)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setStyle(style)
                            .setContentIntent(launchIntentPendingIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLargeIcon(BitmapFactory.decodeResource(AnalyticsTracker.getAppContext().getResources(), R.mipmap.ic_launcher))
                            .setContentText(message)
                            .setTicker(message);

            Notification notification = builder.build();
            NotificationManager notificationManager =
                    (NotificationManager) AnalyticsTracker.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }
    }

    public static void scheduleReminders(EpgResponseArrayDto deletedEvents, EpgResponseArrayDto createdEvents, BorrowedContentArrayDto borrowedList){

        AlarmManager am = (AlarmManager) AnalyticsTracker.getAppContext().getSystemService(Context.ALARM_SERVICE);

        AppPreferences prefs = new AppPreferences(AnalyticsTracker.getAppContext());

        // The preference holds an index into a resource array of minute values; an index past the
        // end falls back to 0 minutes, so the reminder fires at the event time.
        int[] allTvs=AnalyticsTracker.getAppContext().getResources().getIntArray(R.array.tv_reminder_values);
        int index = prefs.getSelectedTvReminder().getOr(0);
        int selTvItem = allTvs.length > index ? allTvs[index] : 0;

        int[] allVods=AnalyticsTracker.getAppContext().getResources().getIntArray(R.array.vod_reminder_values);
        index = prefs.getSelectedVodReminder().getOr(0);
        int selVodItem = allVods.length > index ? allVods[index] : 0;

        //delete old reminders
        int count=deletedEvents.size();
        for(int i=0; i<count; i++) {
            EpgDto deletedEpg = deletedEvents.get(i);
            Intent deleteIntent = new Intent(AnalyticsTracker.getAppContext(), AlarmManagerBroadcastReceiver.class);
            // PendingIntent matching ignores extras, so an intent to the same receiver with the
            // same request code (the event id cast to int) matches the alarm made in setReminder,
            // and cancel removes it.
            PendingIntent cancelIntent=PendingIntent.getBroadcast(AnalyticsTracker.getAppContext(), (int)deletedEpg.getId(), deleteIntent, 0);
            am.cancel(cancelIntent);
        }

        //set new reminders
        long now= DateTime.now().getMillis();
        count=createdEvents.size();

        for(int i=0; i<count; i++){
            EpgDto createdEpg=createdEvents.get(i);
            // An "epg" item with a start time is reminded selTvItem minutes before it starts: with
            // 15 minutes and a start at 20:00 the alarm is set for 19:45, and it is skipped if
            // that time has passed.
            if(createdEpg.getType().equals("epg") && createdEpg.getData().getStart()!=null) {
                DateTime tvStartTime = new DateTime((createdEpg.getData().getStart()*1000));
                DateTime scheduledTvDate = tvStartTime.minusMinutes(selTvItem);
                if (scheduledTvDate.getMillis() > now) {
                    setReminder(am, createdEpg, selTvItem, scheduledTvDate);
                }
            }
            else if(createdEpg.getType().equals("vod")) {
                // A "vod" item is reminded before its borrow period ends. When the item is not in
                // borrowedList, validTo is 0, which lies in the past, so no alarm is set.
                long validToStamp = getValidToMillis(createdEpg.getId(), borrowedList);
                DateTime vodStartTime = new DateTime(validToStamp);
                DateTime scheduledVodDate = vodStartTime.minusMinutes(selVodItem);
                if (scheduledVodDate.getMillis() > now) {
                    setReminder(am, createdEpg, selVodItem, scheduledVodDate);
                }
            }
        }
    }

    private static void setReminder(AlarmManager am, EpgDto epg, int value, DateTime date){
        Log.d("PENDING", "reminder with id:"+(int)epg.getId()+" set at:"+date.toString());
        Intent intent = new Intent(AnalyticsTracker.getAppContext(), AlarmManagerBroadcastReceiver.class);
        intent.putExtra("title", epg.getData().getTitle());
        intent.putExtra("minutes", value);
        intent.putExtra("type", epg.getType());
        // Setting an alarm with a PendingIntent that matches an earlier one replaces that earlier
        // alarm, so each item id keeps at most one pending reminder.
        PendingIntent notifyIntent=PendingIntent.getBroadcast(AnalyticsTracker.getAppContext(), (int)epg.getId(), intent, 0);
        am.set(AlarmManager.RTC_WAKEUP, date.getMillis(), notifyIntent);
    }

    /**
     * Returns the first matching item's valid_to converted from seconds to milliseconds, or 0 when
     * no id matches.
     */
    public static long getValidToMillis(long epgContentId, BorrowedContentArrayDto borrowedList){
        long validToMillis=0;
        for(BorrowedContentDto content:borrowedList){
            long cId=content.getId();
            if(cId==epgContentId){
                validToMillis= content.getValid_to()*1000;
                break;
            }
        }
        return validToMillis;
    }

    public static int randomNotificationId(){
        int min=1000;
        int max=9999;
        Random r= new Random();
        // nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998. Ids can repeat, and a
        // repeated id replaces the earlier notification.
        return r.nextInt(max-min)+min;
    }
}
