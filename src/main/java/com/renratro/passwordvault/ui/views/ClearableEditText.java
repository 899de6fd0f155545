/*
 * Text input field with a clear icon at its right edge that appears while the field is focused and
 * non-empty, and empties the field when tapped. The view acts as its own touch and focus listener
 * and keeps outside focus listeners in a list, which it notifies after updating the icon. A
 * suppression flag disables the icon tap and makes the key listener consume key events. The icon
 * can come from a layout attribute or from a setter.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renratro.passwordvault.ResourceIds;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.List;

public class ClearableEditText extends CustomTextInputEditText implements View.OnTouchListener,
        View.OnFocusChangeListener {

    boolean clearEnabled = true;
    boolean clearVisible;

    /**
     * When true, taps on the icon do nothing and the key listener returns true, so the key events
     * it receives are consumed before the field handles them.
     */
    private boolean clearSuppressed;
    private Drawable clearIcon;
    private List<OnFocusChangeListener> focusListeners;

    public ClearableEditText(Context context) {
        super(context);
        init(context,null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (clearIcon == null){
            // Restores the default icon after a detach has cleared it; an icon from the attribute
            // or from setClearIcon is not restored here.
            clearIcon = getContext().getDrawable(R.drawable.ic_close_grey);
        }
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

        // Listeners run after the icon update, in insertion order.
        for (OnFocusChangeListener focusChangeListener : focusListeners) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            int msgOffset[] = new int[2];
            getLocationOnScreen(msgOffset);
            // Left edge of the icon in screen coordinates. For example, x 100, width 400 and a 48
            // px icon give 452, and an ACTION_UP at raw x 452 or more clears the text when all
            // three flags allow it.
            int leftCloseDraw = msgOffset[0] + getMeasuredWidth() -
                    clearIcon.getBounds().width();
            if (!clearSuppressed &&
                    clearEnabled &&
                    clearVisible &&
                    (motionEvent.getRawX() >= leftCloseDraw)) {
                setText("");
                return true;
            }
        }
        return false;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {

        // The list is still null during the superclass constructor, so listeners set that early
        // are dropped; later ones are appended.
        if (onFocusChangeListener != null && focusListeners!= null) {
            focusListeners.add(onFocusChangeListener);
        }
    }

    @Override
    public void setSelection(int index) {
        // Clamps past-the-end indices to the text length, for example 8 becomes 5 for a
        // five-character text.
        if (index > length()) {
            super.setSelection(length());
        } else {
            super.setSelection(index);

        }
    }

    private void init(Context context, AttributeSet attrs) {
        focusListeners = new ArrayList<>();
        clearIcon = loadClearIcon(context, attrs);

        setOnTouchListener(this);
        // Bypasses the override so that this view becomes the platform listener that fans out to
        // the list.
        super.setOnFocusChangeListener(this);

        addTextChangedListener(new ClearableEditTextWatcher(this));

        // Returning true from an OnKeyListener consumes the event, so while clearing is suppressed
        // the key events passed to this listener do not reach the field.
        setOnKeyListener((v, keyCode, event) -> clearSuppressed);

    }

    private Drawable loadClearIcon(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 of this styleable is the clear-icon drawable, and the default icon is used
            // when it is absent. The finally block recycles the array even on the early return.
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrGroup40);
            try {
                Drawable icon = styledAttrs.getDrawable(0);
                if (icon != null) {
                    return icon;
                }
            } finally {
                styledAttrs.recycle();
            }
        }
        return  context.getDrawable(R.drawable.ic_close_grey);
    }

    final void hideClearIcon() {
        clearVisible = false;
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    final void showClearIcon() {
        clearVisible = true;
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
    }

    /**
     * Read on every touch and key event, so a change takes effect immediately.
     */
    public void setClearSuppressed(boolean clearSuppressed) {
        this.clearSuppressed = clearSuppressed;
    }

    public void setClearIcon(Drawable clearIcon) {
        this.clearIcon = clearIcon;
    }
}
