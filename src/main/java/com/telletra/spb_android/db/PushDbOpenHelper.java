/*
 * Creates the push.db table on first open and wraps insert, list and delete on it; each call gets
 * its database through SQLiteOpenHelper, which opens it as needed.
 */
package com.telletra.spb_android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The stored push messages, one row a message: msgkey (the message's seqno), msgdata (its JSON), extdata (the
 * text shown for it), encrypt and the date it arrived. A message that comes again under its seqno replaces its row.
 */
public class PushDbOpenHelper extends SQLiteOpenHelper {
    private static final String TABLE = "push_message";

    public PushDbOpenHelper(Context context) {
        super(context, "push.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making msgkey the PRIMARY KEY is what lets CONFLICT_REPLACE swap out the row of a
        // repeated message.
        db.execSQL("CREATE TABLE " + TABLE + " (msgkey TEXT PRIMARY KEY, msgdata TEXT, extdata TEXT, encrypt TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertPushMSG(String msgKey, String msgData, String extData, String encrypt) {
        ContentValues values = new ContentValues();
        values.put("msgkey", msgKey);
        values.put("msgdata", msgData);
        values.put("extdata", extData);
        values.put("encrypt", encrypt);
        // Arrival time stored as text that sorts in time order, because its fields run from year
        // down to second with zero padding.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date()));
        // Returns the new row id, or -1 on failure. A replaced row is deleted and inserted again,
        // so it gets a new rowid and moves to the end of the rowid order.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every message, oldest first (the list puts each row on top, so it shows the newest first). */
    public Cursor getPushAppMassageALL() {
        // Ordering by rowid gives insertion order; the caller owns the returned cursor and must
        // close it.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
    }

    /** Returns the number of rows deleted. */
    public int deletePushMSG(String msgKey) {
        // An unknown key deletes nothing and returns 0.
        return getWritableDatabase().delete(TABLE, "msgkey = ?", new String[]{msgKey});
    }
}
