package com.renratro.passwordvault.navigation;

/**
 * The phone number host under its navigation names: the same listener as
 * {@link com.renratro.passwordvault.mdn.MdnActionListener}, which the screens call.
 */
public interface MdnActionListener extends com.renratro.passwordvault.mdn.MdnActionListener {
    void onNext();

    void onBack();

    @Override
    default void onMdnStepCompleted() {
        onNext();
    }

    @Override
    default void onMdnBackPressed() {
        onBack();
    }
}
