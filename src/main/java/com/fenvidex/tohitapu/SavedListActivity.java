package com.fenvidex.tohitapu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shape the favourites, notes, bookmarks and history screens share: the rows from the
 * database, newest first, a receiver that drops the row its adapter deleted, and a button that
 * deletes them all.
 */
public abstract class SavedListActivity<T> extends AppCompatActivity {

    final ArrayList<T> items = new ArrayList<>();
    ArrayAdapter<T> adapter;
    ListView list;

    /**
     * The adapters delete the row in the database and send its position under deletedAction().
     */
    private final BroadcastReceiver rowDeleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            items.remove(intent.getIntExtra("position", 0));
            adapter.notifyDataSetChanged();
        }
    };

    abstract String deletedAction();

    abstract void loadItems(DatabaseAccess databaseAccess);

    abstract ArrayAdapter<T> createAdapter();

    abstract void deleteAll(DatabaseAccess databaseAccess);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        loadItems(databaseAccess);
        databaseAccess.close();
        adapter = createAdapter();
        list = findViewById(R.id.list);
        list.setAdapter(adapter);
        findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(view.getContext());
                databaseAccess.open();
                deleteAll(databaseAccess);
                databaseAccess.close();
                items.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(rowDeleted, new IntentFilter(deletedAction()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(rowDeleted);
    }

    /**
     * "Book 3:16" for one verse, "Book 3:16-18" for a range; the row's verses are 0-based.
     */
    static String title(DatabaseAccess databaseAccess, History row) {
        List<Integer> bookAndChapter = databaseAccess.getChapterAndBook(row.getChapter());
        String title = databaseAccess.getBook(bookAndChapter.get(0)) + " " + bookAndChapter.get(1) + ":" + (row.getStartVerse() + 1);
        if (row.getEndVerse() != row.getStartVerse()) {
            title += "-" + (row.getEndVerse() + 1);
        }
        return title;
    }

    /**
     * The row's verses as HTML, each after its number, pilcrows removed.
     */
    static String text(DatabaseAccess databaseAccess, History row) {
        List<Integer> bookAndChapter = databaseAccess.getChapterAndBook(row.getChapter());
        String text = "";
        for (int i = row.getStartVerse(); i <= row.getEndVerse(); i++) {
            String verse = databaseAccess.getVerse(bookAndChapter.get(0), bookAndChapter.get(1), i).replaceAll("¶", "");
            text += "<sup><small>" + (i + 1) + "</small></sup> " + verse + " ";
        }
        return text;
    }
}
