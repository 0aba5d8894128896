package com.fenvidex.tohitapu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class AlarmBootReceiverDaily extends BroadcastReceiver {

    SharedPreferences sharedPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {

        //This method is called when the BroadcastReceiver is receiving an Intent broadcast.
        //only running if boot completed, post reboot alarms need to be reinitialised

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            //seeing if notification preference is checked
            if(sharedPrefs.getBoolean("TODAYS_NOTIFICATION", true)) {
                setDailyAlarm(context);
            }

        }
    }

    //schedules the daily verse broadcast around noon every day
    private void setDailyAlarm(Context context) {
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 2, new Intent(context, AlarmDailyReceiver.class), 0);

        final Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 12);
        startAtTheNextHourOf(cal);
        mgr.setInexactRepeating(AlarmManager.RTC,  cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

    }

    //every reminder alarm starts at its hour's first second, today or, once that is past, tomorrow
    static void startAtTheNextHourOf(Calendar cal) {
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
