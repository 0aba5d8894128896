/*
 * Checks DatabaseAccess against the test database built from bible.sql: the lookups the reader
 * makes on the text tables, and the saved-row tables' order, updates, deletes and history cap. The
 * database is opened before each test on the fresh instance that AppTestCase provides.
 */
package com.fenvidex.tohitapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The database that the screens read and write. */
public class DatabaseTest extends AppTestCase {

    @Before
    public void openIt() {
        db.open();
    }

    @Test
    public void textTablesAnswerTheReadersCalls() {
        assertEquals(Arrays.asList("Genesis", "Ruth", "John"), db.getBooks(null));
        assertEquals(Arrays.asList("1", "2"), db.getChapters(3, null));
        assertEquals(6, db.getAllChapters(null).size());
        assertEquals(2, db.getAllChapters(null).get(3).getBook());
        assertEquals(6, db.getCurrentChapter(2, 1));
        // The pair is book then chapter: pager index 4 is book 3, John, chapter 1.
        assertEquals(Arrays.asList(3, 1), db.getChapterAndBook(4));
        assertEquals(Arrays.asList(2, 2), db.getChapterAndBookById(18));
        assertEquals(5, db.getChapter(1, 2).size());
        assertEquals("By chance she came to the field of a kind landowner.", db.getVerse(2, 2, 1));
        // A verse past the end of the chapter gives an empty string, not null.
        assertEquals("", db.getVerse(2, 2, 9));
        assertEquals(18, db.getVerseId(2, 2, 1));
        // Verse id 18 is Ruth 2 at index 1, so its 1-based number is "2".
        assertEquals("2", db.getStartEndVerse(18));
        assertEquals(4, db.verseCount());
        assertEquals(Arrays.asList(13, 15), db.getStartAndEnd(2));

        Verse verse = db.findVerse(18, null);
        assertEquals("2", verse.getVerseTitle());
        assertEquals("By chance she came to the field of a kind landowner.", verse.getVerseText());
        assertNull(db.findVerse(999, null));

        assertEquals(Arrays.asList("Read a little every day.", "Share what you have read."), db.getQuotes());
        db.setCurrentVerse(2);
        // A second helper on the same file reads current_quote directly, showing that
        // setCurrentVerse(2) stored quote id 2.
        try (Cursor current = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT quote_id FROM current_quote", null)) {
            current.moveToFirst();
            assertEquals(2, current.getInt(0));
        }
    }

    @Test
    public void savedRowsKeepTheirColumnsNewestFirst() {
        // With no history, getLastHistory gives an empty row at chapter 0, verse 0.
        History none = db.getLastHistory();
        assertEquals(0, none.getChapter());
        assertEquals(0, none.getStartVerse());

        db.setNote(2, 1, 3, "1700000001000", "Naomi's sons");
        // Timestamps set the order, so the note stamped ...2000 comes before the one stamped
        // ...1000.
        db.setNote(4, 0, 0, "1700000002000", "Light");
        List<Note> notes = db.getNotes();
        assertEquals("Light", notes.get(0).getNote());
        Note older = notes.get(1);
        assertEquals("Naomi's sons", older.getNote());
        assertEquals(2, db.getNoteChapterId(older.getId()));
        // Apostrophes in the note text must survive the update, and the end verse 3 must be kept.
        db.updateNote(new Note(older.getId(), older.getChapter(), older.getStartVerse(), older.getEndVerse(), older.getTimestamp(), "Ruth's 'choice'"));
        assertEquals("Ruth's 'choice'", db.getNotes().get(1).getNote());
        assertEquals(3, db.getNotes().get(1).getEndVerse());
        assertEquals(true, db.deleteNote(older.getId()));
        // deleteNote reports false once the row is gone.
        assertEquals(false, db.deleteNote(older.getId()));

        // 501 inserts go in with rising timestamps and only 500 are kept. The newest is i = 500:
        // chapter 500 % 6 = 2 and start verse 500 % 5 = 0.
        for (int i = 0; i < 501; i++) {
            db.setHistory(i % 6, i % 5, i % 5, Long.toString(1700000000000L + i));
        }
        assertEquals(500, db.getHistory().size());
        History last = db.getLastHistory();
        assertEquals(500 % 6, last.getChapter());
        assertEquals(500 % 5, last.getStartVerse());
        assertEquals(500 % 6, db.getHistoryChapterId(last.getId()));
    }
}
