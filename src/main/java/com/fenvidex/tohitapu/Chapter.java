package com.fenvidex.tohitapu;

/**
 * One row of the chapters table: its id, the 1-based book and chapter numbers and the number of
 * verses.
 */
public class Chapter {
    private int id;
    private int book;
    private int chapter;
    private int verses;

    public void setId(int id) {
        this.id = id;
    }

    public void setBook(int book) {
        this.book = book;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setVerses(int verses) {
        this.verses = verses;
    }

    public int getBook() {
        return book;
    }

    public int getChapter() {
        return chapter;
    }
}
