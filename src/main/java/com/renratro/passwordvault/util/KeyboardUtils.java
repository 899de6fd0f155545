/*
 * Shows, hides and refreshes the soft keyboard through InputMethodManager. Showing and hiding act
 * on the activity's currently focused view and do nothing when no view has focus.
 */
package com.renratro.passwordvault.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        hideKeyboardWithFlags(activity, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(Activity activity) {
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks this as an implicit request rather than one made directly by the
            // user.
            imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboardWithFlags(Activity activity, int flags) {
        View focus = null;

        // A null activity is accepted here, unlike in showKeyboard, and simply results in no
        // action.
        if (activity != null) {
            focus = activity.getCurrentFocus();
        }

        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(focus.getWindowToken(), flags);
        }
    }

    /**
     * Makes the input method restart its session for the given view so it picks up the view's
     * current state.
     */
    public static void restartInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //通知输入法进行刷新
        imm.restartInput(view);
    }
}
