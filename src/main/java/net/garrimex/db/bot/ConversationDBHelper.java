/*
 * Keeps the bot's responses in one SQLite table keyed by timestamp. Static methods reach a single
 * shared helper, which is built on first use.
 */
package net.garrimex.db.bot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.garrimex.config.GarriMexContext;

/**
 * The bot's answers of the current session, by time, as the help desk sent them.
 */
public class ConversationDBHelper extends SQLiteOpenHelper {

    private static ConversationDBHelper instance;

    private ConversationDBHelper(Context context) {
        super(context, "garrimex_bot.db", null, 1);
    }

    /**
     * The helper is built from the context GarriMexContext holds, so that context must be set
     * before the first call. Synchronized, so concurrent first calls still build only one helper.
     */
    private static synchronized SQLiteDatabase db() {
        if (instance == null) {
            instance = new ConversationDBHelper(GarriMexContext.getInstance().getContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // time_stamp is the primary key, so a timestamp holds at most one response.
        db.execSQL("CREATE TABLE elva_msg (time_stamp INTEGER PRIMARY KEY, response TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void clearElvaMsg() {
        db().execSQL("DELETE FROM elva_msg");
    }

    public static void storeElvaMsg(long timeStamp, String response) {
        // INSERT OR REPLACE means a second store under the same timestamp overwrites the earlier
        // response instead of failing on the key.
        db().execSQL("INSERT OR REPLACE INTO elva_msg (time_stamp, response) VALUES (?, ?)",
                new Object[]{timeStamp, response});
    }
}
