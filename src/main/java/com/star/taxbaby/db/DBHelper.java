/*
 * Opens the app's SQLite database and creates both tables on first open. getInstance keeps one
 * static helper and replaces it when called with a different application context.
 */
package com.star.taxbaby.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the conversation list (table_session) and the chat history (table_msg).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "taxbaby.db";
    private static final int DB_VERSION = 1;
    /**
     * Shared helper, guarded by getInstance's synchronization.
     */
    private static DBHelper instance;
    /**
     * Application context, compared by identity to decide whether the helper can be reused.
     */
    private final Context appContext;

    private DBHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * One helper per application (a new application, as in a test run, gets its own).
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Holding the application context keeps the helper from holding an activity.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DBHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // session_id and msg_id use AUTOINCREMENT, so ids are not reused after rows are deleted.
        db.execSQL("CREATE TABLE table_session (session_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "session_from TEXT, session_time TEXT, session_content TEXT, session_to TEXT, "
                + "session_type TEXT, session_isdispose TEXT, session_avatar TEXT, session_department TEXT, "
                + "session_chat_type TEXT, session_nick_name TEXT)");
        // Column names must match the ones ChatMsgDao reads and writes.
        db.execSQL("CREATE TABLE table_msg (msg_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "msg_uuid TEXT, msg_from TEXT, msg_to TEXT, msg_type TEXT, msg_text TEXT, msg_date TEXT, "
                + "msg_is_coming INTEGER, msg_is_readed TEXT, msg_nickname TEXT, msg_avatar TEXT, "
                + "msg_identity TEXT, msg_mlmsg TEXT, msg_path TEXT, msg_width INTEGER, msg_height INTEGER, "
                + "msg_prefix_name TEXT, msg_suffix_name TEXT, msg_voice_duration TEXT, "
                + "msg_lat TEXT, msg_lng TEXT, msg_address TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
