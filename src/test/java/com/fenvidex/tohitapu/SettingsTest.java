/*
 * Drives the radio groups of SettingsActivity and checks their effects. Each reminder switch
 * stores a flag, cancels or schedules its alarm, and disables or enables its boot receiver. The
 * support switch stores a pause day. Alarms are found in Robolectric's AlarmManager shadow by the
 * receiver class of their pending intent, and reopening the screen checks that it reads back the
 * stored choices.
 */
package com.fenvidex.tohitapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The settings screen. */
public class SettingsTest extends AppTestCase {

    final Context context = RuntimeEnvironment.getApplication();

    ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // Matches the component class of the intent saved in each alarm's PendingIntent; null
        // means no alarm targets that receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The daily repeat starts at the next o'clock of the hour, not at the moment of the switch. */
    void assertStartsAtTheNext(int hour, ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(alarm.triggerAtTime);
        // The hour, zero minutes and a window after now of at most one day together pin the
        // trigger to the next such o'clock.
        assertEquals(hour, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    int state(Class<?> receiver) {
        // Returns the enabled state the package manager holds for the receiver, which the reminder
        // switches change.
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, receiver));
    }

    @Test
    public void switchesEachReminderOffAndOnWithItsAlarmAndBootReceiver() {
        SettingsActivity activity = start(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        RadioGroup location = activity.findViewById(R.id.location_group);
        RadioGroup daily = activity.findViewById(R.id.todays_group);
        // Both reminders start switched on.
        assertEquals(R.id.yes_location, location.getCheckedRadioButtonId());
        assertEquals(R.id.yes_todays, daily.getCheckedRadioButtonId());

        // yes_location is already checked, so RadioGroup.check returns without change; only the
        // switch to no has an effect.
        location.check(R.id.yes_location);
        location.check(R.id.no_location);
        assertFalse(prefs.getBoolean("LOCATION_NOTIFICATION", true));
        assertNull(alarmFor(AlarmLocationReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AlarmBootReceiverLocation.class));
        daily.check(R.id.no_todays);
        assertFalse(prefs.getBoolean("TODAYS_NOTIFICATION", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AlarmBootReceiverDaily.class));

        // Switching daily back on schedules its noon start again without bringing back the
        // location alarm, so the two switches act on their own.
        daily.check(R.id.yes_todays);
        assertTrue(prefs.getBoolean("TODAYS_NOTIFICATION", false));
        assertStartsAtTheNext(12, alarmFor(AlarmDailyReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(AlarmBootReceiverDaily.class));
        assertNull(alarmFor(AlarmLocationReceiver.class));
        location.check(R.id.yes_location);
        // The location alarm starts at the next 20:00.
        assertStartsAtTheNext(20, alarmFor(AlarmLocationReceiver.class));
        location.check(R.id.no_location);

        // The screen shows the stored state.
        SettingsActivity again = start(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        // The location reminder was left off and the daily one on, and the new screen must show
        // exactly that.
        assertEquals(R.id.no_location, ((RadioGroup) again.findViewById(R.id.location_group)).getCheckedRadioButtonId());
        assertEquals(R.id.yes_todays, ((RadioGroup) again.findViewById(R.id.todays_group)).getCheckedRadioButtonId());
    }

    @Test
    public void pausesTheSupportReminderForThirtyDays() {
        // Whole days since the epoch in UTC, the unit of REMINDER_PAUSE.
        int today = (int) (System.currentTimeMillis() / 86400000L);
        SettingsActivity activity = start(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        RadioGroup support = activity.findViewById(R.id.support_group);
        assertEquals(R.id.no_support, support.getCheckedRadioButtonId());

        support.check(R.id.yes_support);
        // Pausing stores the day thirty days ahead.
        assertEquals(today + 30, prefs.getInt("REMINDER_PAUSE", 0));
        SettingsActivity again = start(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        assertEquals(R.id.yes_support, ((RadioGroup) again.findViewById(R.id.support_group)).getCheckedRadioButtonId());

        ((RadioGroup) again.findViewById(R.id.support_group)).check(R.id.no_support);
        // Unpausing stores yesterday, a day that no longer holds back the reminder in
        // NavigationTest's check.
        assertEquals(today - 1, prefs.getInt("REMINDER_PAUSE", 0));
    }
}
