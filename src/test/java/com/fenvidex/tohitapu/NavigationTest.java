/*
 * Drives MainActivity from outside: view links, jumps from the list screens, the navigation
 * drawer, the support reminder counted over visits, and the setup done on first start. Page
 * numbers are ViewPager2 positions, one per chapter; in this data pages 0 to 5 are Genesis 1 and
 * 2, Ruth 1 and 2, and John 1 and 2. Link paths count verses from one while indexes start at zero,
 * so a link to verses 2 to 3 fades indexes 1 and 2. The reminder test starts a new reader for each
 * visit and relies on preferences persisting between those starts.
 */
package com.fenvidex.tohitapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Spinner;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Reaching a passage in the reader, the drawer, the support reminder and the first visit. */
public class NavigationTest extends AppTestCase {

    /**
     * Sends a VIEW intent for the link, limited to this app's package, straight to MainActivity,
     * as if the system had routed the link there.
     */
    static MainActivity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(MainActivity.class, view);
    }

    static int page(MainActivity activity) {
        return ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void linkToAVerseRangeOpensItsChapterAndFadesTheRange() {
        framesOnTheTestsClock();
        MainActivity activity = openLink("https://scripture-share.example/tsb/2/1/2/3");
        // Book 2, chapter 1 is Ruth 1 on page 2, and verses 2 to 3 become indexes 1 to 2.
        assertEquals(2, page(activity));
        assertFaded(activity, 2, 1, 2);
        assertFalse(prefs.contains("FADE_VERSES_2"));
        // The intent is used once.
        assertNull(activity.getIntent().getData());
    }

    @Test
    public void linksToTheVersionABookAChapterAboutAndADailyVerse() {
        // A bare version link stays on page 0, and a book alone opens its first chapter. Book 3,
        // chapter 2 lands on page 5, which is John 2.
        assertEquals(0, page(openLink("https://scripture-share.example/tsb")));
        assertEquals(2, page(openLink("https://bible-site.example/tsb/2")));
        assertEquals(5, page(openLink("https://bible-site.example/tsb/3/2")));

        MainActivity about = openLink("https://scripture-share.example/about");
        // The about link does not stay in the reader; it starts the about screen.
        assertEquals(AboutActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        MainActivity daily = openLink("https://verses.example/tsb/dv/2/");
        Intent started = shadowOf(daily).getNextStartedActivity();
        assertEquals(DailyVerseActivity.class.getName(), started.getComponent().getClassName());
        // The number after dv reaches the daily-verse screen as its verseId extra.
        assertEquals(2, started.getIntExtra("verseId", 0));
    }

    @Test
    public void linkToABookOutOfRangeOpensTheFirstChapter() {
        // A saved page of 3 shows that the bad links go to page 0, not back to the last page read.
        prefs.edit().putInt("CURRENT_POSITION", 3).apply();
        // Book 4 lies past the last of the three books and book 0 before the first; book 9 with a
        // verse range is also out of range.
        assertEquals(0, page(openLink("https://bible-site.example/tsb/4")));
        assertEquals(0, page(openLink("https://bible-site.example/tsb/0/1")));
        assertEquals(0, page(openLink("https://bible-site.example/tsb/9/1/2/2")));
    }

    /**
     * What Android does with an intent started for the reader: its launch mode hands the intent to
     * the reader that is already running, under the screen that started it.
     */
    static void handToTheReader(ActivityController<MainActivity> reader, Intent jump) {
        // Resolving the jump checks that the manifest sends it to MainActivity with singleTask,
        // the mode under which Android reuses the running instance.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(jump, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), info.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // newIntent delivers the jump to the existing activity. restart and resume then bring it
        // back from the stopped state the caller must leave it in, as returning from a list screen
        // would.
        reader.newIntent(jump).restart().resume();
        idle();
    }

    /**
     * Checks that the verses just before start and just after end have no background and that
     * every verse in between has one. This needs verses at start - 1 and end + 1: a range of 1 to
     * 2 checks indexes 0 and 3. A null INTENTID afterwards shows that the reader consumed the
     * jump's tag.
     */
    static void assertFaded(MainActivity activity, int page, int start, int end) {
        fadeUnderWay();
        assertNull(verse(activity, page, start - 1).getBackground());
        for (int index = start; index <= end; index++) {
            assertNotNull(verse(activity, page, index).getBackground());
        }
        assertNull(verse(activity, page, end + 1).getBackground());
        assertNull(activity.getIntent().getStringExtra("INTENTID"));
    }

    @Test
    public void jumpsFromOtherScreensOpenTheChapterInTheSameReaderAndFadeTheRange() {
        ActivityController<MainActivity> reader = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle();
        MainActivity activity = reader.get();
        // Marking indexes 1 and 2 of Genesis 1 and favouriting them creates the one favourite the
        // jump will open. Switching to John 1 on page 4 afterwards means the jump must really
        // change the page.
        verse(activity, 0, 1).performClick();
        verse(activity, 0, 2).performClick();
        click(activity, R.id.favorite);
        ((Spinner) activity.findViewById(R.id.bookspinner)).setSelection(2);
        idle();
        assertEquals(4, page(activity));

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        // The drawer item only starts the favourites screen. The test plays that screen itself
        // after stopping the reader, as leaving the reader for another screen would.
        Intent list = shadowOf(activity).getNextStartedActivity();
        reader.pause().stop();
        FavoriteActivity favorites = start(FavoriteActivity.class, list);
        // Row 0 is the only favourite, so its open button starts the reader with chapter 0, verses
        // 1 to 2.
        ListsTest.clickInRow(favorites, 0, R.id.open_chapter);
        framesOnTheTestsClock();
        handToTheReader(reader, shadowOf(favorites).getNextStartedActivity());
        assertEquals(0, page(activity));
        // The jump also saves the new page as the current position.
        assertEquals(0, prefs.getInt("CURRENT_POSITION", -1));
        assertFaded(activity, 0, 1, 2);

        // The other source tags take the same path with a hand-built jump to John 2, indexes 3 to
        // 4. Each tag is passed as the assertion message, so a failure names its source.
        for (String from : new String[]{"BOOKMARK", "HISTORY", "NOTE", "DAILYVERSE"}) {
            reader.pause().stop();
            handToTheReader(reader, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("INTENTID", from).putExtra("chapterId", 4).putExtra("startVerse", 3).putExtra("endVerse", 4));
            assertEquals(from, 4, page(activity));
            assertEquals(from, 4, prefs.getInt("CURRENT_POSITION", -1));
            assertFaded(activity, 4, 3, 4);
        }
    }

    @Test
    public void drawerOpensEachScreenAndBackClosesItFirst() {
        MainActivity activity = startReader();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // The menu order is fixed: the Bible entry first and daily verse sixth.
        assertEquals(R.id.nav_the_bible, navigation.getMenu().getItem(0).getItemId());
        assertEquals(R.id.nav_daily_verse, navigation.getMenu().getItem(5).getItemId());
        int[] items = {R.id.nav_daily_verse, R.id.nav_favorites, R.id.nav_notes, R.id.nav_bookmarks,
                R.id.nav_history, R.id.nav_support, R.id.nav_settings};
        Class<?>[] screens = {DailyVerseActivity.class, FavoriteActivity.class, NoteActivity.class,
                BookmarkActivity.class, HistoryActivity.class, AboutActivity.class, SettingsActivity.class};
        // The two arrays pair up by index, so each drawer item must start the screen in the same
        // slot.
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The Bible item is the reader itself, so it starts nothing.
        navigation.getMenu().performIdentifierAction(R.id.nav_the_bible, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Twenty steps of 50 ms give the closing slide one second of clock, and computeScroll
        // advances it at each step.
        for (int frame = 0; frame < 20; frame++) {
            // The drawer slides on drawn frames, which Robolectric does not draw by itself.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer; the second one finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Each call is one visit: it starts a new reader and reports whether the first activity that
     * reader started is the about screen, which is the support reminder.
     */
    static boolean remindsOfSupport() {
        MainActivity activity = startReader();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(AboutActivity.class.getName());
    }

    @Test
    public void supportReminderOnTheThirdAndEverySeventhVisitUnlessPaused() {
        // Visits one and two do not remind; the third does.
        assertFalse(remindsOfSupport());
        assertFalse(remindsOfSupport());
        assertTrue(remindsOfSupport());
        // Stored counts of 6 and 13 are each followed by a reminding visit, while 7 is not, which
        // fits a reminder every seventh visit.
        prefs.edit().putInt("VISIT_COUNT", 6).apply();
        assertTrue(remindsOfSupport());
        prefs.edit().putInt("VISIT_COUNT", 7).apply();
        assertFalse(remindsOfSupport());

        // Whole days since the epoch in UTC, the unit REMINDER_PAUSE is compared in.
        int today = (int) (System.currentTimeMillis() / 86400000L);
        prefs.edit().putInt("VISIT_COUNT", 13).putInt("REMINDER_PAUSE", today).apply();
        // A pause day equal to today still holds the reminder back; one that ended yesterday lets
        // it through.
        assertFalse(remindsOfSupport());
        prefs.edit().putInt("VISIT_COUNT", 13).putInt("REMINDER_PAUSE", today - 1).apply();
        assertTrue(remindsOfSupport());
    }

    @Test
    public void firstVisitMakesTheChannelsAlarmsAndBootReceivers() {
        Context context = RuntimeEnvironment.getApplication();
        // One start is enough to create both notification channels, schedule exactly two alarms
        // and enable both boot receivers.
        startReader();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("daily_notification"));
        assertNotNull(notifications.getNotificationChannel("location_notification"));
        assertEquals(2, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        PackageManager packages = context.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                packages.getComponentEnabledSetting(new ComponentName(context, AlarmBootReceiverDaily.class)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                packages.getComponentEnabledSetting(new ComponentName(context, AlarmBootReceiverLocation.class)));
    }
}
