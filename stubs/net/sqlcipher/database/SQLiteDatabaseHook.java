// Stand-in for SQLCipher's open hook (implemented by CipherMigrationHook); written from its
// callers. The stand-in SQLiteDatabase.openOrCreateDatabase calls preKey on the open handle and
// postKey after the point where the key would be set. The key/password is NOT used: the
// stand-in stores data unencrypted, and "PRAGMA cipher_*" statements run from postKey are no-ops.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
