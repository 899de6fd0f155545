/*
 * Reads and writes the stored beta-to-production migration flags, and both methods depend on the
 * shouldMigrateBetaToProd resource. migrateIfNeeded marks the account as migrated and resets
 * showMigrationSetupCompleted. needsMigration is true only when the resource is set, the migrated
 * mark is absent and an account id exists.
 */
package com.renratro.passwordvault.migration.accountmigration;

import android.content.Context;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.pwm.android.sprint.R;

public final class MigrationHelper {
    public static void migrateIfNeeded(Context context) {
        if (context.getResources().getBoolean(R.bool.shouldMigrateBetaToProd)) {
            VaultSettings.accountMigratedToProd.set(true);
            VaultSettings.showMigrationSetupCompleted.set(false);
        }
    }

    public static boolean needsMigration(Context context) {
        final boolean flavorRequiresMigration = context.getResources().getBoolean(R.bool.shouldMigrateBetaToProd);
        final boolean migrationDone = VaultSettings.accountMigratedToProd.get();

        final boolean hasAccount = AccountSession.getInstance().hasAccountId();

        return flavorRequiresMigration && !migrationDone && hasAccount;
    }

}
