/*
 * Wraps one SQLite connection from DatabaseOpenHelper behind a lazily created shared instance,
 * with query and update methods over the books, chapters, vpl, daily, quotes and current_quote
 * tables and the user tables favorites, bookmarks, history and notes. Callers take the instance
 * and call open, which sets the database field that every query and update method reads; calling
 * one of them before open fails on the null field. Most reads build SQL from integer ids, walk a
 * cursor into lists or model objects, and close the cursor before returning. Many reads take
 * columns by position, so those tables' column order matters.
 */
package com.fenvidex.tohitapu;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccess {
    /**
     * Creates or opens the database file; built once, with the Context of the first getInstance
     * caller.
     */
    private SQLiteOpenHelper openHelper;
    /**
     * Current connection: null until open is first called, and replaced on every later open.
     */
    private SQLiteDatabase database;
    /**
     * Shared instance created on the first getInstance call; later calls ignore their Context
     * argument.
     */
    private static DatabaseAccess instance;

    /**
     * Private constructor to avoid object creation from outside classes.
     *
     * @param context
     */
    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Return a singleton instance of DatabaseAccess.
     *
     * @param context
     * @return the instance, a new instance if it's the first call.
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * Open the database connection.
     */
    public void open() {
        // Callers such as the daily-verse listeners call this again before their lookups, which
        // reopens the database after an earlier close.
        this.database = openHelper.getWritableDatabase();
    }

    /**
     * Close the database connection.
     */
    public void close() {
        // The null check lets close run before any open without throwing; after closing, queries
        // need a fresh open.
        if (database != null) {
            this.database.close();
        }
    }

    /**
     * Read all quotes from the database.
     *
     * @return a list of quotes.
     */

    public List<String> getQuotes() {
        // Keeps only column 0 of each row. On an empty table moveToFirst leaves the cursor after
        // the last row, so the loop is skipped and the list is empty.
        List<String> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM quotes", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no vpl row has the id; otherwise it reads columns 0, 3 and 4 by position
     * as the id, title and text.
     */
    public Verse findVerse(int id, Context context) {
        String query = "Select * FROM vpl WHERE id = " + id;
        Cursor cursor = database.rawQuery(query, null);

        Verse verse = new Verse();

        if (cursor.moveToFirst()) {
            verse.setVerseId(Integer.parseInt(cursor.getString(0)));
            verse.setVerseTitle(cursor.getString(3));
            verse.setVerseText(cursor.getString(4));
        } else {
            verse = null;
        }
        cursor.close();
        return verse;
    }

    public List<String> getBooks(Context context) {
        // Book names ordered by id; an empty table yields an empty list.
        Cursor cursor = database.rawQuery("Select book, id FROM books ORDER by id ASC", null);

        List<String> list = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Expects a matching row; with no book for the id, getString on the empty cursor throws.
     */
    public String getBook(int id) {
        String query = "Select book FROM books WHERE id = " + id;
        Cursor cursor = database.rawQuery(query, null);

        String book;
        cursor.moveToFirst();
        book = cursor.getString(0);

        cursor.close();
        return book;
    }

    /**
     * One Chapter per row, parsing columns 0 to 3 from their string form as id, book, chapter
     * number and verse count. A null or non-numeric cell makes Integer.parseInt throw
     * NumberFormatException.
     */
    public List<Chapter> getAllChapters(Context context) {
        Cursor cursor = database.rawQuery("Select * FROM chapters", null);
        List<Chapter> list = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Chapter chapter = new Chapter();
            chapter.setId(Integer.parseInt(cursor.getString(0)));
            chapter.setBook(Integer.parseInt(cursor.getString(1)));
            chapter.setChapter(Integer.parseInt(cursor.getString(2)));
            chapter.setVerses(Integer.parseInt(cursor.getString(3)));
            list.add(chapter);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<String> getChapters(int id, Context context) {
        // Chapter numbers of one book as strings; GROUP BY leaves one entry per distinct chapter.
        String query = "Select chapter, id FROM vpl WHERE book_id = " + id + " GROUP by chapter ORDER BY id ASC";
        Cursor cursor = database.rawQuery(query, null);

        List<String> list = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    public List<String> getChapter(int bookId, int chapterId) {
        // Every verse text of one chapter; with no ORDER BY, the order is whatever SQLite returns.
        String query = "Select verseText FROM vpl WHERE book_id = " + bookId + " AND chapter = " + chapterId;
        Cursor cursor = database.rawQuery(query, null);

        List<String> list = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public int verseCount() {
        // Row count of daily, which DailyVerseActivity uses as the modulus for picking the day's
        // passage; the long is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(database, "daily");
    }

    public List<Integer> getStartAndEnd(int id) {
        // Returns columns 1 and 2 of the daily row, which DailyVerseActivity treats as the
        // inclusive first and last vpl ids. With no matching row, the getInt calls throw.
        String query = "Select * FROM daily WHERE id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        List<Integer> list = new ArrayList<>();
        cursor.moveToPosition(0);
        list.add(cursor.getInt(1));
        list.add(cursor.getInt(2));
        Log.i("CURSOR", cursor.getInt(2) + "");
        cursor.close();
        return list;
    }

    public int getCurrentChapter(int book, int chapter) {
        // Takes a zero-based book and chapter and adds one to each before matching; for example,
        // book 0, chapter 2 matches book_id 1, chapter 3. It throws when no chapters row matches.
        String query = "Select id FROM chapters WHERE book_id = " + (book + 1) + " AND chapter = " + (chapter + 1);
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToPosition(0);
        int chapterId = cursor.getInt(cursor.getColumnIndex("id"));
        cursor.close();
        return chapterId;
    }

    public void setCurrentVerse(int id) {
        // With no WHERE clause, every current_quote row gets the new id.
        String query = "UPDATE current_quote SET quote_id = " + id;
        database.execSQL(query);
    }

    public void setFavorite(final int chapter, final int startVerse, final int endVerse, final String timestamp) {
        // The three integers go in unquoted and the timestamp goes in as a single-quoted literal.
        // setBookmark and setHistory below build the same statement for their tables.
        String query = "INSERT INTO favorites (chapter, startVerse, endVerse, timestamp) VALUES (" + chapter + ", " + startVerse + ", " + endVerse + ", " + "'" + timestamp + "')" ;
        database.execSQL(query);
    }

    public void setBookmark(final int chapter, final int startVerse, final int endVerse, final String timestamp) {
        String query = "INSERT INTO bookmarks (chapter, startVerse, endVerse, timestamp) VALUES (" + chapter + ", " + startVerse + ", " + endVerse + ", " + "'" + timestamp + "')" ;
        database.execSQL(query);
    }

    public void setHistory(final int chapter, final int startVerse, final int endVerse, final String timestamp) {
        String query = "INSERT INTO history (chapter, startVerse, endVerse, timestamp) VALUES (" + chapter + ", " + startVerse + ", " + endVerse + ", " + "'" + timestamp + "')" ;
        database.execSQL(query);
    }

    public void setNote(final int chapter, final int startVerse, final int endVerse, final String timestamp, final String note) {

        // Single quotes inside the note are doubled so the text stays one SQL string literal; for
        // example, it's becomes it''s.
        String query = "INSERT INTO notes (chapter, startVerse, endVerse, timestamp, note) VALUES (" + chapter + ", " + startVerse + ", " + endVerse + ", " + "'" + timestamp + "'" + ", " + "'" + note.replaceAll("'", "''") + "')" ;
        database.execSQL(query);
    }

    /**
     * Rewrites chapter, verses, timestamp and text of the row whose id is note.getId(); the two
     * placeholders are filled in array order.
     */
    public void updateNote(Note note) {
        // Timestamp and note text are bound as arguments so quotes in the note cannot break the statement.
        String query = "UPDATE notes SET chapter = " + note.getChapter() + ", startVerse = " + note.getStartVerse() + ", endVerse = " + note.getEndVerse() + ", timestamp = ?, note = ? WHERE id = " + note.getId();
        database.execSQL(query, new Object[]{note.getTimestamp(), note.getNote()});
    }

    public int getFavoriteChapterId(int id) {
        // The stored chapter value of one favorite, read by column name; it throws when no
        // favorite has the id. The bookmark, history and note versions below follow the same
        // steps.
        String query = "Select chapter FROM favorites WHERE id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToPosition(0);
        int chapterId = cursor.getInt(cursor.getColumnIndex("chapter"));
        cursor.close();
        return chapterId;
    }

    public int getBookmarkChapterId(int id) {
        String query = "Select chapter FROM bookmarks WHERE id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToPosition(0);
        int chapterId = cursor.getInt(cursor.getColumnIndex("chapter"));
        cursor.close();
        return chapterId;
    }

    public int getHistoryChapterId(int id) {
        String query = "Select chapter FROM history WHERE id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToPosition(0);
        int chapterId = cursor.getInt(cursor.getColumnIndex("chapter"));
        cursor.close();
        return chapterId;
    }

    public int getNoteChapterId(int id) {
        String query = "Select chapter FROM notes WHERE id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToPosition(0);
        int chapterId = cursor.getInt(cursor.getColumnIndex("chapter"));
        cursor.close();
        return chapterId;
    }

    public List<Favorite> getFavorites() {
        // Newest first by timestamp text. Columns are read by position: four ints, then the
        // timestamp string, passed in that order to Favorite.
        Cursor cursor = database.rawQuery("Select * FROM favorites ORDER by timestamp DESC", null);

        List<Favorite> list = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Favorite favorite = new Favorite(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4));
            list.add(favorite);

            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<Bookmark> getBookmarks() {
        // Same pattern as getFavorites, producing Bookmark objects.
        Cursor cursor = database.rawQuery("Select * FROM bookmarks ORDER by timestamp DESC", null);

        List<Bookmark> list = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Bookmark bookmark = new Bookmark(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4));
            list.add(bookmark);

            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<History> getHistory() {
        // Limited to the 500 latest rows by timestamp; older rows stay in the table.
        Cursor cursor = database.rawQuery("Select * FROM history ORDER by timestamp DESC LIMIT 500", null);

        List<History> list = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            History history = new History(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4));
            list.add(history);

            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<Note> getNotes() {
        // Same pattern with a sixth column, the note text, read at position 5.
        Cursor cursor = database.rawQuery("Select * FROM notes ORDER by timestamp DESC", null);

        List<Note> list = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Note note = new Note(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    cursor.getString(5));
            list.add(note);

            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public History getLastHistory() {
        // With no history rows this returns a History from the no-argument constructor, not null,
        // so callers always get an object.
        Cursor cursor = database.rawQuery("Select * FROM history ORDER by timestamp DESC LIMIT 1", null);

        History history = new History();

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            history = new History(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4));
        }
        cursor.close();
        return history;
    }

    public List<Integer> getChapterAndBook(int id) {
        // Takes a zero-based chapters id and adds one, returning book_id then chapter; it throws
        // when the row is missing.
        String query = "Select book_id, chapter FROM chapters WHERE id = " + (id + 1);
        Cursor cursor = database.rawQuery(query, null);

        int book = 0;
        int chapter = 0;
        List<Integer> list = new ArrayList<>();

        cursor.moveToFirst();
        book = cursor.getInt(0);
        chapter = cursor.getInt(1);
        list.add(book);
        list.add(chapter);
        cursor.close();
        return list;
    }

    public List<Integer> getChapterAndBookById(int id) {
        // Unlike getChapterAndBook, looks up a vpl id as given, with no offset, returning book_id
        // then chapter.
        String query = "Select book_id, chapter FROM vpl WHERE id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        int book = 0;
        int chapter = 0;
        List<Integer> list = new ArrayList<>();

        cursor.moveToPosition(0);

        book = cursor.getInt(cursor.getColumnIndex("book_id"));
        chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
        list.add(book);
        list.add(chapter);
        cursor.close();
        return list;
    }

    public String getVerse(int book, int chapter, int verseNumber) {
        // verseNumber is zero-based: 0 matches startVerse 1. With no match, the initial empty
        // verse string is returned instead of throwing.
        String query = "Select verseText FROM vpl WHERE book_id = " + book + " AND chapter = " + chapter + " AND  startVerse = " + (verseNumber + 1);
        Cursor cursor = database.rawQuery(query, null);
        String verse = "";
        if (cursor.moveToFirst()) {
            verse = cursor.getString(0);
        }
        cursor.close();
        return verse;
    }

    public String getVerseWithId(int verseNumber) {
        // DailyVerseActivity joins these texts from a passage's first to last id.
        String query = "Select verseText FROM vpl WHERE id = " + verseNumber;
        Cursor cursor = database.rawQuery(query, null);
        String verse = "";
        if (cursor.moveToFirst()) {
            verse = cursor.getString(0);
        }
        cursor.close();
        return verse;
    }

    public String getStartEndVerse(int verseId) {
        // Returns the startVerse value as text, which callers put into titles or parse back to an
        // int.
        String query = "Select startVerse FROM vpl WHERE id = " + verseId;
        Cursor cursor = database.rawQuery(query, null);
        String verse = "";
        if (cursor.moveToFirst()) {
            verse = cursor.getString(0);
        }
        cursor.close();
        return verse;
    }

    public int getVerseId(int book, int chapter, int verseNumber) {
        // Uses the same zero-based verseNumber offset as getVerse; returns 0 when no row matches.
        String query = "Select id FROM vpl WHERE book_id = " + book + " AND chapter = " + chapter + " AND  startVerse = " + (verseNumber + 1) ;
        Cursor cursor = database.rawQuery(query, null);
        int id = 0;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    public boolean deleteFavorite(int id) {
        String query = "DELETE FROM favorites where id = " + id;
        // True only if at least one row was removed, so an unknown id gives false; the three
        // delete methods below work the same way on their tables.
        return database.delete("favorites", "id = " + id, null) > 0;
    }

    public boolean deleteBookmark(int id) {
        String query = "DELETE FROM bookmarks where id = " + id;
        return database.delete("bookmarks", "id = " + id, null) > 0;
    }

    public boolean deleteHistory(int id) {
        String query = "DELETE FROM history where id = " + id;
        return database.delete("history", "id = " + id, null) > 0;
    }

    public boolean deleteNote(int id) {
        String query = "DELETE FROM notes where id = " + id;
        return database.delete("notes", "id = " + id, null) > 0;
    }

    public boolean deleteAllFavorites() {
        // A null where-clause deletes every row of the table; the following delete-all methods do
        // the same for their tables.
        return database.delete("favorites", null, null) > 0;
    }

    public boolean deleteAllBookmarks() {
        return database.delete("bookmarks", null, null) > 0;
    }

    public boolean deleteAllHistory() {
        return database.delete("history", null, null) > 0;
    }

    public boolean deleteAllNotes() {
        return database.delete("notes", null, null) > 0;
    }
}
