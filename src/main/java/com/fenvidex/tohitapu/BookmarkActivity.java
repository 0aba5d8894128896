/*
 * Reuses the history screen for bookmarks by overriding its hooks. Rows come from the bookmarks
 * table, and a tap opens the reader tagged BOOKMARK at the chapter looked up in that table. Each
 * row's delete icon removes that bookmark and broadcasts its position, so the shared receiver
 * drops the row from the list.
 */
package com.fenvidex.tohitapu;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

/**
 * The bookmarks, newest first, in the history screen's shape; its delete icon deletes the
 * bookmark and a tap on a row opens it in the reader.
 */
public class BookmarkActivity extends HistoryActivity {

    @Override
    String intentId() {
        return "BOOKMARK";
    }

    @Override
    int chapterId(DatabaseAccess databaseAccess, int id) {
        // The row's id is a bookmarks-table id, so the chapter must be looked up in that table and
        // not in history.
        return databaseAccess.getBookmarkChapterId(id);
    }

    @Override
    String deletedAction() {
        return "bookmark_deleted";
    }

    @Override
    void loadItems(DatabaseAccess databaseAccess) {
        for (Bookmark bookmark : databaseAccess.getBookmarks()) {
            items.add(new HistoryItem(bookmark, title(databaseAccess, bookmark)));
        }
    }

    @Override
    ArrayAdapter<HistoryItem> createAdapter() {
        return new CustomHistoryAdapter(items, this) {
            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final HistoryItem bookmarkItem = getItem(position);
                // The listener is set on every getView call, so a recycled row view always deletes
                // the item now bound to it.
                row.findViewById(R.id.delete_history).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(v.getContext());
                        databaseAccess.open();
                        databaseAccess.deleteBookmark(bookmarkItem.getHistoryId());
                        databaseAccess.close();
                        // The delete is committed before the broadcast, so the list drops the row
                        // only after the database has.
                        Intent intent = new Intent("bookmark_deleted");
                        intent.putExtra("position", position);
                        sendBroadcast(intent);
                    }
                });
                return row;
            }
        };
    }

    @Override
    void deleteAll(DatabaseAccess databaseAccess) {
        databaseAccess.deleteAllBookmarks();
    }
}
