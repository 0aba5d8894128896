/*
 * When its alarm fires, posts a reminder to continue reading. It opens the database, loads the
 * last history entry and looks up its book, chapter and verse text. The notification itself uses
 * the fixed continue_title and continue_text strings, and tapping it opens MainActivity with the
 * "location" action.
 */
package com.fenvidex.tohitapu;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.List;

/**
 * Triggered by a broadcast; each run does its own database open and close.
 */
public class AlarmLocationReceiver extends BroadcastReceiver {

    private static final String NOTIFICATION_ACTION = "location";

    @Override
    public void onReceive(Context context, Intent intent) {
        //this is called whenever the system receives a broadcast that has been registered to AlarmLocationReceiver, alarm trigger has done that

        //the following is to get the last read location
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        // Must be open before getLastHistory and the lookups below; it is closed only after the
        // intent is built.
        databaseAccess.open();

        History lastHistory = databaseAccess.getLastHistory();

        //getting book, chapter, verse full text
        List<Integer> localBC = databaseAccess.getChapterAndBook(lastHistory.getChapter());
        String book = databaseAccess.getBook(localBC.get(0));
        String chapter = "" + localBC.get(1);
        // The title shows the stored start verse plus one, while getVerse below is passed the
        // stored value unchanged.
        String title = book + " " + chapter + ":" + (lastHistory.getStartVerse() + 1);
        String message = databaseAccess.getVerse(localBC.get(0), localBC.get(1), lastHistory.getStartVerse());
        if (message.contains("¶")) {
            message = message.replaceAll("¶", "");
        }

        // The time cast to int serves as the request code, so each alarm run gets a fresh
        // PendingIntent.
        int uniqueNotificationId = (int) System.currentTimeMillis();

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setAction(NOTIFICATION_ACTION);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, replacing any existing
        // one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent piOpen = PendingIntent.getActivity(context, uniqueNotificationId, resultIntent, 0);

        databaseAccess.close();


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "location_notification")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getResources().getString(R.string.continue_title))
                .setContentText(context.getResources().getString(R.string.continue_text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentIntent(piOpen);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Id 2 keeps this reminder separate from the daily-verse notification's id 1, and each run
        // replaces the previous reminder.
        notificationManager.notify(2, builder.build());
    }
}
