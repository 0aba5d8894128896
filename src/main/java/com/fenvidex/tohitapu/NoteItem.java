package com.fenvidex.tohitapu;

/**
 * A note as its list shows it: the row with its title and its verse text as HTML. The note text
 * changes when it is edited.
 */
public class NoteItem extends Note {
    private final String noteTitle;
    private final String noteText;

    public NoteItem(Note note, String noteTitle, String noteText) {
        super(note.getId(), note.getChapter(), note.getStartVerse(), note.getEndVerse(), note.getTimestamp(), note.getNote());
        this.noteTitle = noteTitle;
        this.noteText = noteText;
    }

    public int getNoteId() {
        return getId();
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
