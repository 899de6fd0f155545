/*
 * Forwards each network change reported by the receiver to the owner's updateNetworkError,
 * ignoring the context it is given.
 */
package com.renratro.passwordvault.ui.fragment;

import android.content.Context;

import com.renratro.android.lib.common.receivers.NetworkChangedReceiver;

class NetworkListener implements NetworkChangedReceiver.NetworkChangeHandler
{
    final PasswordSetupFragment owner;

    NetworkListener(PasswordSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onNetworkChanged(Context context)
    {
        owner.updateNetworkError();
    }
}
