package com.tordenex.main;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

// Migrates databases created by older SQLCipher versions once the key is set.
class CipherMigrationHook implements SQLiteDatabaseHook {

	final DataManager owner;

	CipherMigrationHook(DataManager owner) {
		this.owner = owner;
	}

	@Override
	public void preKey(SQLiteDatabase database) {
	}

	@Override
	public void postKey(SQLiteDatabase database) {
		database.rawExecSQL("PRAGMA cipher_migrate;");
	}
}
