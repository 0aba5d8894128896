/*
 * Shows one passage from the daily table full screen. The passage is picked from today's day count
 * offset by a stored EPOCH_DAY value, or taken from a verseId extra when the launching intent
 * carries extras. onCreate opens the shared DatabaseAccess and turns the daily row's first and
 * last vpl ids into a title and a joined text, then wires three click listeners. The share icon
 * sends the title, the text and a web address built from the version string and the passage id.
 * The two open-chapter views launch MainActivity with zero-based chapter and verse positions,
 * which they look up again through DatabaseAccess.
 */
package com.fenvidex.tohitapu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class DailyVerseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests full-screen mode before setContentView. A NullPointerException from getWindow
        // is swallowed, so the screen still opens, just without full screen.
        try {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        } catch (NullPointerException e) {

        }

        setContentView(R.layout.activity_daily_verse);

        final TextView verseText = findViewById(R.id.daily_verse_text);
        final TextView verseTitle = findViewById(R.id.daily_verse_title);
        final ImageView shareDaily = findViewById(R.id.share_daily);
        final ImageView openChapter = findViewById(R.id.open_chapter);
        final TextView openChapterText = findViewById(R.id.open_chapter_text);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Whole days since the Unix epoch in UTC, by successive integer divisions. For example,
        // 1,700,000,000,000 ms gives 1,700,000,000 s, then 28,333,333 min, then 472,222 h, then
        // 19675 days.
        Long currentTimeMillis = System.currentTimeMillis();
        Long currentTimeSeconds = currentTimeMillis / 1000;
        Long currentTimeMinutes = currentTimeSeconds / 60;
        Long currentTimeHours = currentTimeMinutes / 60;
        Long currentTimeDays = currentTimeHours / 24;
        // Day counter relative to the stored EPOCH_DAY (18316 when the preference is unset), plus
        // one, so the stored day itself gives 1. With 19675 days and the default value, the result
        // is 19675 - 18316 + 1 = 1360.
        int epochDay = (int) (currentTimeDays - preferences.getInt("EPOCH_DAY", 18316) + 1);

        // Opens the shared connection used by every lookup below in onCreate.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();

        int count = databaseAccess.verseCount();

        // Maps the day counter onto ids 1..count. mod yields 0..count-1 and 0 is turned into
        // count, so with count 365, day 365 picks id 365 and day 366 picks id 1. If the daily
        // table is empty, count is 0 and the modulo throws ArithmeticException.
        int dailyVerseId = mod(epochDay, count);

        if (dailyVerseId == 0) {
            dailyVerseId = count;
        }

        // A passage id from the launcher replaces the computed one; if extras exist but verseId is
        // absent, id 1 is used. The intent is read only here in onCreate.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                dailyVerseId = bundle.getInt("verseId", 1);
            }
        }

        String dailyTitle = "";
        String dailyVerse = "";

        List<Integer> startAndEnd = new ArrayList<Integer>();
        // The daily row gives the first and last vpl ids of the passage, and the loop below treats
        // both ends as inclusive.
        startAndEnd = databaseAccess.getStartAndEnd(dailyVerseId);

        int start = startAndEnd.get(0);
        int end = startAndEnd.get(1);

        // Book and chapter come from the start verse alone; the end verse's chapter is not looked
        // up.
        final List<Integer> bookAndChapter = databaseAccess.getChapterAndBookById(start);

        String book = databaseAccess.getBook(bookAndChapter.get(0));
        final String chapter = bookAndChapter.get(1) + "";

        // The title is "book chapter:verse" for one verse or "book chapter:first-last" for a
        // range, using each vpl row's startVerse number. For example, verses 16 and 18 of chapter
        // 3 give the book name followed by "3:16-18".
        if (start == end) {
            dailyTitle = book + " " + chapter + ":" + databaseAccess.getStartEndVerse(start);
        } else {
            dailyTitle = book + " " + chapter + ":" + databaseAccess.getStartEndVerse(start) + "-" + databaseAccess.getStartEndVerse(end);
        }

        verseTitle.setText(dailyTitle);

        // Joins each verse text from start to end with no separator, removing every pilcrow
        // character.
        for (int i = start; i <= end; i++) {
            String text = databaseAccess.getVerseWithId(i);
            if (text.contains("¶")) {
                text = text.replaceAll("¶", "");
            }
            dailyVerse = dailyVerse + text;
        }

        verseText.setText(dailyVerse);

        // Final copies so the anonymous listeners below can capture them.
        final String finalDailyTitle = dailyTitle;
        final String finalDailyVerse = dailyVerse;
        final int finalId = dailyVerseId;
        // Shares plain text through a chooser. The subject is the title; the body is the title, a
        // blank line, the text, a blank line, then a web address containing the bible_version
        // string and the passage id.
        shareDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, finalDailyTitle);
                sendIntent.putExtra(Intent.EXTRA_TEXT, finalDailyTitle + "\n\n" + finalDailyVerse + "\n\nhttps://verses.example/" + getResources().getString(R.string.bible_version) + "/dv/" + finalId + "/");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share) + " " + finalDailyTitle));
            }
        });

        // Reopens the singleton connection and converts the one-based book and chapter to
        // zero-based for getCurrentChapter, which adds one back. It sends that chapters row id
        // minus one, plus the startVerse and endVerse numbers minus one, then closes the
        // connection after starting MainActivity.
        openChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(view.getContext());
                databaseAccess.open();
                Intent intent = new Intent(view.getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("INTENTID");
                intent.putExtra("INTENTID", "DAILYVERSE");
                intent.putExtra("chapterId", databaseAccess.getCurrentChapter(bookAndChapter.get(0)-1, Integer.parseInt(chapter) -1)-1);
                intent.putExtra("startVerse", Integer.parseInt(databaseAccess.getStartEndVerse(start))-1);
                intent.putExtra("endVerse", Integer.parseInt(databaseAccess.getStartEndVerse(end))-1);
                view.getContext().startActivity(intent);
                databaseAccess.close();
            }
        });

        // Same launch as the image listener except that setAction is not called, so only the
        // INTENTID extra carries the DAILYVERSE marker.
        openChapterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(view.getContext());
                databaseAccess.open();
                Intent intent = new Intent(view.getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("INTENTID", "DAILYVERSE");
                intent.putExtra("chapterId", databaseAccess.getCurrentChapter(bookAndChapter.get(0)-1, Integer.parseInt(chapter) -1)-1);
                intent.putExtra("startVerse", Integer.parseInt(databaseAccess.getStartEndVerse(start))-1);
                intent.putExtra("endVerse", Integer.parseInt(databaseAccess.getStartEndVerse(end))-1);
                view.getContext().startActivity(intent);
                databaseAccess.close();
            }
        });

    }

    /**
     * Long toast centred on screen. When the toast has a view, its first child is cast to TextView
     * and its text is centred at size 18.
     */
    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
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
     * Stores the newer intent so later getIntent calls return it. onCreate does not run again, so
     * the passage already shown stays as it was.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Non-negative modulo. Java's % keeps the sign of the dividend, so -3 with count 10 gives -3,
     * which is shifted to 7; this covers days before the stored EPOCH_DAY.
     */
    private int mod(int epochDay, int count) {
        int mod = epochDay % count;
        return mod < 0 ? mod + count : mod;
    }
}
