/*
 * Keeps one SQLite helper per process and hands out the single notifications DAO built on it.
 * Callers reach both through getInstance. The schema is created on the first database open by
 * running the DAO's table statement.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ar.gob.telvizo.mobile.android.contribuyentes.database.dao.PushNotificationsDAO;

/**
 * The app's local database. One instance per process, opened on the application context; the
 * messaging service and the activities share it.
 */
public class MonotributoDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "monotributo.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Created lazily; the synchronized getInstance keeps two threads from building two helpers.
     */
    private static MonotributoDB sInstance;

    private final PushNotificationsDAO mPushNotificationsDAO;

    public static synchronized MonotributoDB getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept instead of the caller's, so an activity passed in is
            // not held for the life of the process.
            sInstance = new MonotributoDB(context.getApplicationContext());
        }
        return sInstance;
    }

    private MonotributoDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The DAO keeps this helper and opens the database itself on each call.
        mPushNotificationsDAO = new PushNotificationsDAO(this);
    }

    public PushNotificationsDAO pushNotificationsDAO() {
        return mPushNotificationsDAO;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist; a schema change needs a higher
        // DATABASE_VERSION.
        db.execSQL(PushNotificationsDAO.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
