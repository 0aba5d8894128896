/*
 * Fills each row of a notes list with the note's title, its HTML verse text and the user's note,
 * and wires delete, share, edit and open-chapter controls for the row. Delete and share work
 * through the shared DatabaseAccess instance, opening it and closing it again. Edit opens a dialog
 * that loads the note, limits input to 1200 characters and enables OK only at three or more
 * characters. Saving writes a rebuilt Note to the database, updates the in-memory list and
 * refreshes the adapter. getView stores the parent's context in a field, and the dialog uses it,
 * so a row must be bound before an edit starts. noteView and dialogOKbutton hold the latest
 * dialog's views for the shared text watcher.
 */
package com.fenvidex.tohitapu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CustomNoteAdapter extends ArrayAdapter<NoteItem> implements View.OnClickListener{

    Context mContext;
    /**
     * Overwritten on every getView with the list's own context. getNoteForm, the OK handler and
     * the text watcher read it.
     */
    Context context;
    private int lastPosition = -1;
    /**
     * Points at this adapter, set in the constructor, so the dialog's OK handler can refresh the
     * list.
     */
    CustomNoteAdapter mAdapter;
    private ArrayList<NoteItem> dataSet;

    /**
     * Hold the views of the most recently opened edit dialog; mNoteWatcher reads and changes them,
     * so opening a new dialog redirects the watcher.
     */
    EditText noteView;
    Button dialogOKbutton;


    // View lookup cache
    private static class ViewHolder {
        TextView txtTitle;
        TextView txtVerse;
        TextView txtNote;
        TextView txtFullChapter;
        ImageView delete;
        ImageView fullChapter;
        ImageView edit;
        ImageView share;
    }

    public CustomNoteAdapter(ArrayList<NoteItem> noteItems, Context context) {
        super(context, R.layout.row_item_note, noteItems);
        this.dataSet = noteItems;
        this.mAdapter = this;
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {
        int position=(Integer) v.getTag();
        NoteItem noteItem =getItem(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        // Get the data item for this position



        final NoteItem noteItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        context = parent.getContext();

        final ViewHolder viewHolder; // view lookup cache stored in tag
        final int textSize = PreferenceManager.getDefaultSharedPreferences(parent.getContext()).getInt("CURRENT_TEXTSIZE",16);
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_note, parent, false);
            viewHolder.txtTitle = convertView.findViewById(R.id.note_title);
            viewHolder.txtVerse = convertView.findViewById(R.id.note_verse);
            viewHolder.txtNote = convertView.findViewById(R.id.note_note);
            viewHolder.txtFullChapter = convertView.findViewById(R.id.open_chapter_text);
            viewHolder.delete = convertView.findViewById(R.id.delete_note);
            viewHolder.share = convertView.findViewById(R.id.share_note);
            viewHolder.edit = convertView.findViewById(R.id.edit_note);
            viewHolder.fullChapter = convertView.findViewById(R.id.open_chapter);

            // Sizes are set only on inflation; with the default 16 the title is 17 sp and the
            // verse and note are 16 sp.
            viewHolder.txtTitle.setTextSize(textSize + 1);
            viewHolder.txtVerse.setTextSize(textSize);
            viewHolder.txtNote.setTextSize(textSize);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtTitle.setText(noteItem.getNoteTitle());
        // The verse is stored as markup and rendered styled; the note itself is shown as plain
        // text.
        viewHolder.txtVerse.setText(Html.fromHtml(noteItem.getNoteText()));
        viewHolder.txtNote.setText(noteItem.getNote());
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess dba;
                /* Delete note from the database */
                dba = DatabaseAccess.getInstance(parent.getContext());
                dba.open();
                dba.deleteNote(noteItem.getNoteId());
                dba.close();
                // The adapter does not drop the item itself; it broadcasts the deleted position
                // under "note_deleted".
                Intent intent = new Intent("note_deleted");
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
                // Notes have their own chapter lookup, whose result feeds the same book/chapter
                // query used elsewhere (index 0 book, index 1 chapter).
                int chapterId = dba.getNoteChapterId(noteItem.getNoteId());
                List<Integer> bookAndChapter = dba.getChapterAndBook(chapterId);
                dba.close();

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.my_notes_for) + " " + noteItem.getNoteTitle());
                // The shared text has four parts separated by blank lines: the title, the plain
                // verse text, the notes heading with the note, and a link. The link's verse
                // numbers are one-based, so startVerse 4 and endVerse 4 end it with "/5/5/".
                sendIntent.putExtra(Intent.EXTRA_TEXT, noteItem.getNoteTitle() + "\n\n" + Html.fromHtml(noteItem.getNoteText()).toString() + "\n\n" + mContext.getResources().getString(R.string.menu_notes) + ": \n\n" + noteItem.getNote() + "\n\n" + "https://bible-site.example/" + parent.getContext().getResources().getString(R.string.bible_version) + "/" + bookAndChapter.get(0) + "/" + bookAndChapter.get(1) + "/" + (noteItem.getStartVerse()+1) + "/" + (noteItem.getEndVerse()+1) + "/");

                parent.getContext().startActivity(Intent.createChooser(sendIntent, parent.getContext().getResources().getString(R.string.share) + " " + noteItem.getNoteTitle()));

            }
        });
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is passed so that a save can update the matching entry in dataSet.
                getNoteForm(noteItem, position);

            }
        });

        viewHolder.fullChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess dba;
                dba = DatabaseAccess.getInstance(parent.getContext());
                dba.open();
                int chapterId = dba.getNoteChapterId(noteItem.getNoteId());
                List<Integer> bookAndChapter = dba.getChapterAndBook(chapterId);

                Log.i("SCROLL", chapterId + "|" +bookAndChapter.get(0) + "|" + bookAndChapter.get(1) + "|" + noteItem.getStartVerse() + "|" + noteItem.getEndVerse());

                Intent intent = new Intent(mContext, MainActivity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("INTENTID", "NOTE");
                intent.putExtra("chapterId", chapterId);
                intent.putExtra("book", bookAndChapter.get(0));
                intent.putExtra("chapter", bookAndChapter.get(1));
                intent.putExtra("startVerse", noteItem.getStartVerse());
                intent.putExtra("endVerse", noteItem.getEndVerse());
                // Unlike the favorites adapter, the note text travels with the verse range, and
                // the verses stay zero-based.
                intent.putExtra("note", noteItem.getNote());

                mContext.startActivity(intent);
                dba.close();

            }
        });
        // Repeats the open-chapter icon's action for the text label; keep the two listeners in
        // step.
        viewHolder.txtFullChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseAccess dba;
                dba = DatabaseAccess.getInstance(parent.getContext());
                dba.open();
                int chapterId = dba.getNoteChapterId(noteItem.getNoteId());
                List<Integer> bookAndChapter = dba.getChapterAndBook(chapterId);

                Log.i("SCROLL", chapterId + "|" +bookAndChapter.get(0) + "|" + bookAndChapter.get(1) + "|" + noteItem.getStartVerse() + "|" + noteItem.getEndVerse());

                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("INTENTID", "NOTE");
                intent.putExtra("chapterId", chapterId);
                intent.putExtra("book", bookAndChapter.get(0));
                intent.putExtra("chapter", bookAndChapter.get(1));
                intent.putExtra("startVerse", noteItem.getStartVerse());
                intent.putExtra("endVerse", noteItem.getEndVerse());
                intent.putExtra("note", noteItem.getNote());

                mContext.startActivity(intent);
                dba.close();

            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Builds and shows a modal edit dialog for one note. Nothing is written unless OK is pressed.
     */
    private void getNoteForm(NoteItem noteItem, int pos) {

        // Uses the context saved by the last getView rather than mContext.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.note_prompt);
        dialog.setTitle(context.getResources().getString(R.string.edit_note));
        ImageButton cancelDialogButton = dialog.findViewById(R.id.btnCancel);
        // Colour 0 is fully transparent, so only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Sized to 85% of the screen in each direction; on a 1080 by 2340 pixel display that is
        // 918 by 1989.
        int width = (int)(mContext.getResources().getDisplayMetrics().widthPixels*0.85);
        int height = (int)(mContext.getResources().getDisplayMetrics().heightPixels*0.85);
        noteView = dialog.findViewById(R.id.editNote);
        dialogOKbutton = dialog.findViewById(R.id.dialogOKbutton);
        // The watcher is attached before setText, so loading the note runs it once. The next two
        // lines then force OK back on, so the dialog opens with OK usable even for a note under
        // three characters.
        noteView.addTextChangedListener(mNoteWatcher);
        noteView.setText(noteItem.getNote());
        // Puts the cursor after the last character of the loaded note.
        noteView.setSelection(noteView.getText().length());
        dialogOKbutton.setEnabled(true);
        dialogOKbutton.setAlpha(1.0f);
        // The filter replaces any filters from the layout. It is set after the text is loaded, so
        // it caps later edits at 1200 characters without cutting the loaded note.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(1200);
        noteView.setFilters(fArray);
        dialog.getWindow().setLayout(width, height);
        dialog.show();
        // if decline button is clicked, close the custom dialog
        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });
        // if OK button is clicked, close the custom dialog and save note
        dialogOKbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToastShort(context.getResources().getString(R.string.note_saved));
                // Dismissing hides the dialog but keeps its views, so the edited text can still be
                // read below.
                dialog.dismiss();

                EditText note = dialog.findViewById(R.id.editNote);
                String noteEdit = note.getText().toString();

                // Keeps the id, chapter, verse range and timestamp of the existing note and
                // replaces only its text.
                Note noteMod = new Note(noteItem.getNoteId(),  noteItem.getChapter(), noteItem.getStartVerse(), noteItem.getEndVerse(), noteItem.getTimestamp(), noteEdit);
                DatabaseAccess dba = DatabaseAccess.getInstance(context);
                dba.open();
                dba.updateNote(noteMod);
                dba.close();

                // pos was captured when the dialog opened. Updating the in-memory entry lets the
                // list show the new text without reloading from the database.
                dataSet.get(pos).setNote(noteEdit);
                mAdapter.notifyDataSetChanged();
            }

        });
    }
    /**
     * Shows a centred short toast with 18sp centred text. Where the toast has a view, it is taken
     * as a ViewGroup whose first child is a TextView; a text toast has none once the app targets
     * Android 11.
     */
    private void showToastShort(String toastShort) {
        Toast toast = Toast.makeText(getContext(), toastShort, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ViewGroup toastLayout = (ViewGroup) toast.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setGravity(Gravity.CENTER);
            toastTV.setTextSize(18);
        }
        toast.show();
    }
    /**
     * Shared by every edit dialog; it acts on whatever noteView and dialogOKbutton were last
     * assigned.
     */
    private final TextWatcher mNoteWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Don't need a method stub
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Shows the error hint on the field whenever the text is under three characters.
            if (noteView.length() < 3) {
                noteView.setError(context.getResources().getString(R.string.note_edit));
            }
            // Two characters, such as "ab", fade OK to 30% and disable it; three, such as "abc",
            // restore full opacity and enable it.
            if (noteView.length() < 3) {
                dialogOKbutton.setAlpha(.3f);
                dialogOKbutton.setEnabled(false);
            } else {
                dialogOKbutton.setAlpha(1.0f);
                dialogOKbutton.setEnabled(true);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Don't need a method stub
        }
    };

}
