package com.fenvidex.tohitapu;

/**
 * One row of the favorites table, with the columns of History.
 */
public class Favorite extends History {
    public Favorite(int id, int chapter, int startVerse, int endVerse, String timestamp) {
        super(id, chapter, startVerse, endVerse, timestamp);
    }
}
