package com.fenvidex.tohitapu;

/**
 * One row of the history table: id, chapter (a pager index), 0-based start and end verse and the
 * timestamp in milliseconds. Favorites, bookmarks and notes keep the same columns.
 */
public class History {
    private int id;
    private int chapter;
    private int startVerse;
    private int endVerse;
    private String timestamp;

    /**
     * An empty history: chapter 0, verse 0.
     */
    public History() {
    }

    public History(int id, int chapter, int startVerse, int endVerse, String timestamp) {
        this.id = id;
        this.chapter = chapter;
        this.startVerse = startVerse;
        this.endVerse = endVerse;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public int getChapter() {
        return chapter;
    }

    public int getStartVerse() {
        return startVerse;
    }

    public int getEndVerse() {
        return endVerse;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
