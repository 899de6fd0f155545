/*
 * Stores encrypted logins in the vault_credentials SQLite table and keeps counters in
 * VaultSettings in step with it. Writes built from a LoginInfo go through buildLoginValues, which
 * encrypts through LoginInfoCodec and adds a breach hash, while EncryptedLogin rows from sync go
 * through toContentValues as they are. Each write runs in its own transaction, and a return or
 * exception before setTransactionSuccessful rolls it back. A placeholder row with id 0000000000
 * carries the version id and placeholder data that replaceAllLogins and saveLogin copy into
 * settings, and mergeLogins applies only rows that carry that version id.
 */
package com.renratro.passwordvault.applogin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.util.IoUtils;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.csid.BreachRecord;
import com.renratro.passwordvault.sync.EncryptedLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginStore {

    //---------// PRIVATE // ---------//

    private static final String[] COLUMNS = {"uuid", "create_time", "update_time", "data", "version_id", "deleted", "synced", "breached", "hashed_data"};
    /**
     * Read once per instance from the AppContext entry of AppConfiguration, so that entry must be
     * set before any LoginStore is built.
     */
    private Context context;

    {
        context = ((Context) AppConfiguration.getInstance().get("AppContext")).getApplicationContext();
    }

    //---------// PUBLIC // ---------//

    public void addLogin(LoginInfo loginInfo) {
        // Inserts a new row stamped with the current time as both create and update time, then
        // refreshes the breach count and bumps the per-type counter for complete or partial
        // records.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            long rowId = db.insert("vault_credentials", null, buildLoginValues(loginInfo, String.valueOf(System.currentTimeMillis()), false, false));
            // A failed insert returns before the transaction is marked successful, so
            // endTransaction rolls it back and no counters change.
            if (rowId == -1) {
                return;
            }
            db.setTransactionSuccessful();

            // The count runs before endTransaction, inside the still-open transaction.
            VaultSettings.HASHED_LOGIN_COUNT.set(countBreachRecords());

            if (loginInfo.recordType == LoginInfo.TYPE_COMPLETE) {
                VaultSettings.RECORD_TYPE_1_ADDED_COUNT.set(VaultSettings.RECORD_TYPE_1_ADDED_COUNT.get() + 1);
            } else if (loginInfo.recordType == LoginInfo.TYPE_PARTIAL) {
                VaultSettings.RECORD_TYPE_2_ADDED_COUNT.set(VaultSettings.RECORD_TYPE_2_ADDED_COUNT.get() + 1);
            }
        } catch (InvalidDataException e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Keeps the row as a tombstone rather than removing it, and marks it unsynced so
     * getUnsyncedLogins returns it for upload.
     */
    public void markLoginDeleted(LoginInfo loginInfo) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues args = new ContentValues();
            args.put("update_time", System.currentTimeMillis());
            args.put("deleted", 1);
            args.put("synced", 0);
            // Clearing the hash removes the row from getBreachRecords and countBreachRecords, and
            // breached goes back to 0.
            args.putNull("hashed_data");
            args.put("breached", 0);

            db.update("vault_credentials", args, "uuid=?", new String[]{loginInfo.id});
            db.setTransactionSuccessful();

            VaultSettings.HASHED_LOGIN_COUNT.set(countBreachRecords());
        } finally {
            db.endTransaction();
        }
    }

    public void updateLogin(LoginInfo loginInfo) {
        updateLoginSynced(loginInfo, false);
    }

    /**
     * All queries below return rows ordered by create_time, oldest first, with every column in
     * COLUMNS.
     */
    public List<EncryptedLogin> getAllLogins() {
        return queryLogins(LoginStore.COLUMNS, null);
    }

    public List<EncryptedLogin> getActiveLogins() {
        // Matches only rows whose breached column is 0; buildLoginValues and setBreached write -1
        // or 1, so rows they last touched are left out.
        return queryLogins(LoginStore.COLUMNS, "deleted= 0 AND breached= 0");
    }

    public List<EncryptedLogin> getUnsyncedLogins() {
        return queryLogins(LoginStore.COLUMNS, "synced= 0");
    }

    public List<EncryptedLogin> getNonDeletedLogins() {
        return queryLogins(LoginStore.COLUMNS, "deleted= 0");
    }

    public List<BreachRecord> getBreachRecords() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = null;
        try {
            // Same filter as countBreachRecords: non-deleted rows that have a hash.
            cursor = db.query("vault_credentials", LoginStore.COLUMNS, "deleted= 0 AND hashed_data is NOT NULL", null, null, null, "create_time");
            List list = readBreachRecords(cursor);
            // The explicit close covers the normal path; closeQuietly in finally still closes the
            // cursor if reading throws.
            cursor.close();
            //noinspection unchecked
            return list;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    public int countBreachRecords() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Kept in step with getBreachRecords, and used after writes to refresh HASHED_LOGIN_COUNT.
        SQLiteStatement statement = db.compileStatement("select count(*) from vault_credentials where deleted = 0 AND hashed_data is NOT NULL");
        try {
            return (int) statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the placeholder row written by replaceAllLogins, saveLogin or
     * createVerificationRecord, or null if there is none.
     */
    public EncryptedLogin getPlaceholderLogin() {
        return getLogin("0000000000");
    }

    public List<EncryptedLogin> getUnhashedLogins() {
        return queryLogins(COLUMNS, "deleted= 0 AND hashed_data is NULL");
    }

    public int countActiveLogins() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Counts every non-deleted row whatever its breached value, unlike getActiveLogins.
        SQLiteStatement statement = db.compileStatement("select count(*) from vault_credentials where deleted = 0;");
        try {
            return (int) statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    public List<EncryptedLogin> getBreachedLogins() {
        // Matches any non-zero value, that is both -1 and 1.
        return queryLogins(COLUMNS, "deleted= 0 AND breached!= 0");
    }

    /**
     * Updates only an existing row and never inserts; create_time and version_id are left as
     * stored, while data, the breach hash and breached are rebuilt from the LoginInfo.
     */
    public void updateLoginSynced(LoginInfo builder, boolean synced) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context)
                .getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = buildLoginValues(builder, String.valueOf(System.currentTimeMillis()), true, synced);
            db.update("vault_credentials", values, "uuid=?", new String[]{builder.id});
            db.setTransactionSuccessful();

            VaultSettings.HASHED_LOGIN_COUNT.set(countBreachRecords());
        } catch (InvalidDataException e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every row with no tombstones and touches no settings.
     */
    public void deleteAllLogins() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("vault_credentials", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts each login: an update by uuid that changes no row falls back to an insert. Logins
     * whose version id differs from the stored VERSION_ID are skipped silently, and force clears
     * their stored hash.
     */
    public void mergeLogins(List<EncryptedLogin> logins, boolean force) {
        if (!(logins == null || logins.isEmpty())) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            String versionId = VaultSettings.VERSION_ID.get();
            try {
                for (EncryptedLogin login : logins) {
                    if (versionId.equals(login.vId)) {
                        ContentValues values = toContentValues(login, force);
                        if (db.update("vault_credentials", values, "uuid=?", new String[]{login.lId}) <= 0) {
                            db.insert("vault_credentials", null, values);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Clears the table and loads the given rows, committing only if one of them is the
     * placeholder; otherwise endTransaction rolls back the delete as well, so the old rows stay
     * and false is returned.
     */
    public boolean replaceAllLogins(List<EncryptedLogin> logins) {
        EncryptedLogin placeHolder = null;
        if (logins == null || logins.isEmpty()) {
            return false;
        } else {
            boolean success = false;
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("vault_credentials", null, null);
                for (EncryptedLogin login : logins) {
                    ContentValues values = toContentValues(login, true);
                    // After the delete this update only matches a uuid that appears earlier in the
                    // same list, in which case the later entry overwrites the earlier one.
                    if (db.update("vault_credentials", values, "uuid=?", new String[]{login.lId}) <= 0) {
                        db.insert("vault_credentials", null, values);
                    }
                    if ("0000000000".equals(login.lId)) {
                        placeHolder = login;
                    }
                }
                if (placeHolder == null) {
                    return success;
                } else {
                    // These settings are written before endTransaction; the placeholder's data and
                    // version become the ones that later merges must match.
                    VaultSettings.PLACEHOLDER_DATA.set(placeHolder.data);
                    VaultSettings.VERSION_ID.set(placeHolder.vId);
                    db.setTransactionSuccessful();
                    success = true;

                    return success;
                }
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Clears the table like deleteAllLogins; the returned value is false in every case.
     */
    public boolean deleteAllLoginsAndReport() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        try {
            db.delete("vault_credentials", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return false;
    }

    /**
     * Returns the first row for the id by create_time, or null when none matches.
     */
    public EncryptedLogin getLogin(String loginId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("vault_credentials", LoginStore.COLUMNS, "uuid=?", new String[]{loginId}, null, null, "create_time");
            if (!cursor.moveToNext()) {
                return null;
            }
            EncryptedLogin login = readLogin(cursor);
            cursor.close();
            return login;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Updates an existing row only; the breached column is not part of toContentValues, so it
     * keeps its stored value.
     */
    public void updateLoginRecord(EncryptedLogin encryptedLogin, boolean clearHashedData) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = toContentValues(encryptedLogin, clearHashedData);
            db.update("vault_credentials", values, "uuid=?", new String[]{encryptedLogin.lId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Changes only the breached column; update_time and synced stay as they are.
     */
    public void setBreached(String id, boolean breached) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues args = new ContentValues();
            // -1 marks a breached login, 1 a login that is not breached
            args.put("breached", breached ? -1 : 1);
            db.update("vault_credentials", args, "uuid=?", new String[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts the row with its hash cleared and makes it the source of PLACEHOLDER_DATA and
     * VERSION_ID; a SQLException leaves the transaction unmarked, so the row write is rolled back.
     */
    public void saveLogin(EncryptedLogin login) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = toContentValues(login, true);
            if (db.update("vault_credentials", values, "uuid=?", new String[]{login.lId}) <= 0) {
                db.insert("vault_credentials", null, values);
            }
            VaultSettings.PLACEHOLDER_DATA.set(login.data);
            VaultSettings.VERSION_ID.set(login.vId);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds a placeholder record under id 0000000000 whose fields are all random UUIDs, encrypted
     * with the given key rather than the session key, and marked deleted so queries for
     * non-deleted rows never return it. Nothing is written to the database here.
     */
    public static EncryptedLogin createVerificationRecord(byte[] sessionKey, String versionId) {
        LoginInfo ai = new LoginInfo();
        ai.id = "0000000000";
        ai.displayName = UUID.randomUUID().toString();
        ai.appName = UUID.randomUUID().toString();
        ai.username = UUID.randomUUID().toString();
        ai.fuzzwrd = UUID.randomUUID().toString();
        ai.url = UUID.randomUUID().toString();

        EncryptedLogin login = new EncryptedLogin();
        login.lId = ai.id;
        login.del = true;
        login.data = LoginInfoCodec.encodeLoginInfo(ai, sessionKey);
        login.cdt = System.currentTimeMillis();
        login.mdt = System.currentTimeMillis();
        login.vId = versionId;

        return login;
    }

    //---------// PRIVATE // ---------//

    private static ContentValues buildLoginValues(LoginInfo loginInfo, String nowStr, boolean isUpdate, boolean synced) throws InvalidDataException {
        ContentValues args = new ContentValues();
        args.put("uuid", loginInfo.id);

        if (!isUpdate) {
            args.put("create_time", nowStr);
            args.put("update_time", nowStr);
            args.put("version_id", VaultSettings.VERSION_ID.get());
        } else {
            args.put("update_time", nowStr);
        }

        String encodedLoginInfo = LoginInfoCodec.encryptLoginInfo(loginInfo);
        // Encryption runs first, then the row is refused if its ciphertext, the stored version id
        // or the login id is missing; callers catch the exception and roll back.
        if (encodedLoginInfo == null || VaultSettings.VERSION_ID.get() == null || loginInfo.id == null) {
            throw new InvalidDataException();
        }
        args.put("data", encodedLoginInfo);
        args.put("synced", synced);
        // Breached is written as -1 or 1, never 0, so a row written here no longer matches
        // getActiveLogins.
        args.put("breached", loginInfo.isBreached ? -1 : 1);
        args.put("hashed_data", BreachRecord.toBreachRecord(loginInfo).data);

        return args;
    }

    private static List<EncryptedLogin> readLogins(Cursor cursor) {
        List<EncryptedLogin> logins = new ArrayList<EncryptedLogin>();
        while (cursor.moveToNext()) {
            logins.add(readLogin(cursor));
        }
        return logins;
    }

    private static List<BreachRecord> readBreachRecords(Cursor cursor) {
        List<BreachRecord> records = new ArrayList<BreachRecord>();
        while (cursor.moveToNext()) {
            records.add(readBreachRecord(cursor));
        }
        return records;
    }

    private static EncryptedLogin readLogin(Cursor cursor) {
        EncryptedLogin encryptedLogin = new EncryptedLogin();
        encryptedLogin.lId = cursor.getString(cursor.getColumnIndex("uuid"));
        encryptedLogin.data = cursor.getString(cursor.getColumnIndex("data"));
        // Times may be stored as text by buildLoginValues or as longs by toContentValues; reading
        // them as strings and parsing works for both.
        encryptedLogin.mdt = Long.valueOf(cursor.getString(cursor.getColumnIndex("update_time")));
        encryptedLogin.cdt = Long.valueOf(cursor.getString(cursor.getColumnIndex("create_time")));
        encryptedLogin.vId = cursor.getString(cursor.getColumnIndex("version_id"));
        // Boolean columns are stored as 1 or 0, so any other value reads as false.
        encryptedLogin.del = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
        encryptedLogin.synced = cursor.getInt(cursor.getColumnIndex("synced")) == 1;
        encryptedLogin.breached = cursor.getInt(cursor.getColumnIndex("breached"));
        encryptedLogin.hashedData = cursor.getString(cursor.getColumnIndex("hashed_data"));

        return encryptedLogin;
    }

    private static BreachRecord readBreachRecord(Cursor cursor) {
        BreachRecord record = new BreachRecord();
        record.id = cursor.getString(cursor.getColumnIndex("uuid"));
        record.data = cursor.getString(cursor.getColumnIndex("hashed_data"));

        return record;
    }

    /**
     * Copies the record as it arrived, with no encryption or hashing; clearHashedData nulls the
     * hash so the row shows up in getUnhashedLogins.
     */
    private static ContentValues toContentValues(EncryptedLogin encryptedLogin, boolean clearHashedData) {
        ContentValues values = new ContentValues();
        values.put("uuid", encryptedLogin.lId);
        values.put("create_time", encryptedLogin.cdt);
        values.put("update_time", encryptedLogin.mdt);
        values.put("version_id", encryptedLogin.vId);
        values.put("data", encryptedLogin.data);
        values.put("deleted", encryptedLogin.del);
        values.put("synced", encryptedLogin.synced);

        if (clearHashedData) {
            values.putNull("hashed_data");
        } else {
            values.put("hashed_data", encryptedLogin.hashedData);
        }

        return values;
    }

    /**
     * The where clause is used as given, with no bound arguments.
     */
    private List<EncryptedLogin> queryLogins(String[] columns, String where) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("vault_credentials", columns, where, null, null, null, "create_time");
            List list = readLogins(cursor);
            cursor.close();
            //noinspection unchecked
            return list;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

}
