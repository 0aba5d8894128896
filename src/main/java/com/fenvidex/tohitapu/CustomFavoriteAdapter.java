/*
 * Fills each row of a favorites list with the favorite's title and its HTML-formatted verse text,
 * sized from the user's "CURRENT_TEXTSIZE" preference. Every call to getView rebinds the row and
 * attaches fresh click listeners that capture this call's item and position. The delete icon
 * removes the favorite through the shared DatabaseAccess instance and broadcasts the position.
 * Share looks up the chapter and sends plain text through a chooser. Both open-chapter controls
 * launch MainActivity with the book, chapter and verse range. Each database action opens the
 * instance, makes its calls, then closes it.
 */
package com.fenvidex.tohitapu;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CustomFavoriteAdapter extends ArrayAdapter<FavoriteItem> implements View.OnClickListener{

    /**
     * Used to send the delete broadcast and to start MainActivity.
     */
    Context mContext;
    private int lastPosition = -1;
    CustomFavoriteAdapter mAdapter;
    /**
     * The same list handed to the ArrayAdapter superclass, so getItem reads from it.
     */
    private ArrayList<FavoriteItem> dataSet;

    // View lookup cache
    private static class ViewHolder {
        TextView txtTitle;
        TextView txtVerse;
        TextView txtFullChapter;
        ImageView delete;
        ImageView fullChapter;
        ImageView share;
    }

    public CustomFavoriteAdapter(ArrayList<FavoriteItem> favoriteItems, Context context) {
        super(context, R.layout.row_item_favorite, favoriteItems);
        this.dataSet = favoriteItems;
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {
        int position=(Integer) v.getTag();
        FavoriteItem favoriteItem =getItem(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        // Get the data item for this position
        final FavoriteItem favoriteItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag
        // The default is 16 when no size was saved; the title gets one more, so with 16 the title
        // is 17 and the verse 16.
        final int textSize = PreferenceManager.getDefaultSharedPreferences(parent.getContext()).getInt("CURRENT_TEXTSIZE",16);
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_favorite, parent, false);
            viewHolder.txtTitle = convertView.findViewById(R.id.favorite_title);
            viewHolder.txtVerse = convertView.findViewById(R.id.favorite_verse);
            viewHolder.txtFullChapter = convertView.findViewById(R.id.open_chapter_text);
            viewHolder.delete = convertView.findViewById(R.id.delete_favorite);
            viewHolder.share = convertView.findViewById(R.id.share_favorite);
            viewHolder.fullChapter = convertView.findViewById(R.id.open_chapter);

            // Sizes are set only here, when a row is first inflated; a recycled row keeps the
            // sizes it was created with.
            viewHolder.txtTitle.setTextSize(textSize + 1);
            viewHolder.txtVerse.setTextSize(textSize);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtTitle.setText(favoriteItem.getFavoriteTitle());
        // Html.fromHtml turns the stored markup into styled text for display.
        viewHolder.txtVerse.setText(Html.fromHtml(favoriteItem.getFavoriteText()));
        // Listeners are replaced on every bind because recycled rows would otherwise act on the
        // item they showed before.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess dba;
                /* Delete favorite from the database */
                dba = DatabaseAccess.getInstance(parent.getContext());
                dba.open();
                dba.deleteFavorite(favoriteItem.getFavoriteId());
                dba.close();
                // The adapter does not remove the item from its own list; it only announces the
                // deleted position under the "favorite_deleted" action.
                Intent intent = new Intent("favorite_deleted");
                intent.putExtra("position", position);
                mContext.sendBroadcast(intent);
            }
        });
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess dba;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                dba = DatabaseAccess.getInstance(parent.getContext());
                dba.open();
                // The favorite maps to a chapter id, which maps to a list holding the book at
                // index 0 and the chapter at index 1.
                int chapterId = dba.getFavoriteChapterId(favoriteItem.getFavoriteId());
                List<Integer> bookAndChapter = dba.getChapterAndBook(chapterId);
                dba.close();

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, favoriteItem.getFavoriteTitle());
                // Verse numbers are stored from zero and shown from one, so startVerse 0 and
                // endVerse 2 end the link with "/1/3/". Passing the HTML through
                // fromHtml(...).toString() strips the markup, so the shared text is plain.
                sendIntent.putExtra(Intent.EXTRA_TEXT, favoriteItem.getFavoriteTitle() + "\n\n" + Html.fromHtml(favoriteItem.getFavoriteText()).toString() + "\n\n" + "https://bible-site.example/" + parent.getContext().getResources().getString(R.string.bible_version) + "/" + bookAndChapter.get(0) + "/" + bookAndChapter.get(1) + "/" + (favoriteItem.getStartVerse()+1) + "/" + (favoriteItem.getEndVerse()+1) + "/");

                // The chooser's title is the "share" string followed by the favorite's title.
                parent.getContext().startActivity(Intent.createChooser(sendIntent, parent.getContext().getResources().getString(R.string.share) + " " + favoriteItem.getFavoriteTitle()));

            }
        });
        viewHolder.fullChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess dba;
                dba = DatabaseAccess.getInstance(parent.getContext());
                dba.open();
                int chapterId = dba.getFavoriteChapterId(favoriteItem.getFavoriteId());
                List<Integer> bookAndChapter = dba.getChapterAndBook(chapterId);

                Log.i("SCROLL", chapterId + "|" +bookAndChapter.get(0) + "|" + bookAndChapter.get(1) + "|" + favoriteItem.getStartVerse() + "|" + favoriteItem.getEndVerse());

                Intent intent = new Intent(mContext, MainActivity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, so mContext may be any context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("INTENTID", "FAVORITE");
                intent.putExtra("chapterId", chapterId);
                intent.putExtra("book", bookAndChapter.get(0));
                intent.putExtra("chapter", bookAndChapter.get(1));
                // The verses are passed as stored, from zero, unlike the one-based numbers in the
                // share link.
                intent.putExtra("startVerse", favoriteItem.getStartVerse());
                intent.putExtra("endVerse", favoriteItem.getEndVerse());

                mContext.startActivity(intent);
                dba.close();

            }
        });
        // The chapter text does the same as the chapter icon, so a change to one listener should
        // be made to the other.
        viewHolder.txtFullChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess dba;
                dba = DatabaseAccess.getInstance(parent.getContext());
                dba.open();
                int chapterId = dba.getFavoriteChapterId(favoriteItem.getFavoriteId());
                List<Integer> bookAndChapter = dba.getChapterAndBook(chapterId);

                Log.i("SCROLL", chapterId + "|" +bookAndChapter.get(0) + "|" + bookAndChapter.get(1) + "|" + favoriteItem.getStartVerse() + "|" + favoriteItem.getEndVerse());

                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("INTENTID", "FAVORITE");
                intent.putExtra("chapterId", chapterId);
                intent.putExtra("book", bookAndChapter.get(0));
                intent.putExtra("chapter", bookAndChapter.get(1));
                intent.putExtra("startVerse", favoriteItem.getStartVerse());
                intent.putExtra("endVerse", favoriteItem.getEndVerse());

                mContext.startActivity(intent);
                dba.close();

            }
        });
        // Return the completed view to render on screen
        return convertView;
    }
}
