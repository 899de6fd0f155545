package com.renratro.passwordvault.mdn;

/**
 * The host of the phone number screens: told when a step is done and when the user goes back.
 */
public interface MdnActionListener {
    void onMdnStepCompleted();

    void onMdnBackPressed();
}
