/*
 * Auto-complete text view that can be set, from a layout attribute or a setter, to block the
 * text-selection action mode. setSelection clamps indices beyond the text length to the end.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.renratro.passwordvault.ResourceIds;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private boolean customSelectionEnabled;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // When attrs is null, as from the one-argument constructor, only theme values apply; if
        // none is set, the flag defaults to false.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrGroup42);
        setCustomSelectionEnabled(styledAttrs.getBoolean(0, false));
        styledAttrs.recycle();
    }

    @Override
    public void setSelection(int index) {
        // An index beyond the end selects the end: with a text length of 3, setSelection(10)
        // becomes setSelection(3).
        if (index > length()) {
            super.setSelection(length());
        } else {
            super.setSelection(index);

        }
    }

    public void setCustomSelectionEnabled(boolean enabled) {
        customSelectionEnabled = enabled;
        if (customSelectionEnabled) {
            // A callback whose onCreateActionMode returns false stops the selection action mode
            // from starting, so no copy, cut or paste toolbar appears; null restores the default
            // behaviour.
            setCustomSelectionActionModeCallback(new SelectionActionModeCallback());
        } else {
            setCustomSelectionActionModeCallback(null);
        }
    }

    /**
     * Declines at creation, so the mode never starts and the other methods do not take effect.
     */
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
