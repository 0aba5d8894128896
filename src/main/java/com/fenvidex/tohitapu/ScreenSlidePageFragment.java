/*
 * Shows one chapter per pager position as a vertical list of verse TextViews and applies a stored
 * color scheme to both the page and the host activity's toolbar and icons. onCreate must run
 * first, because it sets the page number and context that every later step reads. Tapping verses
 * builds one contiguous yellow range, saves it as "start-end" child indices under MARKED_<page>,
 * and dims or brightens the activity's share, note and favorite icons. Scrolling records the
 * topmost fully visible verse id under LASTVERSE_<page>. A FADE_VERSES_<page> entry makes the page
 * scroll to that range and animate it from yellow back to the background color once.
 */
package com.fenvidex.tohitapu;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScreenSlidePageFragment extends Fragment {
    /**
     * Number of highlighted verses, shared by every click handler on this page and reset at the
     * start and middle of each click.
     */
    int yellowCount = 0;
    /**
     * Set in onCreateView from the chosen scheme before getChapter runs, which reads textColor for
     * every verse and backColor as the end color of the fade animation.
     */
    int views = 0, textColor, backColor;
    /**
     * Pager position read from the arguments; it picks the chapter and builds the MARKED_,
     * LASTVERSE_ and FADE_VERSES_ keys and the verse ids.
     */
    private int mPageNumber;
    Context context;
    /**
     * Both are assigned in getChapter and kept as fields so onDestroyView can detach the same
     * listener from the same scroll view.
     */
    ScrollView scrollView;
    ViewTreeObserver.OnScrollChangedListener onScrollListener;


    /**
     * Stores the position in the arguments Bundle rather than a field, so the fragment framework
     * can restore it when it recreates the fragment; onCreate reads it back under the same
     * "position" key.
     */
    public static ScreenSlidePageFragment newInstance(int position) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects arguments set by newInstance; getArguments() would be null for a fragment built any
     * other way, and getInt would then throw.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt("position");
        context = getContext();
    }

    /**
     * Reads COLOR_POSITION, fills textColor and backColor, recolors the activity chrome to match,
     * then builds the chapter into the freshly inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int colorPosition = prefs.getInt("COLOR_POSITION", 0);

        // Scheme mapping: 1 light high contrast, 2 dark, 3 dark high contrast, 4 sepia, and 0 or
        // any other stored value falls through to the plain light scheme.
        if(colorPosition == 3) {
            backColor = ContextCompat.getColor(context, R.color.colorHighPrimaryDark);
            textColor = ContextCompat.getColor(context, R.color.colorHighPrimary);
            switchToDarkHigh();
        } else if(colorPosition == 4) {
            backColor = ContextCompat.getColor(context, R.color.colorSepia);
            textColor = ContextCompat.getColor(context, R.color.colorSepiaDark);
            switchToSepia();
        } else if(colorPosition == 1) {
            backColor = ContextCompat.getColor(context, R.color.colorHighPrimary);
            textColor = ContextCompat.getColor(context, R.color.colorHighPrimaryDark);
            switchToLightHigh();
        } else if(colorPosition == 2) {
            backColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
            textColor = ContextCompat.getColor(context, R.color.colorPrimary);
            switchToDark();
        } else {
            backColor = ContextCompat.getColor(context, R.color.colorPrimary);
            textColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
            switchToLight();
        }

        // Must follow the color selection, because getChapter colors each verse with textColor and
        // fades toward backColor.
        getChapter(mPageNumber, context, rootView);

        return rootView;
    }

    /**
     * Removing MARKED_ and LASTVERSE_ means a highlight or reading position only lasts while this
     * page's view exists; a recreated view starts unmarked.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove("MARKED_" + mPageNumber).apply(); //Get rid of the stored marked range
        prefs.edit().remove("LASTVERSE_" + mPageNumber).apply();
        // Detaches the listener added in getChapter so findTopVisibleView stops writing LASTVERSE_
        // for a page whose view is gone.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollListener);

    }

    /**
     * Looks up the chapter for this position, wires the scroll tracker, adds one TextView per
     * verse with the tap-to-highlight logic, restores any saved MARKED_ range and plays a pending
     * fade; the database is opened here and closed only after both queries.
     */
    private void getChapter(int position, final Context context, final ViewGroup view) {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        List<Chapter> chapterList = new ArrayList<>();
        chapterList = databaseAccess.getAllChapters(context);
        final ImageView share = getActivity().findViewById(R.id.share);
        final ImageView note = getActivity().findViewById(R.id.note);
        final ImageView favorite = getActivity().findViewById(R.id.favorite);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Chapter numbers are reduced by one here and increased by one again in the getChapter
        // query, so a Chapter with book 1 and chapter 3 queries book 1, chapter 3.
        int book = (chapterList.get(position).getBook())-1;
        int chapter = (chapterList.get(position).getChapter())-1;
        final int textSize = prefs.getInt("CURRENT_TEXTSIZE", 16);
        final LinearLayout chapterView = view.findViewById(R.id.chapter);

        scrollView = view.findViewById(R.id.chapterScroll);
        // getLocalVisibleRect in findTopVisibleView overwrites this Rect for every child it
        // checks, so the hit rect written here only holds until the first scroll event.
        final Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        onScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                findTopVisibleView(chapterView, scrollBounds);
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollListener);

        // Clearing the container makes child index j equal verse index i, which the MARKED_ and
        // FADE_VERSES_ ranges and the id arithmetic depend on.
        chapterView.removeAllViews();
        List<String> verseList = new ArrayList<>();
        verseList = databaseAccess.getChapter(book+1,chapter+1);

        String marked = "";
        int markedStart = 0;
        int markedEnd = 0;
        // The stored value is "start-end" in zero-based child indices, so "2-5" highlights verses
        // 3 to 6; with no key, start and end stay 0 and marked stays empty.
        if(prefs.contains("MARKED_" + position)){
            marked = prefs.getString("MARKED_" + position, "");
            String[] offsets = marked.split("-");
            markedStart = Integer.parseInt(offsets[0]);
            markedEnd = Integer.parseInt(offsets[1]);
        }

        for (int i = 0;i < verseList.size(); i++) {

            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            String html = "";
            // A pilcrow in the verse text is stripped and replaced by a leading line break, which
            // puts an empty line before that verse.
            if (verseList.get(i).contains("¶")){
                verseList.set(i, verseList.get(i).replaceAll("¶",""));
                html += "<br>";
            }
            html += "<sup><small>"+(i+1)+"</small></sup> "+verseList.get(i);
            textView.setText(Html.fromHtml(html));
            textView.setTextColor(textColor);
            textView.setAlpha((float) .8);
            // Id and tag are page*1000 plus the verse index, for example 5002 for the third verse
            // of page 5; they rise by one per verse, which lets the click handler walk a range
            // with findViewById and the fade find verses by tag.
            textView.setId(position*1000+i);
            textView.setTag(position*1000+i);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            float d = getResources().getDisplayMetrics().density;
            // Converts 8dp to pixels and rounds to nearest, so at density 2.75 the padding is
            // (int) 22.5 = 22 pixels.
            int padding = (int) (8 * d + 0.5f);  // padding in pixels
            textView.setPadding(padding,0,padding,0);

            // The empty check keeps verse 0 from being highlighted when no range was stored, since
            // both bounds default to 0.
            if ((i >= markedStart && i <= markedEnd) && !marked.equals("")) {
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
            }

            // Tapping grows, shrinks or clears a single contiguous yellow range, then saves the
            // range and updates the icon alpha; every case below reads colorInt and the
            // yellowCount taken before any change.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int currentID = v.getId();

                    // Backgrounds here are only ever set with setBackgroundColor, so a non-null
                    // background is read as a ColorDrawable; colorInt stays 0 when the verse has
                    // none.
                    ColorDrawable viewColor = (ColorDrawable) v.getBackground();
                    int colorInt = 0;
                    if (viewColor != null) {
                        colorInt = viewColor.getColor();
                    }
                    LinearLayout parent = (LinearLayout) v.getParent();
                    int childCount = parent.getChildCount();

                    // Counts the yellow verses before the tap changes anything, which picks the
                    // case handled below.
                    yellowCount = 0;
                    for (int j = 0; j < childCount; j++) {
                        View childAt = parent.getChildAt(j);
                        Drawable drawable = childAt.getBackground();
                        if (drawable != null) {
                            ColorDrawable viewColorChild = (ColorDrawable) drawable;
                            if (viewColorChild.getColor() == ContextCompat.getColor(context, R.color.colorYellow)) {
                                    yellowCount++;
                            }
                        }
                    }
                    // Nothing marked yet: the tapped verse starts a new range; yellowCount stays
                    // 0, so no later case applies.
                    if(yellowCount == 0){
                        v.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                    }

                    // Tapping the only yellow verse clears it, and yellowCount is set to 0 so the
                    // next case does not mark it again.
                    if (yellowCount == 1 && colorInt == ContextCompat.getColor(context, R.color.colorYellow)){
                        v.setBackground(null);
                        yellowCount = 0;
                    }
                    // One other verse is yellow: the tapped verse turns yellow and every id
                    // between each marked verse and the tapped one is filled; with 5003 marked and
                    // 5007 tapped, 5003 to 5007 end up yellow.
                    if (yellowCount == 1) {
                        v.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                        for (int j = 0; j < childCount; j++) {
                            View childAt = parent.getChildAt(j);

                            Drawable drawable = childAt.getBackground();
                            if (drawable != null) {
                                childAt.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                                int markedId = childAt.getId();
                                if (markedId > currentID) {
                                    for (int i = currentID; i < markedId; i++) {
                                        View child = parent.findViewById(i);
                                        child.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                                    }
                                } else {
                                    for (int i = markedId; i <currentID; i++) {
                                        View child = parent.findViewById(i);
                                        child.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                                    }
                                }
                            }
                        }
                    }
                    // Tapping inside a range of two or more clears every verse on the page.
                    if (yellowCount >= 2 && colorInt == ContextCompat.getColor(context, R.color.colorYellow)) {
                        for (int j = 0; j < childCount; j++) {
                            View childAt = parent.getChildAt(j);
                            childAt.setBackground(null);
                        }
                    }

                    // Tapping outside a range of two or more stretches it to the tapped verse;
                    // with 5003 to 5005 marked and 5001 tapped, the fill from 5001 gives 5001 to
                    // 5005.
                    if (yellowCount >= 2 && colorInt != ContextCompat.getColor(context, R.color.colorYellow)) {
                        v.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                        for (int j = 0; j < childCount; j++) {
                            View childAt = parent.getChildAt(j);
                            Drawable drawable = childAt.getBackground();
                            if (drawable != null) {
                                childAt.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                                int markedId = childAt.getId();
                                if (markedId > currentID) {
                                    for (int i = currentID; i < markedId; i++) {
                                        View child = parent.findViewById(i);
                                        child.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                                    }
                                } else {
                                    for (int i = markedId; i <currentID; i++) {
                                        View child = parent.findViewById(i);
                                        child.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                                    }
                                }
                            }
                        }
                    }

                    // The recount treats any non-null background as marked and records the first
                    // and last child index; these Strings are new locals in the listener, separate
                    // from the ints read from MARKED_.
                    yellowCount = 0;
                    String markedStart = "";
                    String markedEnd = "";
                    for (int j = 0; j < childCount; j++) {
                        View childAt = parent.getChildAt(j);
                        Drawable drawable = childAt.getBackground();
                        if (drawable != null) {
                            yellowCount++;
                            if (markedStart.equals("")) {
                                markedStart = "" + j; //first position of marked yellow verses
                            }
                            markedEnd = "" + j; //last position of marked yellow verses
                        }
                    }
                    // A range such as child 3 to child 7 is saved as "3-7"; when nothing is marked
                    // the key is removed, so a rebuilt page shows no highlight.
                    if(!markedStart.equals("")) {
                            String markedRange = markedStart + "-" + markedEnd;
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("MARKED_" + position, markedRange).apply();
                        }
                        else {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("MARKED_" + position).apply();
                        }

                        // The three action icons are shown stronger at 0.9 while any verse is
                        // marked and faded to 0.5 otherwise.
                        if(yellowCount > 0) {
                            share.setAlpha((float) .9);
                            note.setAlpha((float) .9);
                            favorite.setAlpha((float) .9);
                        }
                        else {
                            share.setAlpha((float) .5);
                            note.setAlpha((float) .5);
                            favorite.setAlpha((float) .5);
                        }
                    }
            });


            chapterView.addView(textView);

        }
        // MARKED_ was already applied to the verses above, so removing it here only stops that
        // range from being restored again; the fade range uses the same "start-end" child index
        // format.
        if(prefs.contains("FADE_VERSES_" + position)){ //Fade out verses that are marked for fading
            prefs.edit().remove("MARKED_" + position).apply(); //Get rid of the stored marked range
            yellowCount = 0;
            final String fadeVerses = prefs.getString("FADE_VERSES_" + position, "");
            // Removing the key at once makes the fade play only the first time the page is built
            // after it is set.
            prefs.edit().remove("FADE_VERSES_" + position).apply();
            Log.i("FADEVERSES", ""+fadeVerses);
            String[] offsets = fadeVerses.split("-");
            final int fadeStart = Integer.parseInt(offsets[0]);
            final int fadeEnd = Integer.parseInt(offsets[1]);
            final TextView tv = chapterView.findViewWithTag(position*1000+fadeStart);
            // Posting defers the scroll until after layout, since tv.getY() is still 0 before the
            // views are measured and placed.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, (int) tv.getY());
                }
            });
            for (int start = fadeStart; start <= fadeEnd; start++) {
                final TextView v = chapterView.findViewWithTag(position*1000+start);
                if (v != null) {
                    // Animates the "backgroundColor" property through ArgbEvaluator from yellow to
                    // the page background, over 1200 ms after a 300 ms delay; onAnimationStart
                    // sets yellow so each verse starts yellow when the animation begins.
                    ObjectAnimator anim = ObjectAnimator.ofObject(v, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(context, R.color.colorYellow), backColor);
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            v.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellow));
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing the background, not just leaving backColor, matters because
                            // the click handler counts any non-null background as a marked verse.
                            v.setBackground(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.setDuration(1200);
                    anim.setStartDelay(300);
                    anim.start();
                }
            }
        }

        // Closed only here, after both getAllChapters and getChapter have run on the same open
        // connection.
        databaseAccess.close();

    }

    /**
     * Dark scheme: page background and toolbar use colorPrimaryDark and the nine toolbar icons are
     * tinted colorPrimary; like all the scheme methods it needs the activity attached, since every
     * view is found through getActivity().
     */
    private void switchToDark(){
        RelativeLayout mainBackground = getActivity().findViewById(R.id.main_background);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView share = getActivity().findViewById(R.id.share);
        ImageView note = getActivity().findViewById(R.id.note);
        ImageView favorite = getActivity().findViewById(R.id.favorite);
        ImageView previous = getActivity().findViewById(R.id.left);
        ImageView next = getActivity().findViewById(R.id.right);
        ImageView smaller = getActivity().findViewById(R.id.smaller);
        ImageView larger = getActivity().findViewById(R.id.larger);
        ImageView bookmark = getActivity().findViewById(R.id.bookmark);
        ImageView colors = getActivity().findViewById(R.id.colors);
        mainBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

        share.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        note.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        favorite.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        previous.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        next.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        smaller.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        larger.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        bookmark.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        colors.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));

    }

    /**
     * Light scheme: page background colorPrimary, toolbar colorPrimaryDark, and icons tinted
     * colorPrimaryDark so they show against the toolbar.
     */
    private void switchToLight(){
        RelativeLayout mainBackground = getActivity().findViewById(R.id.main_background);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView share = getActivity().findViewById(R.id.share);
        ImageView note = getActivity().findViewById(R.id.note);
        ImageView favorite = getActivity().findViewById(R.id.favorite);
        ImageView previous = getActivity().findViewById(R.id.left);
        ImageView next = getActivity().findViewById(R.id.right);
        ImageView smaller = getActivity().findViewById(R.id.smaller);
        ImageView larger = getActivity().findViewById(R.id.larger);
        ImageView bookmark = getActivity().findViewById(R.id.bookmark);
        ImageView colors = getActivity().findViewById(R.id.colors);
        mainBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

        share.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        note.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        favorite.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        previous.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        next.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        smaller.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        larger.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        bookmark.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        colors.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));

    }

    /**
     * Sepia scheme: page background colorSepia, with toolbar and every icon in colorSepiaDark,
     * matching the sepia text and background set in onCreateView.
     */
    private void switchToSepia(){
        RelativeLayout mainBackground = getActivity().findViewById(R.id.main_background);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView share = getActivity().findViewById(R.id.share);
        ImageView note = getActivity().findViewById(R.id.note);
        ImageView favorite = getActivity().findViewById(R.id.favorite);
        ImageView previous = getActivity().findViewById(R.id.left);
        ImageView next = getActivity().findViewById(R.id.right);
        ImageView smaller = getActivity().findViewById(R.id.smaller);
        ImageView larger = getActivity().findViewById(R.id.larger);
        ImageView bookmark = getActivity().findViewById(R.id.bookmark);
        ImageView colors = getActivity().findViewById(R.id.colors);
        mainBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSepia));
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSepiaDark));

        share.setColorFilter(ContextCompat.getColor(context, R.color.colorSepiaDark));
        note.setColorFilter(ContextCompat.getColor(context, R.color.colorSepiaDark));
        favorite.setColorFilter(ContextCompat.getColor(context, R.color.colorSepiaDark));
        previous.setColorFilter(ContextCompat.getColor(context, R.color.colorSepiaDark));
        next.setColorFilter(ContextCompat.getColor(context, R.color.colorSepiaDark));
        smaller.setColorFilter(ContextCompat.getColor(context, R.color.colorSepiaDark));
        larger.setColorFilter(ContextCompat.getColor(context, R.color.colorSepiaDark));
        bookmark.setColorFilter(ContextCompat.getColor(context, R.color.colorSepiaDark));
        colors.setColorFilter(ContextCompat.getColor(context, R.color.colorSepiaDark));

    }

    /**
     * Dark high-contrast scheme: background and toolbar colorHighPrimaryDark, icons tinted
     * colorHighPrimary.
     */
    private void switchToDarkHigh(){
        RelativeLayout mainBackground = getActivity().findViewById(R.id.main_background);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView share = getActivity().findViewById(R.id.share);
        ImageView note = getActivity().findViewById(R.id.note);
        ImageView favorite = getActivity().findViewById(R.id.favorite);
        ImageView previous = getActivity().findViewById(R.id.left);
        ImageView next = getActivity().findViewById(R.id.right);
        ImageView smaller = getActivity().findViewById(R.id.smaller);
        ImageView larger = getActivity().findViewById(R.id.larger);
        ImageView bookmark = getActivity().findViewById(R.id.bookmark);
        ImageView colors = getActivity().findViewById(R.id.colors);
        mainBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));

        share.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimary));
        note.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimary));
        favorite.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimary));
        previous.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimary));
        next.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimary));
        smaller.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimary));
        larger.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimary));
        bookmark.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimary));
        colors.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimary));

    }

    /**
     * Light high-contrast scheme: background colorHighPrimary, toolbar and icons
     * colorHighPrimaryDark.
     */
    private void switchToLightHigh(){
        RelativeLayout mainBackground = getActivity().findViewById(R.id.main_background);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView share = getActivity().findViewById(R.id.share);
        ImageView note = getActivity().findViewById(R.id.note);
        ImageView favorite = getActivity().findViewById(R.id.favorite);
        ImageView previous = getActivity().findViewById(R.id.left);
        ImageView next = getActivity().findViewById(R.id.right);
        ImageView smaller = getActivity().findViewById(R.id.smaller);
        ImageView larger = getActivity().findViewById(R.id.larger);
        ImageView bookmark = getActivity().findViewById(R.id.bookmark);
        ImageView colors = getActivity().findViewById(R.id.colors);
        mainBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorHighPrimary));
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));

        share.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));
        note.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));
        favorite.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark)); //Alternate color for favorite
        previous.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));
        next.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));
        smaller.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));
        larger.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));
        bookmark.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));
        colors.setColorFilter(ContextCompat.getColor(context, R.color.colorHighPrimaryDark));

    }


    /**
     * Called on each scroll change; stores the smallest id among verses whose whole height is
     * visible, so if 5004 is cut off and 5005 to 5009 show fully, LASTVERSE_ becomes "5005".
     */
    private void findTopVisibleView(LinearLayout v, Rect bounds) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < v.getChildCount(); i++) {
            View view = v.getChildAt(i);
            // getLocalVisibleRect fills bounds with the child's visible part and is false when
            // none shows; comparing that height with the child's height keeps only fully visible
            // verses.
            if (view != null && view.getLocalVisibleRect(bounds) && bounds.height() >= view.getHeight()) {
                ids.add(view.getId());
            }
        }
        // Ids rise down the list, so after sorting the first id is the topmost fully visible
        // verse.
        Collections.sort(ids);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When no verse fits fully, for example one taller than the viewport, nothing is written
        // and the previous value stays.
        if (!ids.isEmpty()) {
            prefs.edit().putString("LASTVERSE_" + mPageNumber, ids.get(0)+"").apply();
        }
    }

}
