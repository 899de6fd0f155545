/*
 * Material text input that can be switched, through a layout attribute or a setter, into a mode
 * that blocks selection actions, long clicks and input suggestions. ClearableEditText, which
 * extends this class, reads the same styleable at a different index.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.renratro.passwordvault.ResourceIds;
import com.google.android.material.textfield.TextInputEditText;

public class CustomTextInputEditText extends TextInputEditText {

    private boolean customSelectionEnabled;

    public CustomTextInputEditText(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Index 1 holds the selection flag, which defaults to false when it is not set.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrGroup40);
        setCustomSelectionEnabled(styledAttrs.getBoolean(1, false));
        styledAttrs.recycle();
    }

    public void setCustomSelectionEnabled(boolean enabled) {
        customSelectionEnabled = enabled;
        if (customSelectionEnabled) {
            // The callback declines to create the action mode, so selecting text shows no copy,
            // cut or paste toolbar.
            setCustomSelectionActionModeCallback(new SelectionActionModeCallback());
        } else {
            setCustomSelectionActionModeCallback(null);
        }

        // Long click is disabled whenever the flag is on, which blocks the long press that starts
        // selection; turning the flag off enables it again.
        setLongClickable(!customSelectionEnabled);
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // Suggestions are reported as disabled while the flag is on, so the field offers no
        // suggestion popup.
        return !customSelectionEnabled;
    }

    private class SelectionActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            //no-op
        }

    }
}
