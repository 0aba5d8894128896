/*
 * Shows the chapter list from DatabaseAccess as swipeable pages in a ViewPager2, one page per
 * chapter, and keeps a book spinner and a chapter spinner in step with the page on screen. State
 * shared with the pages and with other screens lives in the default SharedPreferences under keys
 * such as CURRENT_POSITION, MARKED_<position>, LASTVERSE_<position>, FADE_VERSES_<position>,
 * CURRENT_TEXTSIZE and COLOR_POSITION, where position is the zero-based pager index. onCreate
 * loads the chapters, picks the start page from the saved position or from an incoming link or
 * action, builds the pager and wires the toolbar buttons that act on the marked verse range.
 * onResume jumps to a chapter named in extras from other screens, and page changes and onPause
 * append reading history from the LASTVERSE_ value. The first recorded visit also schedules the
 * two daily notification alarms.
 */
package com.fenvidex.tohitapu;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the drawer listener so that taps on navigation drawer items arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener  {

    /**
     * The pager widget, which handles animation and allows swiping horizontally.
     */
    private ViewPager2 mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private FragmentStateAdapter pagerAdapter;
    /**
     * Index of the drawer menu item that onResume checks; onCreate sets it to 5 when it opens the
     * daily verse screen, which also skips the support prompt, and onResume resets it to 0 after
     * use.
     */
    int navIndex;
    float mRatio = 1.0f;
    int  mBaseDist;
    float mBaseRatio;
    static final float STEP = 200;
    /**
     * Zero-based book index for currentPosition, taken from Chapter.getBook() minus one, so it can
     * be used directly as the book spinner selection.
     */
    int currentBook;
    /**
     * Zero-based chapter index within currentBook, from Chapter.getChapter() minus one, used as
     * the chapter spinner selection.
     */
    int currentChapter;
    /**
     * Working copy of the CURRENT_TEXTSIZE preference; the size buttons keep it within 8 to 24 and
     * default it to 16.
     */
    int currentTextSize;
    /**
     * Zero-based pager index of the chapter in use; it doubles as the suffix of every per-chapter
     * preference key, so MARKED_, LASTVERSE_ and FADE_VERSES_ all refer to the chapter at this
     * index.
     */
    private int currentPosition;
    /**
     * Backing list of the pager: index i is page i, and its size is the page count that
     * ScreenSlidePagerAdapter reports.
     */
    public  List<Chapter> chapters;
    Spinner bookSpinner;
    Spinner chapterSpinner;
    NavigationView navigationView;
    SharedPreferences sharedPrefs;
    /**
     * INTENTID extra last read by onResume; null when the intent carries no such extra.
     */
    String intentId;
    /**
     * The activity itself, kept so anonymous listeners, where this is the listener, can still
     * reach DatabaseAccess.
     */
    Context context;
    /**
     * Held in a field so onDestroy can unregister the same callback object that was registered.
     */
    ViewPager2.OnPageChangeCallback viewPager2PageChangeCallback ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a full-screen window; a NullPointerException is swallowed so a failure here
        // does not stop the screen from starting.
        final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        try {
            this.getWindow().setFlags(flag, flag);
        } catch (NullPointerException ignored) {}

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() can return null, and that case is swallowed; otherwise the toolbar
        // shows no title because the spinners take its place.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (NullPointerException ignored) {}
        context = this;
        bookSpinner = findViewById(R.id.bookspinner);
        chapterSpinner = findViewById(R.id.chapterspinner);
        ImageView left = findViewById(R.id.left);
        ImageView right = findViewById(R.id.right);
        ImageView smaller = findViewById(R.id.smaller);
        ImageView larger = findViewById(R.id.larger);

        ImageView share = findViewById(R.id.share);
        ImageView note = findViewById(R.id.note);
        ImageView bookmark = findViewById(R.id.bookmark);
        ImageView favorite = findViewById(R.id.favorite);
        ImageView colors = findViewById(R.id.colors);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState() sets the icon
        // to match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navIndex = 0;
        // Item 0 is the Bible entry, which is this screen, so it starts checked.
        navigationView.getMenu().getItem(0).setChecked(true);
        // Runs on every launch; createNotificationChannel with an id that already exists does not
        // add a second channel.
        createChannels();
        // Stores the first-run day only once: milliseconds divided down to whole days since the
        // epoch, so 86,400,000 ms gives day 1.
        if (!sharedPrefs.contains("EPOCH_DAY")) {
            int epochDay = (int) ((((System.currentTimeMillis()) / 1000 / 60 / 60 / 24)));
            sharedPrefs.edit().putInt("EPOCH_DAY", epochDay).apply();
        }
        // Default 0 opens the first chapter; the saved value must be a valid index into chapters
        // for the lookups below.
        currentPosition = sharedPrefs.getInt("CURRENT_POSITION", 0);
        // get the list of chapters...
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        // The database is opened here for all lookups in the intent handling below and closed
        // after it.
        databaseAccess.open();
        chapters = new ArrayList<>();
        chapters = databaseAccess.getAllChapters(context);
        // Book and chapter numbers from Chapter are one-based, and subtracting one gives spinner
        // indexes, so book 1 chapter 1 becomes 0 and 0.
        currentBook = chapters.get(currentPosition).getBook() - 1;
        currentChapter = chapters.get(currentPosition).getChapter() - 1;
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // A VIEW intent with a URI routes by its path segments; a VIEW intent with no data falls
        // through to the generic action branch further down.
        if ((Intent.ACTION_VIEW.equals(action)) && (data!= null) ) {
            List<String> segments = data.getPathSegments();
            // A single segment equal to the bible_version string opens the first chapter.
            if ((segments.size() == 1)  && (segments.get(0).equals(getResources().getString(R.string.bible_version)))) {
                currentPosition = 0;
            } else if ((segments.size() == 1)  && (segments.get(0).equals("about"))) {
                        Intent openAbout = new Intent(this, AboutActivity.class);
                        startActivity(openAbout);
            } else if ((segments.size() > 1) && (segments.get(1).equals("dv"))) {
                navIndex = 5;
                int dailyId = Integer.parseInt(data.getLastPathSegment());
                Intent detailIntent = new Intent(this, DailyVerseActivity.class);
                detailIntent.putExtra("verseId", dailyId);
                startActivity(detailIntent);
            } else if ((segments.size() == 2) && (TextUtils.isDigitsOnly(segments.get(1)))) {
                // Two segments select a book by its one-based number; a number outside 1 to
                // number_of_books opens the first chapter, otherwise the book's first chapter is
                // looked up, so a path ending in 3 queries getCurrentChapter(2, 0) and subtracts
                // one to get a pager index.
                if ((Integer.parseInt(segments.get(1)) <= 0) || (Integer.parseInt(segments.get(1)) > Integer.parseInt(getResources().getString(R.string.number_of_books)))) {
                    currentPosition = 0;
                } else {
                    currentPosition = databaseAccess.getCurrentChapter(Integer.parseInt(segments.get(1)) - 1, 0) - 1;
                }
            } else if ((segments.size() == 3) && (TextUtils.isDigitsOnly(segments.get(2)))) {
                // Three segments add a one-based chapter number; a path ending in 3/4 queries
                // getCurrentChapter(2, 3); the book number is checked against the range as above.
                if ((Integer.parseInt(segments.get(1)) <=0) || (Integer.parseInt(segments.get(1)) > Integer.parseInt(getResources().getString(R.string.number_of_books)))) {
                    currentPosition = 0;
                } else {
                    currentPosition = databaseAccess.getCurrentChapter(Integer.parseInt(segments.get(1)) - 1, Integer.parseInt(segments.get(2)) - 1) - 1;
                }
            } else if ((segments.size() == 5) && (TextUtils.isDigitsOnly(segments.get(4)))) {
                // Five segments add a verse range that is saved as zero-based FADE_VERSES_ for the
                // target chapter, so verses 3 to 5 are stored as "2-4"; an out-of-range book falls
                // back to position 0 with "1-1".
                if ((Integer.parseInt(segments.get(1)) <= 0) || (Integer.parseInt(segments.get(1)) > Integer.parseInt(getResources().getString(R.string.number_of_books)))) {
                    currentPosition = 0;
                    sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, "1-1").apply();
                } else {
                    currentPosition = databaseAccess.getCurrentChapter(Integer.parseInt(segments.get(1)) - 1, Integer.parseInt(segments.get(2)) - 1) - 1;
                    sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, (Integer.parseInt(segments.get(3)) - 1) + "-" + (Integer.parseInt(segments.get(4)) - 1)).apply();
                }
            }
            // Empties the intent in place so later reads of getIntent() in this instance,
            // including onResume, find no action, data or extras to act on again; four segments or
            // any other shape match no branch but are still cleared.
            intent.replaceExtras(new Bundle());
            intent.setAction("");
            intent.setData(null);
            intent.setFlags(0);
        } else if (intent.getAction() != null ) {
            // The "dailyverse" action fades the start verse of the latest history entry on the
            // saved chapter, then opens DailyVerseActivity with VERSE_ID, defaulting to 1, and
            // sets navIndex to 5.
            if (intent.getAction().equals("dailyverse")) {
                History history = databaseAccess.getLastHistory();
                sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, history.getStartVerse() + "-" + history.getStartVerse()).apply();
                int verseId = intent.getIntExtra("VERSE_ID", 1);
                Log.i("DAILYID", "" + verseId);
                navIndex = 5;
                Intent detailIntent = new Intent(this, DailyVerseActivity.class);
                detailIntent.putExtra("verseId", verseId);
                startActivity(detailIntent);
                intent.replaceExtras(new Bundle());
                intent.setAction("");
                intent.setData(null);
                intent.setFlags(0);
            } else if (intent.getAction().equals("location")) {
                // The "location" action only writes the same single-verse fade from the latest
                // history entry and clears the intent.
                sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, databaseAccess.getLastHistory().getStartVerse() + "-" + databaseAccess.getLastHistory().getStartVerse()).apply();
                intent.replaceExtras(new Bundle());
                intent.setAction("");
                intent.setData(null);
                intent.setFlags(0);
            } else {
                // Any other action, such as a plain launcher start, also fades the latest history
                // start verse on the saved chapter, but leaves the intent as it is.
                History history = databaseAccess.getLastHistory();
                sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, history.getStartVerse() + "-" + history.getStartVerse()).apply();
            }
        }

        databaseAccess.close();

        // The share, note and favorite icons act on a marked range, so they are drawn at 0.9 alpha
        // when this chapter has a MARKED_ entry and dimmed to 0.5 when not; bookmark stays as is
        // because it uses LASTVERSE_ instead.
        if (sharedPrefs.contains("MARKED_" + currentPosition)) {
            share.setAlpha((float) 0.9);
            note.setAlpha((float) 0.9);
            favorite.setAlpha((float) 0.9);
        } else {
            share.setAlpha((float) 0.5);
            note.setAlpha((float) 0.5);
            favorite.setAlpha((float) 0.5);
        }

        // Instantiate a ViewPager2 and a PagerAdapter.
        mPager =  findViewById(R.id.pager);
        // The adapter reads chapters.size(), so it must be built after the chapter list has
        // loaded.
        pagerAdapter =  new ScreenSlidePagerAdapter(this);
        mPager.setAdapter(pagerAdapter);

        // Moves to the start page without animation, before the page change callback is registered
        // below.
        mPager.setCurrentItem(currentPosition);

        mPager.setPageTransformer(new ZoomOutPageTransformer());

        // fillSpinners reads mPager.getCurrentItem(), so it has to run after the start page is
        // set.
        fillSpinners();

        // Keeps one page on each side alive so a neighbouring chapter is ready when the user
        // swipes.
        mPager.setOffscreenPageLimit(1);

        viewPager2PageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // At this point currentPosition still holds the page being left, because
                // fillSpinners at the end of this method is what moves it to the new page, so
                // history is recorded for the chapter just read.
                if (sharedPrefs.contains("LASTVERSE_" + currentPosition)) {
                    if (currentPosition != position) {
                        String lastVerse = sharedPrefs.getString("LASTVERSE_" + currentPosition, "0");
                        Log.i("LASTVERSEHISTORY", currentPosition + "|" + lastVerse);
                        // LASTVERSE_ holds position times 1000 plus the verse, so a stored "12007"
                        // on position 12 gives verse 7; start and end are the same single verse.
                        int start = Integer.parseInt(lastVerse) - currentPosition * 1000;
                        int end = Integer.parseInt(lastVerse) - currentPosition * 1000;
                        long timeStamp = System.currentTimeMillis();
                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                        databaseAccess.open();
                        History history = databaseAccess.getLastHistory();
                        // A row is written only when there is an existing history entry and it
                        // differs in chapter or start verse, so reopening the same spot adds no
                        // duplicate; with no history at all nothing is written.
                        if (history != null) {
                            if ((history.getChapter() != currentPosition) || (history.getStartVerse() != start)) {
                                databaseAccess.setHistory(currentPosition, start, end, Long.toString(timeStamp));
                            }
                        }
                        databaseAccess.close();
                    }
                }
                // Saves the new page so the next launch and the text size buttons resume there.
                sharedPrefs.edit().putInt("CURRENT_POSITION", position).apply();
                if (sharedPrefs.contains("MARKED_" + position)) {
                    share.setAlpha((float) 0.9);
                    note.setAlpha((float) 0.9);
                    favorite.setAlpha((float) 0.9);
                } else {
                    share.setAlpha((float) 0.5);
                    note.setAlpha((float) 0.5);
                    favorite.setAlpha((float) 0.5);
                }
                // Updates currentPosition, currentBook and currentChapter to the new page and
                // refills the spinners, including the chapter list when the book has changed.
                fillSpinners();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        };
        mPager.registerOnPageChangeCallback(viewPager2PageChangeCallback);

        // Reduces the text size by one step, never below 8; a default of 16 becomes 15 on the
        // first tap.
        smaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTextSize =  sharedPrefs.getInt("CURRENT_TEXTSIZE",16);
                currentTextSize--;
                if (currentTextSize < 8) {
                    currentTextSize = 8;
                }
                sharedPrefs.edit().putInt("CURRENT_TEXTSIZE", currentTextSize).apply();
                // Reloads the position from preferences rather than trusting the field before the
                // pages are rebuilt.
                currentPosition =  sharedPrefs.getInt("CURRENT_POSITION", 0);
                String mark = "";
                if (sharedPrefs.contains("MARKED_" + currentPosition)) {
                    mark = sharedPrefs.getString("MARKED_" + currentPosition, "");
                }
                // Setting the same adapter again makes the pager drop its pages and create them
                // anew, which is how they pick up the new size; the marked range is read before
                // this and written back after it so it stays on the chapter.
                mPager.setAdapter(pagerAdapter);
                if (!mark.equals("")) {
                    sharedPrefs.edit().putString("MARKED_" + currentPosition, mark).apply();
                }
                // Jumps back to the saved chapter without animation once the pages are rebuilt.
                mPager.setCurrentItem(currentPosition, false);
            }
        });

        // Same rebuild as the smaller button but one step larger, never above 24, so 24 stays 24.
        larger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTextSize =  sharedPrefs.getInt("CURRENT_TEXTSIZE",16);
                currentTextSize++;
                if (currentTextSize > 24) {
                    currentTextSize = 24;
                }
                sharedPrefs.edit().putInt("CURRENT_TEXTSIZE", currentTextSize).apply();
                currentPosition =  sharedPrefs.getInt("CURRENT_POSITION", 0);
                String mark = "";
                if (sharedPrefs.contains("MARKED_" + currentPosition)) {
                    mark = sharedPrefs.getString("MARKED_" + currentPosition, "");
                }
                mPager.setAdapter(pagerAdapter);
                if ((mark != null) && (!mark.equals(""))){
                    sharedPrefs.edit().putString("MARKED_" + currentPosition, mark).apply();
                }
                mPager.setCurrentItem(currentPosition, false);
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager2 clamps the target to the valid range, so on the first chapter this
                // does nothing.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also clamped, so on the last chapter the pager stays put.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a marked range; without one only a toast is shown.
                if (!sharedPrefs.contains("MARKED_" + currentPosition)) {
                    showToast(getResources().getString(R.string.no_selected_verse));
                } else {
                    String selectedVerses = sharedPrefs.getString("MARKED_" + currentPosition, "");
                    // MARKED_ stores zero-based first and last verse as "a-b"; one is added for
                    // display, so "2-4" becomes verses 3 to 5.
                    String[] verses = selectedVerses.split("-");
                    int verse0 = Integer.parseInt(verses[0]) + 1;
                    int verse1 = Integer.parseInt(verses[1]) + 1;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                    databaseAccess.open();
                    // Returns the book number at index 0 and the chapter number at index 1 for
                    // this pager position; the book number is also what getBook turns into a name.
                    List<Integer> bk_ch = databaseAccess.getChapterAndBook(currentPosition);
                    String subject = "";
                    // A single verse is written as book chapter:verse, and a range as book
                    // chapter:first-last.
                    if (verse0 != verse1) {
                        subject = databaseAccess.getBook(bk_ch.get(0)) + " " + bk_ch.get(1) + ":" + verse0 + "-" + verse1;
                    } else {
                        subject = databaseAccess.getBook(bk_ch.get(0)) + " " + bk_ch.get(1) + ":" + verse0;
                    }
                    // Verse ids are looked up with the zero-based verse, and the loop appends
                    // every verse from the first id through the last id; the upper bound is
                    // queried again on each pass.
                    int verseIdCounter = databaseAccess.getVerseId(bk_ch.get(0), bk_ch.get(1), verse0 - 1);
                    String message = "";
                    while (verseIdCounter <= (databaseAccess.getVerseId(bk_ch.get(0), bk_ch.get(1), verse1 - 1))) {
                        String verse = databaseAccess.getVerseWithId(verseIdCounter);
                        // Paragraph marks stored in the verse text are removed before it is
                        // shared.
                        if (verse.contains("¶")) {
                            verse = verse.replaceAll("¶", "");
                        }
                        message += verse;
                        verseIdCounter++;
                    }
                    databaseAccess.close();
                    String link = "";

                    // The shared text is the reference, a blank line, the verse text, a blank
                    // line, then a link built from the bible version, book, chapter and one-based
                    // verses.
                    link = subject + "\n\n" + message + "\n\nhttps://scripture-share.example/" + getResources().getString(R.string.bible_version) + "/" + bk_ch.get(0) + "/" + bk_ch.get(1) + "/" + verse0 + "/" + verse1 + "/";
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                    // A chooser lets the user pick the app that receives the text, with the
                    // reference in its title.
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share) + " " + subject));
                }
            }
        });

        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Bookmarks the last verse read on this chapter from LASTVERSE_, decoded as in
                // onPageSelected; with no such entry the tap does nothing and shows no toast.
                if (sharedPrefs.contains("LASTVERSE_" + currentPosition)) {
                    String lastVerse = sharedPrefs.getString("LASTVERSE_" + currentPosition, "");
                    Log.i("LASTVERSE", lastVerse + "");
                    int start = Integer.parseInt(lastVerse) - currentPosition * 1000;
                    int end = Integer.parseInt(lastVerse) - currentPosition * 1000;

                    long timeStamp = System.currentTimeMillis();
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                    databaseAccess.open();
                    databaseAccess.setBookmark(currentPosition, start, end, Long.toString(timeStamp));
                    databaseAccess.close();
                    showToastShort(getResources().getString(R.string.verse_bookmarked));
                }
            }
        });

        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A note needs a marked range; otherwise only a toast is shown.
                if (!sharedPrefs.contains("MARKED_" + currentPosition)) {
                    showToast(getResources().getString(R.string.no_selected_verse));
                } else {
                    getNoteForm();
                }
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sharedPrefs.contains("MARKED_" + currentPosition)) {
                    showToast(getResources().getString(R.string.no_selected_verse));
                } else {
                    // Unlike share, the favorite stores the zero-based values from MARKED_ as they
                    // are, so "2-4" is saved as start 2 and end 4.
                    String startEnd = sharedPrefs.getString("MARKED_" + currentPosition, "");
                    String[] values = startEnd.split("-");
                    int start = Integer.parseInt(values[0]);
                    int end = Integer.parseInt(values[1]);
                    long timeStamp = System.currentTimeMillis();
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                    databaseAccess.open();
                    databaseAccess.setFavorite(currentPosition, start, end, Long.toString(timeStamp));
                    databaseAccess.close();
                    showToastShort(getResources().getString(R.string.verse_favorited));
                }
            }
        });

        colors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(MainActivity.this, colors);
                popupMenu.getMenuInflater().inflate(R.menu.color_menu, popupMenu.getMenu());
                // Ticks the saved colour choice; the stored value is used as a menu item index.
                int colorPos = sharedPrefs.getInt("COLOR_POSITION", 0);
                popupMenu.getMenu().getItem(colorPos).setChecked(true);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item's order is saved as the colour index, so the order values in
                        // the colour menu have to match the item positions that getItem uses
                        // above.
                        int index =  item.getOrder();
                        sharedPrefs.edit().putInt("COLOR_POSITION", index).apply();
                        String mark = "";
                        if (sharedPrefs.contains("MARKED_" + currentPosition)) {
                            mark = sharedPrefs.getString("MARKED_" + currentPosition, "");
                        }
                        // Rebuilds the pages the same way as the text size buttons so they redraw
                        // in the new colours, keeping the marked range; the spinner layouts follow
                        // COLOR_POSITION on the next fillSpinners call.
                        mPager.setAdapter(pagerAdapter);
                        if ((mark != null) && (!mark.equals(""))){
                            sharedPrefs.edit().putString("MARKED_" + currentPosition, mark).apply();
                        }
                        mPager.setCurrentItem(currentPosition, false);
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        // App Visit Count
        int visitCount = sharedPrefs.getInt("VISIT_COUNT", 0);
        // Counts every onCreate as one visit.
        visitCount++;
        sharedPrefs.edit().putInt("VISIT_COUNT", visitCount).apply();
        boolean paidSub = sharedPrefs.getBoolean("PAID_SUB", false);
        int pauseSubscribe = sharedPrefs.getInt("REMINDER_PAUSE", 0);
        // Same day number as EPOCH_DAY, compared with REMINDER_PAUSE, which is also a day number.
        int today = (int) ((((System.currentTimeMillis()) / 1000 / 60 / 60 / 24)));
        if (!paidSub) {
            // Unless PAID_SUB is set, a start that did not open the daily verse screen and comes
            // after the pause day shows AboutActivity on the third visit and on every seventh, so
            // visits 3, 7, 14 and 21 show it while 6 does not.
            if ((navIndex != 5) && (today > pauseSubscribe)){
                if ((visitCount == 3) || ((visitCount % 7) == 0)) {
                    Intent openAbout = new Intent(this, AboutActivity.class);
                    startActivity(openAbout);
                }
            }
        }
        // Alarms are scheduled only on the first recorded visit.
        if (visitCount == 1) {
            setNotificationAlarms();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no options menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Bible entry is this screen, so it only closes the drawer; every other entry starts
        // its own activity on top.
        if (id == R.id.nav_the_bible) {
        } else if (id == R.id.nav_daily_verse) {
            Intent openDailyVerse = new Intent(this, DailyVerseActivity.class);
            startActivity(openDailyVerse);
        } else if (id == R.id.nav_favorites) {
            Intent openFavorites = new Intent(this, FavoriteActivity.class);
            startActivity(openFavorites);
        } else if (id == R.id.nav_notes) {
            Intent openNotes = new Intent(this, NoteActivity.class);
            startActivity(openNotes);
        } else if (id == R.id.nav_bookmarks) {
            Intent openBookmark = new Intent(this, BookmarkActivity.class);
            startActivity(openBookmark);
        } else if (id == R.id.nav_history) {
            Intent openHistory = new Intent(this, HistoryActivity.class);
            startActivity(openHistory);
        } else if (id == R.id.nav_support) {
            Intent openAbout = new Intent(this, AboutActivity.class);
            startActivity(openAbout);
        }else if (id == R.id.nav_settings) {
            Intent openSettings = new Intent(this, SettingsActivity.class);
            startActivity(openSettings);
        }

        // The drawer closes for every item, and returning true shows the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Page transition that shrinks and fades pages as they move off center; position is 0 for the
     * centered page, -1 one full page to the left and 1 one to the right.
     */
    public class ZoomOutPageTransformer implements ViewPager2.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0f);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // The scale never drops below 0.85; at position 0.1 it is 0.9, so a 1000 by 2000
                // px page gets a horizontal margin of 50 and a vertical margin of 100.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // The translation pulls the shrunk page back toward the center from either side;
                // with the margins above it is 50 minus 100 / 2, which is 0.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // Alpha runs from 0.5 at the smallest scale to 1 at full size, so scale 0.9 gives
                // 0.5 plus 0.05 / 0.15 times 0.5, about 0.67.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0f);
            }
        }
    }

    /**
     * Supplies one page per chapter and passes the pager position to the page so it knows which
     * chapter to show.
     */
    public class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        @NonNull
        public Fragment createFragment(int position) {
            return ScreenSlidePageFragment.newInstance(position);
        }

        @Override
        public int getItemCount() {
            // The page count follows the chapter list, so chapters must be loaded before this
            // adapter is set.
            return chapters.size();
        }
    }
    /**
     * Syncs currentPosition, currentBook and currentChapter with the page on screen, then refills
     * both spinners using layouts that match the colour setting.
     */
    void fillSpinners() {
        currentPosition = mPager.getCurrentItem();
        currentBook = chapters.get(currentPosition).getBook() - 1;
        currentChapter = chapters.get(currentPosition).getChapter() - 1;
        // A local preferences reference that shadows the field but reads the same default
        // preferences.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int colorPos = sharedPrefs.getInt("COLOR_POSITION", 0);
        int spinnerLayout = R.layout.spinner_item;
        int spinnerLayout2 = R.layout.spinner_item_2;
        int spinnerDropDown = R.layout.spin_item;
        // Colour 0 or 2 uses the plain layouts, 1 or 3 the high variants and 4 the sepia ones; any
        // other value keeps the plain layouts set above.
        if (colorPos == 0 || colorPos == 2) {
            spinnerLayout = R.layout.spinner_item;
            spinnerLayout2 = R.layout.spinner_item_2;
            spinnerDropDown = R.layout.spin_item;
        }
        if (colorPos == 1 || colorPos == 3) {
            spinnerLayout = R.layout.spinner_item_high;
            spinnerLayout2 = R.layout.spinner_item_2_high;
            spinnerDropDown = R.layout.spin_item_high;
        }
        if (colorPos == 4) {
            spinnerLayout = R.layout.spinner_item_sepia;
            spinnerLayout2 = R.layout.spinner_item_2_sepia;
            spinnerDropDown = R.layout.spin_item_sepia;
        }
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();

        List<String> books = new ArrayList<>();
        // Replaces the empty list with the book names from the database.
        books = databaseAccess.getBooks(this);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, spinnerLayout, books);
           adapter1.setDropDownViewResource(spinnerDropDown);

        bookSpinner.setAdapter(adapter1);
        // The selection is set before the listener is attached, and the listener only acts when
        // the position differs from currentBook, so showing the current book never moves the
        // pager.
        bookSpinner.setSelection(currentBook);
        bookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a new book opens its first chapter; the animated jump fires
                // onPageSelected, which calls this method again and refills the chapter spinner
                // for the new book.
                if (position != currentBook) {
                    currentBook = position;
                    currentChapter = 0;
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                    databaseAccess.open();
                    currentPosition = databaseAccess.getCurrentChapter(currentBook, currentChapter) - 1;
                    mPager.setCurrentItem(currentPosition, true);
                    databaseAccess.close();
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        List<String> chaps = new ArrayList<>();
        // getChapters takes the one-based book number, hence the plus one.
        chaps = databaseAccess.getChapters(currentBook + 1, this);
        ArrayAdapter<String> chapterAdapter = new ArrayAdapter<>(this, spinnerLayout2, chaps);
        chapterAdapter.setDropDownViewResource(spinnerDropDown);
        chapterSpinner.setAdapter(chapterAdapter);
        chapterSpinner.setSelection(currentChapter);
        chapterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores reselection of the chapter already shown, which also covers the initial
                // selection set above.
                if (currentChapter != position) {
                    currentChapter = position;
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                    databaseAccess.open();
                    // getCurrentChapter takes zero-based book and chapter and its result minus one
                    // is the pager index, the same lookup the link handling in onCreate uses.
                    currentPosition = databaseAccess.getCurrentChapter(currentBook, currentChapter) - 1;
                    mPager.setCurrentItem(currentPosition, true);
                    databaseAccess.close();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The listeners open their own instances because this one is closed before any selection
        // can happen.
        databaseAccess.close();
    }

    /**
     * Long-duration, centered toast; showToastShort does the same for short messages.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Centres the toast and its message text and sets the text to 18 sp. A text toast has
        // no view to style once the app targets Android 11, and shows plain.
        ViewGroup group = (ViewGroup) toast.getView();
        if (group != null) {
            TextView messageTextView = (TextView) group.getChildAt(0);
            messageTextView.setGravity(Gravity.CENTER);
            messageTextView.setTextSize(18);
        }
        toast.show();
    }

    /**
     * Views of the note dialog that is open, held in fields so the TextWatcher field can reach
     * them; each getNoteForm call replaces them with the new dialog's views.
     */
    EditText noteView;
    Button dialogOKbutton;

    /**
     * Builds a borderless note dialog at 85% of the screen width and height; the OK button stays
     * disabled until the note has at least three characters, and saving stores the note against
     * the chapter's marked range.
     */
    private void getNoteForm() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.note_prompt);
        dialog.setTitle(getResources().getString(R.string.edit_note) );
        ImageButton btnCancel = dialog.findViewById(R.id.btnCancel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // On a display 1080 px wide the dialog is 918 px wide; the fractional part is dropped in
        // the int cast below.
        double width = getResources().getDisplayMetrics().widthPixels * 0.85;
        double height = getResources().getDisplayMetrics().heightPixels * 0.85;
        noteView = dialog.findViewById(R.id.editNote);
        dialogOKbutton = dialog.findViewById(R.id.dialogOKbutton);
        dialogOKbutton.setEnabled(false);
        dialogOKbutton.setAlpha((float) 0.3);
        InputFilter[] filterArray = new InputFilter[1];
        // Notes are capped at 1200 characters as they are typed.
        filterArray[0] = new InputFilter.LengthFilter(1200);
        noteView.setFilters(filterArray);
        // Each call creates a new EditText, so the shared watcher is added once per dialog view.
        noteView.addTextChangedListener(mNoteWatcher);
        // Shows the prompt as an error on the empty field until the watcher finds enough text.
        noteView.setError(getResources().getString(R.string.add_note));
        dialog.getWindow().setLayout((int)width,(int)height);
        dialog.show();
        btnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogOKbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showToastShort(getResources().getString(R.string.note_saved));
                dialog.dismiss();
                String note = ((EditText) dialog.findViewById(R.id.editNote)).getText().toString();
                // Uses the chapter on screen when OK is pressed; the range is zero-based, as for
                // favorites.
                String startEnd = sharedPrefs.getString("MARKED_" + currentPosition, "");
                String[] values = startEnd.split("-");
                int start = Integer.parseInt(values[0]);
                int end = Integer.parseInt(values[1]);
                long timeStamp = System.currentTimeMillis();
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                databaseAccess.open();
                databaseAccess.setNote(currentPosition, start, end, Long.toString(timeStamp),note);
                databaseAccess.close();
            }
        });
    }

    /**
     * Shared watcher that enables OK only once the note reaches three characters: two characters
     * keep it disabled at 0.3 alpha with the error shown, while three enable it at full alpha.
     */
    private final TextWatcher mNoteWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (noteView.length() < 3)
                noteView.setError(getResources().getString(R.string.add_note));
            if (noteView.length() < 3) {
                dialogOKbutton.setAlpha((float) 0.3);
                dialogOKbutton.setEnabled(false);
            } else {
                dialogOKbutton.setAlpha((float) 1.0);
                dialogOKbutton.setEnabled(true);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }



    };

    /**
     * Short-duration version of showToast with the same centering and 18 sp text when the toast
     * has a view.
     */
    private void showToastShort(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ViewGroup group = (ViewGroup) toast.getView();
        if (group != null) {
            TextView messageTextView = (TextView) group.getChildAt(0);
            messageTextView.setGravity(Gravity.CENTER);
            messageTextView.setTextSize(18);
        }
        toast.show();
    }
    /**
     * Both notification preferences default to true; for each one that is on, the alarm is
     * scheduled and the matching boot receiver component is enabled, and that setting persists,
     * while DONT_KILL_APP keeps the app running during the change.
     */
    private void setNotificationAlarms() {
        boolean daily = sharedPrefs.getBoolean("TODAYS_NOTIFICATION", true);
        boolean location = sharedPrefs.getBoolean("LOCATION_NOTIFICATION", true);
        ComponentName receiverDaily = new ComponentName(context, AlarmBootReceiverDaily.class);
        PackageManager pmDaily = context.getPackageManager();
        ComponentName receiverLoc = new ComponentName(context, AlarmBootReceiverLocation.class);
        PackageManager pmLoc = context.getPackageManager();
        if (daily) {
            setDailyAlarm();
            pmDaily.setComponentEnabledSetting(receiverDaily,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
        if (location) {
            setLocationAlarm();
            pmLoc.setComponentEnabledSetting(receiverLoc,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Channels exist only on API 26 and above, so both are created under that check, each with
     * default importance, vibration on and lights off.
     */
    private void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mLoc =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "Bible Location Notification";
            String description = "For more information, please open this link: http://www.scripture-share.example";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Channel id "location_notification"; notifications posted to this channel have to use
            // the same id.
            NotificationChannel location = new NotificationChannel("location_notification", name, importance);
            location.setDescription(description);
            location.enableLights(false);
            location.enableVibration(true);
            mLoc.createNotificationChannel(location);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mDaily =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "Daily Verse Notification";
            String description = "For more information, please open this link: http://www.scripture-share.example";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Channel id "daily_notification" for the daily verse notification.
            NotificationChannel daily = new NotificationChannel("daily_notification", name, importance);
            daily.setDescription(description);
            daily.enableLights(false);
            daily.enableVibration(true);
            mDaily.createNotificationChannel(daily);
        }
    }

    /**
     * Repeating broadcast to AlarmLocationReceiver starting in the evening, with request code 1 so
     * its PendingIntent stays separate from the daily alarm's code 2.
     */
    private void setLocationAlarm() {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent i = new Intent(context, AlarmLocationReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, i, 0);
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        // The first alarm is at the next 20:00; an hour already past today moves to tomorrow.
        // RTC does not wake the device, and the daily repeat is inexact.
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 20);
        // Same helper as setDailyAlarm for moving the start time forward.
        AlarmBootReceiverDaily.startAtTheNextHourOf(alarmStartTime);
        alarmMgr.setInexactRepeating(AlarmManager.RTC, alarmStartTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Repeating broadcast to AlarmDailyReceiver starting at hour 12, request code 2, on the same
     * inexact daily RTC schedule as the location alarm.
     */
    private void setDailyAlarm() {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent i = new Intent(context, AlarmDailyReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2, i, 0);
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        // Hour 12 is the first noon; the helper below adjusts the date as in setLocationAlarm.
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 12);
        AlarmBootReceiverDaily.startAtTheNextHourOf(alarmStartTime);
        alarmMgr.setInexactRepeating(AlarmManager.RTC, alarmStartTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Replaces the stored intent so onResume, which runs after this, reads the new intent's
     * extras; the link and action handling in onCreate does not run for a new intent.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
    }

    /**
     * Handles INTENTID values FAVORITE, BOOKMARK, HISTORY, NOTE and DAILYVERSE the same way: jump
     * to chapterId and fade startVerse to endVerse there, so extras of 40, 2 and 5 save position
     * 40 and FADE_VERSES_40 as "2-5".
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                intentId = extras.getString("INTENTID");
                Log.i("INTENTID: ", intentId + "");
                if (intentId != null) {
                    if (intentId.equals("FAVORITE")) {
                        currentPosition = extras.getInt("chapterId", 0);
                        // chapterId must be a valid index into chapters, and it defaults to 0 when
                        // missing.
                        currentBook = chapters.get(currentPosition).getBook() - 1;
                        currentChapter = chapters.get(currentPosition).getChapter() - 1;
                        int startVerse = extras.getInt("startVerse", 0);
                        int endVerse = extras.getInt("endVerse", 0);
                        Log.i("CHAPTERID: ", currentPosition + "");
                        sharedPrefs.edit().putInt("CURRENT_POSITION", currentPosition).apply();
                        sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, startVerse + "-" + endVerse).apply();
                        // Clears the intent so the jump is not repeated on the next resume.
                        intent.replaceExtras(new Bundle());
                        intent.setAction("");
                        intent.setData(null);
                        intent.setFlags(0);
                        // A new adapter recreates every page so the target chapter starts fresh
                        // and reads the fade that was just saved.
                        pagerAdapter =  new ScreenSlidePagerAdapter(this);
                        mPager.setAdapter(pagerAdapter);
                        mPager.setCurrentItem(currentPosition);
                        navigationView.getMenu().getItem(0).setChecked(true);
                    }
                    if (intentId.equals("BOOKMARK")) {
                        currentPosition = extras.getInt("chapterId", 0);
                        currentBook = chapters.get(currentPosition).getBook() - 1;
                        currentChapter = chapters.get(currentPosition).getChapter() - 1;
                        int startVerse = extras.getInt("startVerse", 0);
                        int endVerse = extras.getInt("endVerse", 0);
                        Log.i("CHAPTERID: ", currentPosition + "");
                        sharedPrefs.edit().putInt("CURRENT_POSITION", currentPosition).apply();
                        sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, startVerse + "-" + endVerse).apply();
                        intent.replaceExtras(new Bundle());
                        intent.setAction("");
                        intent.setData(null);
                        intent.setFlags(0);
                        pagerAdapter =  new ScreenSlidePagerAdapter(this);
                        mPager.setAdapter(pagerAdapter);
                        mPager.setCurrentItem(currentPosition);
                        navigationView.getMenu().getItem(0).setChecked(true);
                    }
                    if (intentId.equals("HISTORY")) {
                        currentPosition = extras.getInt("chapterId", 0);
                        currentBook = chapters.get(currentPosition).getBook() - 1;
                        currentChapter = chapters.get(currentPosition).getChapter() - 1;
                        int startVerse = extras.getInt("startVerse", 0);
                        int endVerse = extras.getInt("endVerse", 0);
                        Log.i("CHAPTERID: ", currentPosition + "");
                        sharedPrefs.edit().putInt("CURRENT_POSITION", currentPosition).apply();
                        sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, startVerse + "-" + endVerse).apply();
                        intent.replaceExtras(new Bundle());
                        intent.setAction("");
                        intent.setData(null);
                        intent.setFlags(0);
                        pagerAdapter =  new ScreenSlidePagerAdapter(this);
                        mPager.setAdapter(pagerAdapter);
                        mPager.setCurrentItem(currentPosition);
                        navigationView.getMenu().getItem(0).setChecked(true);
                    }
                    if (intentId.equals("NOTE")) {
                        currentPosition = extras.getInt("chapterId", 0);
                        currentBook = chapters.get(currentPosition).getBook() - 1;
                        currentChapter = chapters.get(currentPosition).getChapter() - 1;
                        int startVerse = extras.getInt("startVerse", 0);
                        int endVerse = extras.getInt("endVerse", 0);
                        Log.i("CHAPTERID: ", currentPosition + "");
                        sharedPrefs.edit().putInt("CURRENT_POSITION", currentPosition).apply();
                        sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, startVerse + "-" + endVerse).apply();
                        intent.replaceExtras(new Bundle());
                        intent.setAction("");
                        intent.setData(null);
                        intent.setFlags(0);
                        pagerAdapter =  new ScreenSlidePagerAdapter(this);
                        mPager.setAdapter(pagerAdapter);
                        mPager.setCurrentItem(currentPosition);
                        navigationView.getMenu().getItem(0).setChecked(true);
                    }
                    if (intentId.equals("DAILYVERSE")) {
                        currentPosition = extras.getInt("chapterId", 0);
                        currentBook = chapters.get(currentPosition).getBook() - 1;
                        currentChapter = chapters.get(currentPosition).getChapter() - 1;
                        int startVerse = extras.getInt("startVerse", 0);
                        int endVerse = extras.getInt("endVerse", 0);
                        sharedPrefs.edit().putInt("CURRENT_POSITION", currentPosition).apply();
                        sharedPrefs.edit().putString("FADE_VERSES_" + currentPosition, startVerse + "-" + endVerse).apply();
                        intent.replaceExtras(new Bundle());
                        intent.setAction("");
                        intent.setData(null);
                        intent.setFlags(0);
                        pagerAdapter =  new ScreenSlidePagerAdapter(this);
                        mPager.setAdapter(pagerAdapter);
                        mPager.setCurrentItem(currentPosition);
                        navigationView.getMenu().getItem(0).setChecked(true);
                    }
                }
            }
        }
        // Checks the drawer entry chosen during onCreate, such as 5 after a daily verse launch,
        // then resets it so later resumes check the Bible entry.
        navigationView.getMenu().getItem(navIndex).setChecked(true);
        navIndex = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the last verse read on the current chapter when the screen is left, with the
        // same decoding and duplicate check as onPageSelected.
        if (sharedPrefs.contains("LASTVERSE_" + currentPosition)) {
            String lastVerse = sharedPrefs.getString("LASTVERSE_" + currentPosition, "0");
            Log.i("LASTVERSEHISTORY", currentPosition + "|" + lastVerse);
            int start = Integer.parseInt(lastVerse) - currentPosition * 1000;
            int end = Integer.parseInt(lastVerse) - currentPosition * 1000;
            long timeStamp = System.currentTimeMillis();
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
            databaseAccess.open();
            History history = databaseAccess.getLastHistory();
            if (history != null) {
                if ((history.getChapter() != currentPosition) || (history.getStartVerse() != start)) {
                    databaseAccess.setHistory(currentPosition, start, end, Long.toString(timeStamp));
                }
            }
            databaseAccess.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback registered in onCreate.
        mPager.unregisterOnPageChangeCallback(viewPager2PageChangeCallback);
        // Removes the marked range and fade only for the chapter shown last, so they do not carry
        // into the next launch on that chapter.
        sharedPrefs.edit().remove("MARKED_" + currentPosition).apply();
        sharedPrefs.edit().remove("FADE_VERSES_" + currentPosition).apply();
    }
}
