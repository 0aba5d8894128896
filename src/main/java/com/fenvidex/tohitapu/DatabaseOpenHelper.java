/*
 * Builds the database the first time it is opened by running the SQL script from assets one
 * statement at a time, because execSQL takes a single statement.
 */
package com.fenvidex.tohitapu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Makes the database on first use from assets/bible.sql: the schema and the Bible text, each
 * statement ending with ";" at the end of a line.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bible.db";
    private static final int DATABASE_VERSION = 1;
    private final Context context;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("bible.sql"), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // The newline is kept so that a line ending in a -- comment cannot swallow the
                // next line of the same statement.
                statement.append(line).append('\n');
                // A ';' inside a line does not end the statement; only one at the end of the
                // trimmed line does.
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            // onCreate runs inside the helper's transaction, so an unreadable asset leaves no
            // half-built schema and the caller's open fails.
            throw new IllegalStateException("assets/bible.sql cannot be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
