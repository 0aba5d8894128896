/*
 * Re-arms, once boot completes, the daily repeating alarm whose broadcast goes to
 * AlarmLocationReceiver, unless the LOCATION_NOTIFICATION preference is off. That preference
 * defaults to on, so a user who never touched it still gets the alarm.
 */
package com.fenvidex.tohitapu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class AlarmBootReceiverLocation extends BroadcastReceiver {

    SharedPreferences sharedPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {

        //only running if boot completed, post reboot alarms need to be reinitialised

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            //seeing if notification preference is checked
            if(sharedPrefs.getBoolean("LOCATION_NOTIFICATION", true)) {
                setLocationAlarm(context);
            }

        }
    }

    //schedules the continue reading broadcast around 20h every day
    private void setLocationAlarm(Context context) {
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Request code 1 is part of the PendingIntent's identity, so scheduling again with the
        // same code and intent replaces the earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, new Intent(context, AlarmLocationReceiver.class), 0);

        final Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 20);
        // The calendar goes through the helper that the daily receiver also uses, before its time
        // is read for the alarm.
        AlarmBootReceiverDaily.startAtTheNextHourOf(cal);
        // RTC does not wake a sleeping device, and the inexact repeat lets the system shift each
        // daily delivery.
        mgr.setInexactRepeating(AlarmManager.RTC,  cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

    }
}
