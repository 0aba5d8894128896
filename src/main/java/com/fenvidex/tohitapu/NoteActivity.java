/*
 * Fills the shared saved-list screen with rows of the notes table, each with its title and verse
 * HTML alongside its note text. The delete-all button clears that table, and row deletes arrive on
 * note_deleted.
 */
package com.fenvidex.tohitapu;

import android.widget.ArrayAdapter;

/**
 * The notes, newest first; CustomNoteAdapter deletes, shares, edits and opens them.
 */
public class NoteActivity extends SavedListActivity<NoteItem> {

    @Override
    String deletedAction() {
        return "note_deleted";
    }

    @Override
    void loadItems(DatabaseAccess databaseAccess) {
        for (Note note : databaseAccess.getNotes()) {
            items.add(new NoteItem(note, title(databaseAccess, note), text(databaseAccess, note)));
        }
    }

    @Override
    ArrayAdapter<NoteItem> createAdapter() {
        return new CustomNoteAdapter(items, this);
    }

    @Override
    void deleteAll(DatabaseAccess databaseAccess) {
        databaseAccess.deleteAllNotes();
    }
}
