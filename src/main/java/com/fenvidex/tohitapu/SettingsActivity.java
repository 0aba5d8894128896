/*
 * Shows three yes/no radio groups for location reminders, today's reminders and a support pause.
 * Each choice is restored from the default shared preferences when the screen is created and
 * written back when it changes. The two notification groups also enable or disable a boot receiver
 * component and set or cancel a repeating broadcast alarm through the private helpers, which pair
 * request code 1 with the location receiver and request code 2 with the daily receiver. The
 * support group stores a day number under REMINDER_PAUSE rather than a boolean, and the screen
 * shows it as active while today's day number is not past that number.
 */
package com.fenvidex.tohitapu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity
{

    RadioGroup support, daily, location;
    /**
     * Set to this activity in onCreate before any listener is attached, because the listeners and
     * alarm helpers build their components and intents from it.
     */
    Context context;

    SharedPreferences sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requests full screen before setContentView; if a NullPointerException is thrown here it
        // is swallowed and the screen stays non-full-screen.
        try
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (NullPointerException e){}
        setContentView(R.layout.activity_settings);
        context = this;

        location = findViewById(R.id.location_group);
        daily = findViewById(R.id.todays_group);
        support = findViewById(R.id.support_group);

        // The check() calls below run before any listener is registered, so restoring the saved
        // state writes no preferences and changes no alarms. Missing keys default to true, so both
        // notification groups start on yes on a first run.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPrefs.getBoolean("LOCATION_NOTIFICATION", true))
        {
            location.check(R.id.yes_location);
        }
        else
        {
            location.check(R.id.no_location);
        }

        if(sharedPrefs.getBoolean("TODAYS_NOTIFICATION", true))
        {
            daily.check(R.id.yes_todays);
        }
        else
        {
            daily.check(R.id.no_todays);
        }

        // Defaults to 0, which any current day number exceeds, so the support group starts on no.
        int pauseStartDate = sharedPrefs.getInt("REMINDER_PAUSE", 0);
        // Days since the epoch
        Long tsLong = System.currentTimeMillis()/1000;
        Long tsLong2 = tsLong/60;
        Long tsLong3 = tsLong2/60;
        Long tsLong4 = tsLong3/24;
        int today = (int) tsLong4.longValue();

        // The pause counts as active through the stored day itself: a stored 19030 shows yes on
        // day 19030 and no from day 19031.
        if(today > pauseStartDate)
        {
            support.check(R.id.no_support);
        }
        else
        {

            support.check(R.id.yes_support);
        }

        location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Enabling or disabling the boot receiver along with the alarm keeps boot-time
                // handling in step with the saved choice; DONT_KILL_APP leaves the running process
                // alive.
                ComponentName componentName = new ComponentName(context, AlarmBootReceiverLocation.class);
                PackageManager pm = context.getPackageManager();
                switch (checkedId)
                {
                    case R.id.yes_location:
                        sharedPrefs.edit().putBoolean("LOCATION_NOTIFICATION", true).apply();
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        setLocationAlarm();
                        break;
                    case R.id.no_location:
                        sharedPrefs.edit().putBoolean("LOCATION_NOTIFICATION", false).apply();
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        cancelLocationAlarm();
                        break;
                }
            }
        });
        daily.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                ComponentName componentName = new ComponentName(context, AlarmBootReceiverDaily.class);
                PackageManager pm = context.getPackageManager();
                switch (checkedId)
                {
                    case R.id.yes_todays:
                        sharedPrefs.edit().putBoolean("TODAYS_NOTIFICATION", true).apply();
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        setDailyAlarm();
                        break;
                    case R.id.no_todays:
                        sharedPrefs.edit().putBoolean("TODAYS_NOTIFICATION", false).apply();
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        cancelDailyAlarm();
                        break;
                }
            }
        });
        support.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Recomputed on each change, so the stored day reflects when the choice was made
                // rather than when the screen opened.
                Long tsLong = System.currentTimeMillis()/1000;
                Long tsLong2 = tsLong/60;
                Long tsLong3 = tsLong2/60;
                Long tsLong4 = tsLong3/24;
                int today = (int) tsLong4.longValue();
                switch (checkedId)
                {
                    case R.id.yes_support:
                        // Example: choosing yes on day 19000 stores 19030, so onCreate shows yes
                        // up to and including day 19030.
                        today = today+30;
                        sharedPrefs.edit().putInt("REMINDER_PAUSE", today).apply();
                        break;
                    case R.id.no_support:
                        // Storing yesterday makes today > stored true at once, so reopening the
                        // screen shows no.
                        today--;
                        sharedPrefs.edit().putInt("REMINDER_PAUSE", today).apply();
                        break;
                }
            }
        });
    }

    private void setLocationAlarm()
    {
        // Our AlarmManager so we can set the daily alarm
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmLocationReceiver.class);
        // The alarm first fires at the next 20:00, then about once a day. RTC does not wake the
        // device, so delivery can wait until it is awake.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
        // set() changes only the hour; the minutes and seconds stay those of the current time when
        // the calendar is handed on.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        AlarmBootReceiverDaily.startAtTheNextHourOf(calendar);

        // With setInexactRepeating(), you have to use one of the AlarmManager interval
        // constants--in this case, AlarmManager.INTERVAL_DAY.
        alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }
    private void setDailyAlarm()
    {
        // Our AlarmManager so we can set the daily alarm
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmDailyReceiver.class);
        // Request code 2 keeps this PendingIntent distinct from the location one, which uses code
        // 1; cancelDailyAlarm must use the same code and receiver to match it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        AlarmBootReceiverDaily.startAtTheNextHourOf(calendar);

        // With setInexactRepeating(), you have to use one of the AlarmManager interval
        // constants--in this case, AlarmManager.INTERVAL_DAY.
        alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }


    private void cancelLocationAlarm()
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmLocationReceiver.class);
        // Built with the same receiver and request code 1 as setLocationAlarm, so AlarmManager
        // treats it as the same PendingIntent and cancel removes that repeating alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, intent, 0);

        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }
    }
    private void cancelDailyAlarm()
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmDailyReceiver.class);
        // Uses request code 2 and AlarmDailyReceiver, the same pair as in setDailyAlarm, so the
        // daily alarm is the one cancelled.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2, intent, 0);

        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }
    }
}
