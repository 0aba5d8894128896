/*
 * Fills each row of a reading-history list with the entry's title, sized one step above the user's
 * "CURRENT_TEXTSIZE" preference. Each bind attaches a new delete listener that captures that row's
 * item and position. The listener removes the entry through the shared DatabaseAccess instance and
 * broadcasts the position under "history_deleted". The adapter's own list is left unchanged.
 */
package com.fenvidex.tohitapu;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class CustomHistoryAdapter extends ArrayAdapter<HistoryItem> implements View.OnClickListener{

    Context mContext;
    private int lastPosition = -1;
    CustomHistoryAdapter mAdapter;
    /**
     * The same list handed to the ArrayAdapter superclass, which getItem reads.
     */
    private ArrayList<HistoryItem> dataSet;

    // View lookup cache
    private static class ViewHolder {
        TextView txtTitle;
        ImageView delete;
        ImageView fullChapter;
    }

    public CustomHistoryAdapter(ArrayList<HistoryItem> historyItems, Context context) {
        super(context, R.layout.row_item_history, historyItems);
        this.dataSet = historyItems;
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {
        int position=(Integer) v.getTag();
        HistoryItem historyItem =getItem(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        // Get the data item for this position

        final HistoryItem historyItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag
        // Read from the adapter's context rather than the parent's. With no saved size the default
        // is 16, which gives a 17 sp title.
        final int textSize = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("CURRENT_TEXTSIZE",16);
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // Obtains the inflater through the system service rather than LayoutInflater.from;
            // both give the context's inflater.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_item_history, parent, false);
            viewHolder.txtTitle = convertView.findViewById(R.id.history_title);
            viewHolder.delete = convertView.findViewById(R.id.delete_history);
            viewHolder.fullChapter = convertView.findViewById(R.id.open_chapter);
            // Applied only on inflation, so recycled rows keep the size they were created with.
            viewHolder.txtTitle.setTextSize(textSize+1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtTitle.setText(historyItem.getHistoryTitle());
        // Rebound on every call so that a recycled row deletes its current item and not the one it
        // showed before.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess dba;
                /* Delete history from the database */
                dba = DatabaseAccess.getInstance(mContext);
                dba.open();
                dba.deleteHistory(historyItem.getHistoryId());
                dba.close();
                // Receivers get the row position, not the history id; the database row is already
                // gone by the time this is sent.
                Intent intent = new Intent("history_deleted");
                intent.putExtra("position", position);
                Log.i("HISTORY1", position + "");
                mContext.sendBroadcast(intent);
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }
}
