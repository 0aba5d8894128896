/*
 * Exercises the four saved-passage lists. Each test seeds the database directly, opens the screen
 * with an explicit intent, taps row buttons, then checks both the visible rows and what is left in
 * the database. Row helpers read laid-out children of R.id.list, so row numbers match adapter
 * positions only while the list sits at its top. Chapter and verse arguments are zero-based
 * indexes shown one higher: setFavorite(0, 1, 3, ...) appears as "Genesis 1:2-4". Started
 * activities are taken from Robolectric's queue, so each check consumes the intent it reads.
 */
package com.fenvidex.tohitapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The favourites, notes, bookmarks and history screens. */
public class ListsTest extends AppTestCase {

    <T extends Activity> T show(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    static String rowText(Activity activity, int row, int id) {
        return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view with the given id inside the row, then idles so that work queued by the
     * click has run before the caller looks at the rows.
     */
    static void clickInRow(Activity activity, int row, int id) {
        list(activity).getChildAt(row).findViewById(id).performClick();
        idle();
    }

    /**
     * Takes the next started activity and checks that it targets MainActivity with the given
     * source tag and verse range. The default of -1 makes a missing extra fail instead of matching
     * a zero. The intent is returned so that callers can check further extras.
     */
    static Intent opened(Activity activity, String intentId, int chapterId, int start, int end) {
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(intentId, open.getStringExtra("INTENTID"));
        assertEquals(chapterId, open.getIntExtra("chapterId", -1));
        assertEquals(start, open.getIntExtra("startVerse", -1));
        assertEquals(end, open.getIntExtra("endVerse", -1));
        return open;
    }

    /**
     * Share buttons start a chooser, and the real send intent sits inside it under EXTRA_INTENT.
     */
    static Intent shared(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void favouritesListShareOpenDeleteAndDeleteAll() {
        db.open();
        db.setFavorite(0, 1, 3, "1700000001000");
        db.setFavorite(4, 2, 2, "1700000002000");
        db.close();
        FavoriteActivity activity = show(FavoriteActivity.class);
        // The favourite added second, with the larger last argument, comes first as row 0.
        assertEquals(2, list(activity).getCount());
        assertEquals("John 1:3", rowText(activity, 0, R.id.favorite_title));
        assertEquals("3 In him was life, and that life was a light for people. ", rowText(activity, 0, R.id.favorite_verse));
        assertEquals("Genesis 1:2-4", rowText(activity, 1, R.id.favorite_title));

        clickInRow(activity, 0, R.id.share_favorite);
        Intent send = shared(activity);
        assertEquals("John 1:3", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title, a blank line, the numbered verse, a blank line, and a link whose
        // path gives book 3, chapter 1 and verses 3 to 3 for John 1:3.
        assertEquals("John 1:3\n\n3 In him was life, and that life was a light for people. \n\nhttps://bible-site.example/tsb/3/1/3/3/",
                send.getStringExtra(Intent.EXTRA_TEXT));
        clickInRow(activity, 1, R.id.open_chapter);
        // Row 1 is the Genesis favourite, so its open button sends the stored indexes: chapter 0,
        // verses 1 to 3.
        opened(activity, "FAVORITE", 0, 1, 3);

        // Deleting row 0 removes the John favourite from both the list and the database, as the
        // next checks show.
        clickInRow(activity, 0, R.id.delete_favorite);
        assertEquals(1, list(activity).getCount());
        assertEquals("Genesis 1:2-4", rowText(activity, 0, R.id.favorite_title));
        db.open();
        assertEquals(1, db.getFavorites().size());
        // Delete all empties the list and the table in one step.
        activity.findViewById(R.id.delete_all).performClick();
        assertEquals(0, list(activity).getCount());
        db.open();
        assertEquals(0, db.getFavorites().size());
    }

    @Test
    public void notesListEditShareOpenDeleteAndDeleteAll() {
        db.open();
        db.setNote(2, 0, 1, "1700000001000", "Bread for the road");
        db.setNote(5, 3, 3, "1700000002000", "Water to wine");
        db.close();
        NoteActivity activity = show(NoteActivity.class);
        assertEquals("John 2:4", rowText(activity, 0, R.id.note_title));
        assertEquals("Water to wine", rowText(activity, 0, R.id.note_note));
        assertEquals("Ruth 1:1-2", rowText(activity, 1, R.id.note_title));

        clickInRow(activity, 0, R.id.share_note);
        Intent send = shared(activity);
        // The subject is prefixed with "My notes for". Only the end of the text is fixed here: the
        // note and its link follow a "Notes:" heading.
        assertEquals("My notes for John 2:4", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Notes: \n\nWater to wine\n\nhttps://bible-site.example/tsb/3/2/4/4/"));
        clickInRow(activity, 1, R.id.open_chapter_text);
        // Opening a note passes the note text along with its chapter and verse range.
        assertEquals("Bread for the road", opened(activity, "NOTE", 2, 0, 1).getStringExtra("note"));

        clickInRow(activity, 0, R.id.edit_note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.editNote);
        Button ok = dialog.findViewById(R.id.dialogOKbutton);
        assertEquals("Water to wine", text.getText().toString());
        text.setText("ab");
        // Two characters keep OK disabled, the same three-character minimum as the reader's note
        // dialog.
        assertFalse(ok.isEnabled());
        text.setText("The best wine came last");
        ok.performClick();
        idle();
        // The row and the stored note both show the new text, and the later count of 1 after one
        // delete shows that the edit replaced the note rather than adding one.
        assertEquals("The best wine came last", rowText(activity, 0, R.id.note_note));
        db.open();
        assertEquals("The best wine came last", db.getNotes().get(0).getNote());
        db.close();

        // Row 1 is Ruth 1:1-2, and deleting it leaves the edited John note.
        clickInRow(activity, 1, R.id.delete_note);
        assertEquals(1, list(activity).getCount());
        activity.findViewById(R.id.delete_all).performClick();
        assertEquals(0, list(activity).getCount());
        db.open();
        assertEquals(0, db.getNotes().size());
    }

    /** Bookmarks and history share their rows: newest first, open on a tap, delete one, delete all. */
    void historyShapedList(Activity activity, String intentId) {
        // Both callers seed chapter 1 verse 0 and then chapter 3 verse 4, so the later entry, Ruth
        // 2:5, is row 0 and Genesis 2:1 is row 1.
        assertEquals(2, list(activity).getCount());
        assertEquals("Ruth 2:5", rowText(activity, 0, R.id.history_title));
        assertEquals("Genesis 2:1", rowText(activity, 1, R.id.history_title));

        ListView list = list(activity);
        // These rows open through the list's item click rather than a button. A single verse opens
        // with start and end both 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        opened(activity, intentId, 1, 0, 0);

        // Deleting the newer row leaves the Genesis entry, which the callers then find as chapter
        // 1 in the database.
        clickInRow(activity, 0, R.id.delete_history);
        assertEquals(1, list.getCount());
        assertEquals("Genesis 2:1", rowText(activity, 0, R.id.history_title));
    }

    @Test
    public void bookmarksListOpenDeleteAndDeleteAll() {
        db.open();
        db.setBookmark(1, 0, 0, "1700000001000");
        db.setBookmark(3, 4, 4, "1700000002000");
        db.close();
        BookmarkActivity activity = show(BookmarkActivity.class);
        historyShapedList(activity, "BOOKMARK");
        db.open();
        assertEquals(1, db.getBookmarks().size());
        // The surviving entry is chapter 1, Genesis 2, the older of the two.
        assertEquals(1, db.getBookmarks().get(0).getChapter());
        activity.findViewById(R.id.delete_all).performClick();
        assertEquals(0, list(activity).getCount());
        db.open();
        assertEquals(0, db.getBookmarks().size());
    }

    @Test
    public void historyListOpenDeleteAndDeleteAll() {
        db.open();
        db.setHistory(1, 0, 0, "1700000001000");
        db.setHistory(3, 4, 4, "1700000002000");
        db.close();
        HistoryActivity activity = show(HistoryActivity.class);
        historyShapedList(activity, "HISTORY");
        db.open();
        assertEquals(1, db.getHistory().size());
        assertEquals(1, db.getHistory().get(0).getChapter());
        activity.findViewById(R.id.delete_all).performClick();
        assertEquals(0, list(activity).getCount());
        db.open();
        assertEquals(0, db.getHistory().size());
    }
}
