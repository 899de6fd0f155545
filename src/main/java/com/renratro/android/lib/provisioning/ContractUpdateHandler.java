package com.renratro.android.lib.provisioning;

import android.content.Context;

/**
 * Handle an update to a user's contract.
 */
public interface ContractUpdateHandler {
    /**
     * Called when the contract has been updated
     * @param context The context
     * @param updatedTime The time that the contract was updated
     */
    void onContractUpdated(Context context, String updatedTime);
}
