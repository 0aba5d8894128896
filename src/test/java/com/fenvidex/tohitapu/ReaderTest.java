/*
 * Checks the reading screen of MainActivity: restoring the saved page, moving between chapters,
 * text size, marking verses, the share, favourite, note, bookmark and history actions built on a
 * mark, and the colour pop-up. State is mostly read back from preferences, where CURRENT_POSITION,
 * CURRENT_TEXTSIZE, COLOR_POSITION and per-page keys such as MARKED_0 and LASTVERSE_0 hold what
 * the screen shows. Saved passages are read back from the database. Verse indexes are zero-based,
 * and the shown numbers are one higher.
 */
package com.fenvidex.tohitapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The reading screen. */
public class ReaderTest extends AppTestCase {

    /**
     * This is the marking colour. marked() counts a verse as marked only when its background is a
     * plain ColorDrawable of exactly this colour.
     */
    static int yellow() {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.colorYellow);
    }

    static boolean marked(TextView verse) {
        return verse.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) verse.getBackground()).getColor() == yellow();
    }

    @Test
    public void opensAtTheSavedPageWithNumberedVersesAndParagraphs() {
        prefs.edit().putInt("CURRENT_POSITION", 2).apply();
        MainActivity activity = startReader();

        // Page 2 is Ruth 1, and both spinners must reflect it.
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Ruth", ((Spinner) activity.findViewById(R.id.bookspinner)).getSelectedItem());
        assertEquals("1", ((Spinner) activity.findViewById(R.id.chapterspinner)).getSelectedItem());
        // Ruth 1:1 starts with a pilcrow: a line break, then the number and the text.
        assertEquals("\n1 In the days of the judges a famine came upon the land.", verse(activity, 2, 0).getText().toString());
        // A verse without a pilcrow starts directly with its number.
        assertEquals("2 A family left Bethlehem to live in the fields of Moab.", verse(activity, 2, 1).getText().toString());
    }

    @Test
    public void arrowsSwipesAndSpinnersMoveBetweenChapters() {
        MainActivity activity = startReader();
        ViewPager2 pager = activity.findViewById(R.id.pager);
        Spinner books = activity.findViewById(R.id.bookspinner);
        Spinner chapters = activity.findViewById(R.id.chapterspinner);

        // One arrow step moves one chapter, updates the chapter spinner and saves the page at
        // once.
        click(activity, R.id.right);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", chapters.getSelectedItem());
        assertEquals(1, prefs.getInt("CURRENT_POSITION", -1));
        // The second left press on page 0 has no earlier chapter to go to, so the pager stays at
        // 0.
        click(activity, R.id.left);
        click(activity, R.id.left);
        assertEquals(0, pager.getCurrentItem());

        // Dragging 80 percent of the pager width to the left counts as a swipe to the next page
        // once the pager settles.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());

        // Book position 2 is John, whose first chapter is page 4; chapter position 1 within it is
        // page 5.
        books.setSelection(2);
        idle();
        assertEquals(4, pager.getCurrentItem());
        assertEquals("John", books.getSelectedItem());
        chapters.setSelection(1);
        idle();
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void textSizeStepsWithinEightToTwentyFour() {
        MainActivity activity = startReader();
        // One step up gives 17, and the verse's text size is that value in sp, multiplied by the
        // display's scaledDensity.
        click(activity, R.id.larger);
        assertEquals(17, prefs.getInt("CURRENT_TEXTSIZE", 0));
        assertEquals(17f * activity.getResources().getDisplayMetrics().scaledDensity, verse(activity, 0, 0).getTextSize(), 0.01f);

        // At 24 the larger button changes nothing, and at 8 the smaller button changes nothing.
        prefs.edit().putInt("CURRENT_TEXTSIZE", 24).apply();
        click(activity, R.id.larger);
        assertEquals(24, prefs.getInt("CURRENT_TEXTSIZE", 0));
        prefs.edit().putInt("CURRENT_TEXTSIZE", 8).apply();
        click(activity, R.id.smaller);
        assertEquals(8, prefs.getInt("CURRENT_TEXTSIZE", 0));
    }

    @Test
    public void tappingVersesMarksOneARangeExtendsAndClears() {
        MainActivity activity = startReader();
        android.widget.ImageView share = activity.findViewById(R.id.share);
        // The share icon is dimmed to 0.5 with no mark and raised to 0.9 once a verse is marked.
        assertEquals(0.5f, share.getAlpha(), 0.001f);

        // A single tap marks one verse, stored per page as start-end (here 1-1). Tapping the same
        // verse again removes the key.
        verse(activity, 0, 1).performClick();
        assertEquals("1-1", prefs.getString("MARKED_0", null));
        assertEquals(0.9f, share.getAlpha(), 0.001f);
        verse(activity, 0, 1).performClick();
        assertFalse(prefs.contains("MARKED_0"));
        assertEquals(0.5f, share.getAlpha(), 0.001f);

        // A second tap elsewhere makes a range, and the verses between the two taps are coloured
        // too.
        verse(activity, 0, 1).performClick();
        verse(activity, 0, 3).performClick();
        assertEquals("1-3", prefs.getString("MARKED_0", null));
        assertTrue(marked(verse(activity, 0, 2)));
        // A tap beyond either end moves that end: 5 moves the end, and 0 moves the start.
        verse(activity, 0, 5).performClick();
        assertEquals("1-5", prefs.getString("MARKED_0", null));
        verse(activity, 0, 0).performClick();
        assertEquals("0-5", prefs.getString("MARKED_0", null));

        // A tap inside the range clears the whole mark, not just that verse.
        verse(activity, 0, 2).performClick();
        assertFalse(prefs.contains("MARKED_0"));
        assertFalse(marked(verse(activity, 0, 2)));
        assertEquals(0.5f, share.getAlpha(), 0.001f);
    }

    @Test
    public void sharesTheMarkedVersesWithALink() {
        MainActivity activity = startReader();
        // With nothing marked, share only shows a toast and starts no activity.
        click(activity, R.id.share);
        assertEquals("Tap a verse first to mark it.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Indexes 1 and 2 on page 1 are Genesis 2:2-3.
        click(activity, R.id.right);
        verse(activity, 1, 1).performClick();
        verse(activity, 1, 2).performClick();
        click(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Genesis 2:2-3", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Verse texts are joined without their numbers or any separator. The link path gives book
        // 1, chapter 2 and verses 2 to 3.
        assertEquals("Genesis 2:2-3\n\nHe blessed that day and set it apart.A garden was planted toward the east, full of trees."
                + "\n\nhttps://scripture-share.example/tsb/1/2/2/3/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesTheMarkedVerses() {
        MainActivity activity = startReader();
        click(activity, R.id.favorite);
        assertEquals("Tap a verse first to mark it.", ShadowToast.getTextOfLatestToast());

        // Marking 1 and then 3 saves one favourite on chapter 0 with the stored range 1 to 3.
        verse(activity, 0, 1).performClick();
        verse(activity, 0, 3).performClick();
        click(activity, R.id.favorite);
        assertEquals("Added to your favourites", ShadowToast.getTextOfLatestToast());
        db.open();
        List<Favorite> favorites = db.getFavorites();
        assertEquals(1, favorites.size());
        assertEquals(0, favorites.get(0).getChapter());
        assertEquals(1, favorites.get(0).getStartVerse());
        assertEquals(3, favorites.get(0).getEndVerse());
    }

    @Test
    public void notesNeedThreeCharactersAndAreSaved() {
        MainActivity activity = startReader();
        click(activity, R.id.note);
        assertEquals("Tap a verse first to mark it.", ShadowToast.getTextOfLatestToast());

        verse(activity, 0, 4).performClick();
        click(activity, R.id.note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.editNote);
        Button ok = dialog.findViewById(R.id.dialogOKbutton);
        // OK is enabled only from three characters upward.
        text.setText("ab");
        assertFalse(ok.isEnabled());
        text.setText("abc");
        assertTrue(ok.isEnabled());
        // A string of 1300 x characters is cut to 1200, so the field caps the note length.
        text.setText(new String(new char[1300]).replace('\0', 'x'));
        assertEquals(1200, text.length());
        text.setText("Plants with seed");
        ok.performClick();
        // OK closes the dialog and saves the note for the single marked verse, with start and end
        // both 4.
        assertFalse(dialog.isShowing());

        db.open();
        List<Note> notes = db.getNotes();
        assertEquals(1, notes.size());
        assertEquals("Plants with seed", notes.get(0).getNote());
        assertEquals(4, notes.get(0).getStartVerse());
        assertEquals(4, notes.get(0).getEndVerse());
    }

    /**
     * A 320 by 300 dp screen with the largest text size makes the chapter long enough that
     * scrolling changes which verse comes first.
     */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void bookmarksTheFirstFullyVisibleVerseAfterScrolling() throws Exception {
        prefs.edit().putInt("CURRENT_TEXTSIZE", 24).apply();
        MainActivity activity = startReader();
        scrollTo(verse(activity, 0, 2));
        // After scrolling to index 2, the page's last-verse key holds it as the string "2".
        assertEquals("2", prefs.getString("LASTVERSE_0", null));

        // The bookmark takes that stored verse as its start.
        click(activity, R.id.bookmark);
        db.open();
        List<Bookmark> bookmarks = db.getBookmarks();
        assertEquals(1, bookmarks.size());
        assertEquals(0, bookmarks.get(0).getChapter());
        assertEquals(2, bookmarks.get(0).getStartVerse());
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void leavingAPageOrPausingRecordsHistoryWithoutRepeats() throws Exception {
        prefs.edit().putInt("CURRENT_TEXTSIZE", 24).apply();
        // The controller is kept so the test can pause and resume the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        scrollTo(verse(activity, 0, 2));

        // Leaving page 0, pausing on page 1, coming back and pausing again give several chances to
        // record history. Only one entry results: chapter 0 at the scrolled verse 2.
        click(activity, R.id.right);
        controller.pause().resume();
        click(activity, R.id.left);
        controller.pause();
        db.open();
        List<History> history = db.getHistory();
        assertEquals(1, history.size());
        assertEquals(0, history.get(0).getChapter());
        assertEquals(2, history.get(0).getStartVerse());
    }

    @Test
    public void colourSchemeFromThePopUpRestylesPageToolbarIconsAndSpinners() {
        MainActivity activity = startReader();
        click(activity, R.id.colors);
        ListView items = popUpList();
        // The pop-up offers five schemes, with the first one checked at the start.
        assertEquals(5, items.getCount());
        assertTrue(((MenuItem) items.getItemAtPosition(0)).isChecked());
        // A click at position 2 with a null view reaches the pop-up's item listener, which
        // restyles the screen.
        items.performItemClick(null, 2, 0);
        idle();

        assertEquals(2, prefs.getInt("COLOR_POSITION", -1));
        int dark = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        int light = ContextCompat.getColor(activity, R.color.colorPrimary);
        // Scheme 2 paints the background and toolbar dark and the verse text light.
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.main_background).getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(light, verse(activity, 0, 1).getCurrentTextColor());

        click(activity, R.id.colors);
        // Scheme 4 is sepia, and it also colours the selected text of the book spinner.
        popUpList().performItemClick(null, 4, 0);
        idle();
        assertEquals(ContextCompat.getColor(activity, R.color.colorSepia),
                ((ColorDrawable) activity.findViewById(R.id.main_background).getBackground()).getColor());
        TextView book = (TextView) ((Spinner) activity.findViewById(R.id.bookspinner)).getSelectedView();
        assertEquals(ContextCompat.getColor(activity, R.color.colorSepia), book.getCurrentTextColor());
    }

    /** The list of the pop-up window that the colours icon opened. */
    static ListView popUpList() {
        // The pop-up is taken to be the newest window, which is last in the window manager's list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popUp = windows.get(windows.size() - 1);
        return findList(popUp);
    }

    /**
     * Searches the view tree depth first and returns the first ListView found, or null when there
     * is none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
