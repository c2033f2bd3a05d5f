// Stand-in for SQLCipher's SQLiteException, which the app catches; written from its callers.
// It extends Android's SQLiteException: the stand-in SQLiteDatabase/SQLiteOpenHelper hand work
// to Android SQLite and rethrow its errors as this type. The stand-in stores data unencrypted.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }

    static SQLiteException from(android.database.sqlite.SQLiteException e) {
        if (e instanceof SQLiteException) {
            return (SQLiteException) e;
        }
        return new SQLiteException(e.getMessage(), e);
    }
}
