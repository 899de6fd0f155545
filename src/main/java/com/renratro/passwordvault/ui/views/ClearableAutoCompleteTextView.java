/*
 * Auto-complete text field that shows a clear icon at its right edge while it has focus and
 * contains text, and empties the field when that icon is tapped. The view registers itself as its
 * own touch and focus listener. Outside focus listeners are therefore collected in a list and
 * called after the icon update. It also passes the hint from an enclosing TextInputLayout to the
 * input method, and adds a text watcher constructed with this view during initialisation.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class ClearableAutoCompleteTextView extends CustomAutoCompleteTextView implements View.OnTouchListener,
        View.OnFocusChangeListener{

    boolean clearEnabled = true;
    /**
     * Set only by showClearIcon and hideClearIcon; onTouch ignores taps unless the icon is
     * currently shown.
     */
    boolean clearVisible;

    private Drawable clearIcon;
    private List<OnFocusChangeListener> focusListeners;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (clearIcon == null){
            // Reloads the icon that was dropped on detach, so a re-attached view can show it
            // again.
            clearIcon = getContext().getDrawable(R.drawable.ic_close_grey);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);

        // Fills in the hint for the input method from an enclosing TextInputLayout, but only when
        // a connection exists and no hint is already set.
        if (inputConnection != null && (outAttrs.hintText == null)){
            ViewParent viewParent = getParent();
            if (viewParent instanceof TextInputLayout) {
                outAttrs.hintText = ((TextInputLayout) viewParent).getHint();
            }
        }

        return inputConnection;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearIcon = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (clearEnabled && hasFocus && getText().length() > 0) {
            showClearIcon();
        } else {
            hideClearIcon();
        }

        // Outside listeners run after the icon state is updated, in the order they were added.
        for (OnFocusChangeListener focusChangeListener : focusListeners) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            int msgOffset[] = new int[2];
            getLocationOnScreen(msgOffset);
            // The icon's left edge in screen coordinates. A view at x 100 that is 400 px wide with
            // a 48 px icon gives 452, so an ACTION_UP at raw x 452 or more clears the field; only
            // the horizontal position is checked.
            int leftCloseDraw = msgOffset[0] + getMeasuredWidth() -
                    clearIcon.getBounds().width();
            if (clearEnabled &&
                    clearVisible &&
                    (motionEvent.getRawX() >= leftCloseDraw)) {
                setText("");
                // Returning true consumes the touch so that the text view does not also handle it;
                // other touches fall through.
                return true;
            }
        }
        return false;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // Listeners are appended, not replaced, and null is ignored. The list is still null while
        // the superclass constructor runs, before init creates it, so any listener set then is
        // dropped.
        if (onFocusChangeListener != null && focusListeners != null) {
            focusListeners.add(onFocusChangeListener);
        }
    }

    @Override
    public void setSelection(int index) {
        // Indices past the end are clamped: with 5 characters, setSelection(8) selects position 5.
        if (index > length()) {
            super.setSelection(length());
        } else {
            super.setSelection(index);

        }
    }

    private void init(Context context) {
        focusListeners = new ArrayList<>();
        clearIcon = context.getDrawable(R.drawable.ic_close_grey);

        setOnTouchListener(this);
        // Calls super so this view becomes the real platform listener, since the overridden setter
        // only adds to the list.
        super.setOnFocusChangeListener(this);

        addTextChangedListener(new ClearableAutoCompleteTextWatcher(this));
    }

    final void hideClearIcon() {
        clearVisible = false;
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    final void showClearIcon() {
        clearVisible = true;
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
    }
}
