package com.renratro.passwordvault.applogin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the vault's database, which holds the encrypted logins in table vault_credentials (columns
 * as LoginStore reads and writes them; times in milliseconds).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "vault.db";
    private static final int VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE vault_credentials (uuid TEXT, create_time INTEGER, update_time INTEGER, data TEXT,"
                + " version_id TEXT, deleted INTEGER DEFAULT 0, synced INTEGER DEFAULT 0, breached INTEGER DEFAULT 0, hashed_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
