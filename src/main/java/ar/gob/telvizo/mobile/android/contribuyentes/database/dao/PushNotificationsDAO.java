/*
 * Maps PushNotification objects to and from rows of one SQLite table through the shared helper.
 * Writes go through toValues; reads go through query and fromCursor. Each call asks the helper for
 * the database, so no connection or cursor is held between calls. Rows are keyed by an
 * autoincrement id, which insert writes back into the object and which update and delete match on.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.PushNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the push_notifications table. Calls run synchronously on the caller's thread;
 * the activities call it on the main thread and the messaging service on its worker thread.
 */
public class PushNotificationsDAO {

    private static final String TABLE = "push_notifications";
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String MESSAGE_ID = "message_id";
    private static final String MESSAGE_TYPE = "message_type";
    private static final String READ = "is_read";
    private static final String SENT_TIME = "sent_time";
    private static final String SENDER_ID = "sender_id";
    private static final String DATA = "data";
    private static final String CLICK_ACTION = "click_action";

    /**
     * The read flag is stored as 0 or 1 and the sent time as a number. Both default to 0, so a row
     * inserted without them counts as unread and sorts as oldest.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TITLE + " TEXT, "
            + DESCRIPTION + " TEXT, "
            + MESSAGE_ID + " TEXT, "
            + MESSAGE_TYPE + " TEXT, "
            + READ + " INTEGER NOT NULL DEFAULT 0, "
            + SENT_TIME + " INTEGER NOT NULL DEFAULT 0, "
            + SENDER_ID + " TEXT, "
            + DATA + " TEXT, "
            + CLICK_ACTION + " TEXT)";

    /**
     * Must list every column fromCursor reads, because getColumnIndexOrThrow throws for a column
     * missing from the projection.
     */
    private static final String[] COLUMNS = {ID, TITLE, DESCRIPTION, MESSAGE_ID, MESSAGE_TYPE, READ,
            SENT_TIME, SENDER_ID, DATA, CLICK_ACTION};

    /** Newest first. */
    private static final String ORDER = SENT_TIME + " DESC, " + ID + " DESC";

    private final SQLiteOpenHelper mHelper;

    public PushNotificationsDAO(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    /**
     * Inserts a new row and sets the notification's id to it.
     *
     * @return the new row id, or -1 on failure
     */
    public long insert(PushNotification pushNotification) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure instead of throwing. The id is copied back
        // only on success, so after a failed insert the object keeps the id it had.
        long rowId = db.insert(TABLE, null, toValues(pushNotification));
        if (rowId != -1) {
            pushNotification.setId(rowId);
        }
        return rowId;
    }

    /**
     * Writes every field of the row with the notification's id.
     *
     * @return number of rows changed
     */
    public int update(PushNotification pushNotification) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The id is bound as a string argument. An object that was never inserted, or whose row is
        // gone, matches nothing and the call returns 0.
        return db.update(TABLE, toValues(pushNotification), ID + " = ?",
                new String[]{String.valueOf(pushNotification.getId())});
    }

    /**
     * @return number of rows deleted
     */
    public int delete(PushNotification pushNotification) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Returns 0 when no row has this id, for example when it was already deleted.
        return db.delete(TABLE, ID + " = ?", new String[]{String.valueOf(pushNotification.getId())});
    }

    public List<PushNotification> get_all_notifications() {
        // A null selection and null arguments match every row, which comes back newest first.
        return query(null, null);
    }

    public List<PushNotification> get_unread_notifications() {
        // Matches rows whose flag is 0, which toValues writes for a false read value.
        return query(READ + " = ?", new String[]{"0"});
    }

    private List<PushNotification> query(String selection, String[] selectionArgs) {
        List<PushNotification> notifications = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Sorted by sent time descending, then id descending. Two notifications with the same sent
        // time list the one inserted later first.
        Cursor cursor = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, ORDER);
        try {
            while (cursor.moveToNext()) {
                notifications.add(fromCursor(cursor));
            }
        } finally {
            // Closing in finally releases the cursor even when mapping a row throws.
            cursor.close();
        }
        return notifications;
    }

    /** The id is left out: it is assigned on insert and used only as the key afterwards. */
    private static ContentValues toValues(PushNotification n) {
        ContentValues values = new ContentValues();
        values.put(TITLE, n.getTitle());
        values.put(DESCRIPTION, n.getDescription());
        values.put(MESSAGE_ID, n.getMessageId());
        values.put(MESSAGE_TYPE, n.getMessageType());
        // Booleans have no SQLite type, so the flag is written as 1 or 0 and query's unread filter
        // looks for "0".
        values.put(READ, n.getRead() ? 1 : 0);
        values.put(SENT_TIME, n.getSentTime());
        values.put(SENDER_ID, n.getSenderId());
        values.put(DATA, n.getData());
        values.put(CLICK_ACTION, n.getClickAction());
        return values;
    }

    private static PushNotification fromCursor(Cursor c) {
        PushNotification n = new PushNotification();
        n.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        n.setTitle(c.getString(c.getColumnIndexOrThrow(TITLE)));
        n.setDescription(c.getString(c.getColumnIndexOrThrow(DESCRIPTION)));
        n.setMessageId(c.getString(c.getColumnIndexOrThrow(MESSAGE_ID)));
        n.setMessageType(c.getString(c.getColumnIndexOrThrow(MESSAGE_TYPE)));
        // Only 1 reads as read; any other stored integer reads as unread.
        n.setRead(c.getInt(c.getColumnIndexOrThrow(READ)) == 1);
        n.setSentTime(c.getLong(c.getColumnIndexOrThrow(SENT_TIME)));
        n.setSenderId(c.getString(c.getColumnIndexOrThrow(SENDER_ID)));
        n.setData(c.getString(c.getColumnIndexOrThrow(DATA)));
        n.setClickAction(c.getString(c.getColumnIndexOrThrow(CLICK_ACTION)));
        return n;
    }
}
