/*
 * Drives the daily-verse screen, its daily and reading-reminder notifications and the boot
 * receivers through Robolectric against the test database, whose daily table has four rows:
 * Genesis 1:1, Ruth 1:2-4, John 1:3-4 and Ruth 2:1. Each test sets EPOCH_DAY relative to today()
 * to pick the row, then starts activities or calls receivers directly. It then follows the intents
 * they start or post, as a tap would.
 */
package com.fenvidex.tohitapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily verse, its notification, the reading reminder and both boot receivers. */
public class DailyVerseTest extends AppTestCase {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Whole days since the Unix epoch in UTC. Storing today() - n as EPOCH_DAY makes today day n +
     * 1, which shows row n + 1.
     */
    static int today() {
        return (int) (System.currentTimeMillis() / 86400000L);
    }

    DailyVerseActivity showDailyVerse(Intent intent) {
        return start(DailyVerseActivity.class, intent);
    }

    static String title(DailyVerseActivity activity) {
        return ((TextView) activity.findViewById(R.id.daily_verse_title)).getText().toString();
    }

    @Test
    public void showsTheDaysPassageSharesItAndOpensItsChapter() {
        // The second day since the first visit shows the second row of daily.
        prefs.edit().putInt("EPOCH_DAY", today() - 1).apply();
        DailyVerseActivity activity = showDailyVerse(new Intent(context, DailyVerseActivity.class));
        assertEquals("Ruth 1:2-4", title(activity));
        assertEquals("A family left Bethlehem to live in the fields of Moab.The husband died, and the widow was left with her two sons."
                        + "The sons married women of Moab and lived there ten years.",
                ((TextView) activity.findViewById(R.id.daily_verse_text)).getText().toString());

        click(activity, R.id.share_daily);
        // The share button starts a chooser, and the send intent it offers is its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ruth 1:2-4", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(true, send.getStringExtra(Intent.EXTRA_TEXT).endsWith("ten years.\n\nhttps://verses.example/tsb/dv/2/"));

        click(activity, R.id.open_chapter);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("DAILYVERSE", open.getStringExtra("INTENTID"));
        // Verses are 0-based here: startVerse 1 and endVerse 3 are verses 2 to 4 of the title.
        assertEquals(2, open.getIntExtra("chapterId", -1));
        assertEquals(1, open.getIntExtra("startVerse", -1));
        assertEquals(3, open.getIntExtra("endVerse", -1));
        // Starting the reader with those extras lands the pager on index 2, the chapterId.
        MainActivity reader = start(MainActivity.class, open);
        assertEquals(2, ((ViewPager2) reader.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void theDayCountCyclesOverTheDailyTable() {
        // Four rows: day 1 shows row 1, day 4 row 4, day 5 row 1 again.
        prefs.edit().putInt("EPOCH_DAY", today()).apply();
        assertEquals("Genesis 1:1", title(showDailyVerse(new Intent(context, DailyVerseActivity.class))));
        prefs.edit().putInt("EPOCH_DAY", today() - 3).apply();
        assertEquals("Ruth 2:1", title(showDailyVerse(new Intent(context, DailyVerseActivity.class))));
        prefs.edit().putInt("EPOCH_DAY", today() - 4).apply();
        assertEquals("Genesis 1:1", title(showDailyVerse(new Intent(context, DailyVerseActivity.class))));
    }

    @Test
    public void showsThePassageOfAVerseIdOrOfTheDailyverseAction() {
        prefs.edit().putInt("EPOCH_DAY", today()).apply();
        // A verseId extra picks row 3 regardless of the day count, which alone would give row 1.
        DailyVerseActivity activity = showDailyVerse(new Intent(context, DailyVerseActivity.class).putExtra("verseId", 3));
        assertEquals("John 1:3-4", title(activity));

        // The dailyverse action makes MainActivity start DailyVerseActivity with VERSE_ID 4, and
        // the title that screen shows, Ruth 2:1, is row 4.
        MainActivity reader = start(MainActivity.class,
                new Intent(context, MainActivity.class).setAction("dailyverse").putExtra("VERSE_ID", 4));
        Intent shown = shadowOf(reader).getNextStartedActivity();
        assertEquals(DailyVerseActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Ruth 2:1", title(showDailyVerse(shown)));
    }

    Notification onlyNotification() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Fails unless exactly one notification was posted, so a stray second post is caught.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void dailyNotificationPostsTheDaysPassageAndOpensIt() {
        // today() - 2 makes today day 3, so the notification carries row 3, John 1:3-4.
        prefs.edit().putInt("EPOCH_DAY", today() - 2).apply();
        new AlarmDailyReceiver().onReceive(context, new Intent(context, AlarmDailyReceiver.class));
        Notification notification = onlyNotification();
        assertEquals("daily_notification", notification.getChannelId());
        assertEquals("John 1:3-4", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("In him was life, and that life was a light for people.No darkness could put that light out, and it goes on shining.",
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Share", notification.actions[0].title);

        // The tap goes through MainActivity with action dailyverse, which then starts the
        // daily-verse screen for the same row.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("dailyverse", tap.getAction());
        MainActivity reader = start(MainActivity.class, tap);
        assertEquals("John 1:3-4", title(showDailyVerse(shadowOf(reader).getNextStartedActivity())));
    }

    @Test
    public void readingReminderOpensTheLastHistoryEntryWithItsVerseFaded() {
        // Frames are paused so the fade is still in progress when the backgrounds are checked.
        framesOnTheTestsClock();
        db.open();
        // Pager index 3 with verse index 2 as both start and end; the reminder's tap must reopen
        // exactly that place.
        db.setHistory(3, 2, 2, "1700000000000");
        db.close();
        prefs.edit().putInt("CURRENT_POSITION", 3).apply();

        new AlarmLocationReceiver().onReceive(context, new Intent(context, AlarmLocationReceiver.class));
        Notification notification = onlyNotification();
        assertEquals("location_notification", notification.getChannelId());
        assertEquals("Continue reading", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pick up where you left off.", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("location", tap.getAction());
        MainActivity reader = start(MainActivity.class, tap);
        // 0.8 s of frames is past the 0.3 s delay and within the 1.2 s fade. So the faded verse
        // (tag 3 * 1000 + 2) has a background and its neighbour at index 1 has none.
        fadeUnderWay();
        assertEquals(3, ((ViewPager2) reader.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(verse(reader, 3, 2).getBackground());
        assertNull(verse(reader, 3, 1).getBackground());
    }

    ShadowAlarmManager.ScheduledAlarm afterBoot(android.content.BroadcastReceiver receiver) {
        // The same boot intent goes to each receiver, and the returned alarm is null when the
        // receiver scheduled none.
        receiver.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    @Test
    public void afterABootEachReminderIsSetAgainOnlyWhenItIsOn() {
        // Neither preference is set here, so both receivers take their default of on.
        ShadowAlarmManager.ScheduledAlarm daily = afterBoot(new AlarmBootReceiverDaily());
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        assertEquals(AlarmDailyReceiver.class.getName(),
                shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm location = afterBoot(new AlarmBootReceiverLocation());
        assertEquals(AlarmLocationReceiver.class.getName(),
                shadowOf(location.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void afterABootNoReminderIsSetWhenItIsOff() {
        // With both preferences off, neither receiver schedules anything.
        prefs.edit().putBoolean("TODAYS_NOTIFICATION", false).putBoolean("LOCATION_NOTIFICATION", false).apply();
        assertNull(afterBoot(new AlarmBootReceiverDaily()));
        assertNull(afterBoot(new AlarmBootReceiverLocation()));
    }
}
