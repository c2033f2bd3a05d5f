// Stand-in for the SQLCipher database class the app calls; written from its callers.
// Every call is handed on to android.database.sqlite.SQLiteDatabase. The key/password
// arguments are taken and NOT used: the stand-in stores data unencrypted (plain SQLite).
// SQLCipher's own settings statements ("PRAGMA cipher_...", e.g. the "PRAGMA cipher_migrate"
// that CipherMigrationHook runs) mean nothing to plain SQLite, so execSQL and rawExecSQL treat
// them as no-ops. Android's SQLite errors are rethrown as this package's SQLiteException (a
// subclass of Android's), so the app's catch clauses for either type see them.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase delegate() {
        return db;
    }

    /** SQLCipher loads its native libraries here; plain Android SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens (creating if needed) the file at path. As the real library does, hook.preKey runs on
     * the open handle before the key would be applied and hook.postKey after it; the password
     * itself is ignored (no encryption).
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook) {
        SQLiteDatabase database;
        try {
            database = new SQLiteDatabase(
                    android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
        if (hook != null) {
            hook.preKey(database);
        }
        // The key would be set here; the stand-in stores data unencrypted.
        if (hook != null) {
            hook.postKey(database);
        }
        return database;
    }

    static boolean isCipherPragma(String sql) {
        String s = sql.trim().toLowerCase(java.util.Locale.ROOT);
        if (!s.startsWith("pragma")) {
            return false;
        }
        s = s.substring("pragma".length()).trim();
        return s.startsWith("cipher_");
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void execSQL(String sql) {
        if (isCipherPragma(sql)) {
            return;
        }
        try {
            db.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        if (isCipherPragma(sql)) {
            return;
        }
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    /**
     * Runs a statement that may return rows (a PRAGMA, say), reading and dropping any result.
     * Android's execSQL refuses statements that return rows, so it is run as a query and
     * stepped through.
     */
    public void rawExecSQL(String sql) {
        if (isCipherPragma(sql)) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            cursor.getCount();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insert(table, nullColumnHack, values);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void beginTransaction() {
        try {
            db.beginTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            db.endTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }
}
