/*
 * Fills the shared saved-list screen from the history table and adds a row tap that opens
 * MainActivity at the row's chapter and verse range. intentId and chapterId are hooks that a
 * subclass overrides to reuse the tap for another table, as BookmarkActivity does.
 */
package com.fenvidex.tohitapu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * The reading history, newest first (500 at most); a tap on a row opens it in the reader.
 */
public class HistoryActivity extends SavedListActivity<HistoryItem> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly because the adapter was built over that same
                // list.
                HistoryItem historyItem = items.get(position);
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(view.getContext());
                databaseAccess.open();
                // The extras MainActivity.onResume reads; the range fades in the opened chapter.
                Intent intent = new Intent(view.getContext(), MainActivity.class);
                intent.putExtra("INTENTID", intentId());
                // The pager index comes from a database lookup by row id through the overridable
                // hook, so a bookmark row is resolved in its own table.
                intent.putExtra("chapterId", chapterId(databaseAccess, historyItem.getHistoryId()));
                intent.putExtra("startVerse", historyItem.getStartVerse());
                intent.putExtra("endVerse", historyItem.getEndVerse());
                // All the lookups the intent needs are done by this point, so the database can be
                // closed before startActivity.
                databaseAccess.close();
                startActivity(intent);
            }
        });
    }

    String intentId() {
        return "HISTORY";
    }

    int chapterId(DatabaseAccess databaseAccess, int id) {
        return databaseAccess.getHistoryChapterId(id);
    }

    @Override
    String deletedAction() {
        return "history_deleted";
    }

    @Override
    void loadItems(DatabaseAccess databaseAccess) {
        for (History history : databaseAccess.getHistory()) {
            items.add(new HistoryItem(history, title(databaseAccess, history)));
        }
    }

    @Override
    ArrayAdapter<HistoryItem> createAdapter() {
        return new CustomHistoryAdapter(items, this);
    }

    @Override
    void deleteAll(DatabaseAccess databaseAccess) {
        databaseAccess.deleteAllHistory();
    }
}
