// Stand-in for SQLCipher's SQLiteOpenHelper (extended by DataManager and SearchDatabase);
// written from its callers. It opens the file through android.database.sqlite.SQLiteOpenHelper,
// which creates/upgrades it by version, and gives the app's onCreate/onUpgrade the stand-in
// SQLiteDatabase wrapping Android's handle. The key/password arguments of getWritableDatabase/
// getReadableDatabase are taken and NOT used: the stand-in stores data unencrypted.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase wrapper;

    public SQLiteOpenHelper(Context context, String name,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion,
                    int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** One wrapper per Android handle, so repeated calls give the same object. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapper == null || wrapper.delegate() != db) {
            wrapper = new SQLiteDatabase(db);
        }
        return wrapper;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return wrap(helper.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        try {
            return wrap(helper.getReadableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public synchronized void close() {
        helper.close();
    }
}
