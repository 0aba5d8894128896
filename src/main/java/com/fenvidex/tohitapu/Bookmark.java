package com.fenvidex.tohitapu;

/**
 * One row of the bookmarks table, with the columns of History.
 */
public class Bookmark extends History {
    public Bookmark(int id, int chapter, int startVerse, int endVerse, String timestamp) {
        super(id, chapter, startVerse, endVerse, timestamp);
    }
}
