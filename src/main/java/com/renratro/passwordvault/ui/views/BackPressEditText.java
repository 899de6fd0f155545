/*
 * Edit text that reports the back key to a listener while the input method is still active, before
 * the input method handles the key.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class BackPressEditText extends ClearableEditText {

    private boolean backPressConsumed;
    private OnBackPressListener backPressListener;

    public BackPressEditText(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        backPressListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // The return value tells the framework whether this view consumed the back event; while
        // backPressConsumed is false, the event goes on to the input method, for example to close
        // the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (backPressListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                // The listener runs once per press, on the key-up event.
                backPressListener.onBackPressed();
            }

            return backPressConsumed;

        } else {
            // Other keys are left to normal processing.
            return false;
        }
    }

    public interface OnBackPressListener {
        void onBackPressed();
    }
}
