package com.fenvidex.tohitapu;

/**
 * One row of the notes table: the columns of History and the note text.
 */
public class Note extends History {
    String note;

    public Note(int id, int chapter, int startVerse, int endVerse, String timestamp, String note) {
        super(id, chapter, startVerse, endVerse, timestamp);
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
