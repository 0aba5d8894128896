/*
 * Builds and posts the daily-verse notification when the daily alarm fires. It counts the days
 * since the stored EPOCH_DAY preference and wraps that count into the range 1 to verseCount(). It
 * then reads that entry's verse span from DatabaseAccess and joins the verse texts into the body.
 * The notification opens MainActivity with the entry index and also has a share action that sends
 * the title and text.
 */
package com.fenvidex.tohitapu;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.List;

public class AlarmDailyReceiver extends BroadcastReceiver {

    /**
     * Set as the action on the intent that opens MainActivity; the location notification uses
     * "location" instead.
     */
    private static final String NOTIFICATION_ACTION = "dailyverse";

    @Override
    public void onReceive(Context context, Intent intent) {
        //this is called whenever the system receives a broadcast that has been registered to AlarmDailyReceiver, alarm trigger has done that

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        //finding the daily verse: days elapsed since 1970, counted from the stored epoch day
        int dailyVerse = (int) (System.currentTimeMillis() / 1000 / 60 / 60 / 24) - sharedPrefs.getInt("EPOCH_DAY", 18316) + 1;

        //the following is to get the day: name, startverse, and more
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        // The database must stay open for every query below, until close() after the body and link
        // are built.
        databaseAccess.open();

        int maxDailyVerses = databaseAccess.verseCount();
        // mod keeps the value in 0..max-1, and 0 is then mapped to max. For example, with max 365,
        // a raw 730 becomes 365 and a raw 366 becomes 1.
        dailyVerse = mod(dailyVerse, maxDailyVerses);
        if(dailyVerse == 0) {
            dailyVerse = maxDailyVerses;
        }

        // The first element is taken as the start verse id and the second as the end verse id.
        List<Integer> dailyVerseStartEnd = databaseAccess.getStartAndEnd(dailyVerse);
        int startVerseId = dailyVerseStartEnd.get(0);
        int endVerseId = dailyVerseStartEnd.get(1);

        //getting book, chapter, verse full text and start/end
        List<Integer> localBC = databaseAccess.getChapterAndBookById(startVerseId);
        String book = databaseAccess.getBook(localBC.get(0));
        String chapter = "" + localBC.get(1);
        String title;
        // A single verse gives a title like "Book 3:5"; a span appends "-" and the end verse's
        // label.
        if (startVerseId == endVerseId) {
            title = book + " " + chapter + ":" + databaseAccess.getStartEndVerse(startVerseId);
        } else {
            title = book + " " + chapter + ":" + databaseAccess.getStartEndVerse(startVerseId)  + "-" + databaseAccess.getStartEndVerse(endVerseId);
        }
        String message = "";
        int verseIdCounter = startVerseId;
        // The loop is inclusive of endVerseId and concatenates the texts with no separator, after
        // removing every ¶ mark.
        while(verseIdCounter <= endVerseId) {
            String verse = databaseAccess.getVerseWithId(verseIdCounter);
            if (verse.contains("¶")) {
                verse = verse.replaceAll("¶", "");
            }
            message += verse;
            verseIdCounter = verseIdCounter + 1;
        }
        // Only added to the shared text, not to the notification body; it is built from the
        // bible_version string and the daily index.
        String urlAddress = "\n\n"+"https://verses.example/"+context.getString(R.string.bible_version)+"/dv/"+(dailyVerse)+"/";

        databaseAccess.close();

        // The cast keeps only the low 32 bits of the time. The value is used as the PendingIntent
        // request code so each alarm gets its own intents.
        int uniqueNotificationId = (int) System.currentTimeMillis();

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setAction(NOTIFICATION_ACTION);
        // Passes the wrapped daily index so the opened activity can receive it as VERSE_ID.
        resultIntent.putExtra("VERSE_ID", dailyVerse);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent piOpen = PendingIntent.getActivity(context, uniqueNotificationId, resultIntent, 0);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + urlAddress);
        // FLAG_CANCEL_CURRENT drops any matching earlier share intent, so the share action carries
        // this run's title and text.
        PendingIntent piSend = PendingIntent.getActivity(context, uniqueNotificationId, sendIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "daily_notification")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .addAction(R.drawable.share, context.getString(R.string.share), piSend)
                .setContentIntent(piOpen);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 1 makes each day's notification replace the previous one instead of
        // stacking.
        notificationManager.notify(1, builder.build());
    }

    //this provides the modulus function
    private int mod(int a, int b) {
        // Unlike %, this is never negative for a positive b: for example, (-3 % 5 + 5) % 5 is 2.
        return (a % b + b) % b;
    }
}
