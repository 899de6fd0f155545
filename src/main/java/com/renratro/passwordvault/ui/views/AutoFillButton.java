/*
 * Button that shows a three-stage fill: a start state, a partial progress bar drawn behind the
 * text, and a completed state. setProgress picks the stage by comparing the value with the fixed
 * bounds 0 and 100, swaps the label and background, and invalidates so that onDraw paints the
 * filled fraction. Colours, labels and a rounded layered background come from the layout
 * attributes at construction. Each drawable is mutated so that changes stay local to this button.
 * Progress survives configuration changes through SavedState, and setProgress reapplies the stage
 * after the saved value is restored.
 */
package com.renratro.passwordvault.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.renratro.passwordvault.ResourceIds;
import com.renratro.pwm.android.sprint.R;

public class AutoFillButton extends Button {

    private float cornerRadius;
    private GradientDrawable progressDrawable;
    private GradientDrawable completeDrawable;
    /**
     * Background used for both the progress and complete states; it only gets its default-state
     * layer when attributes are supplied, otherwise it stays empty.
     */
    private StateListDrawable stateDrawable;
    private int progress;
    private int maxProgress;
    private int minProgress;
    /**
     * Label captured at construction and put back when progress returns to the minimum.
     */
    private CharSequence originalText;
    /**
     * Label shown while progress is strictly between the bounds; null unless the layout attribute
     * supplies it.
     */
    private CharSequence startText;
    /**
     * Label shown at maximum progress; when null, the current label is kept.
     */
    private CharSequence completeText;

    public AutoFillButton(Context context) {
        super(context);
        init(context, null);
    }

    public AutoFillButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoFillButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        minProgress = 0;
        maxProgress = 100;
        cornerRadius = loadDimension(R.dimen.corner_radius);

        stateDrawable = new StateListDrawable();

        // mutate gives this button its own copy of the drawable's state, so setting the corner
        // radius and colour does not alter other users of the same resource.
        progressDrawable = (GradientDrawable) loadDrawable(R.drawable.button_auto_fill_progress).mutate();
        progressDrawable.setCornerRadius(getCornerRadius());

        completeDrawable = (GradientDrawable) loadDrawable(R.drawable.button_auto_fill_complete).mutate();
        completeDrawable.setCornerRadius(getCornerRadius());

        // Read after the superclass constructor has applied any text attribute, so it holds the
        // label from the layout.
        originalText = getText().toString();

        if (attrs != null) {
            loadAttributes(context, attrs);
        }

        // Installed even when attrs is null, in which case the state list has no entries.
        setBackgroundCompat(stateDrawable);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // A subclass that overrides obtainAttributes may return null, which skips all attribute
        // handling; the default implementation passes no default style attribute or resource.
        final TypedArray styledAttributes = obtainAttributes(context, attrs, ResourceIds.Styleable.attrGroup19);

        if (styledAttributes == null) {
            return;
        }

        try {

            // The indices are positions within the styleable array. A missing string yields null,
            // and the matching state then keeps the current text.
            startText = styledAttributes.getString(7);
            completeText = styledAttributes.getString(5);

            // Each colour falls back to a resource colour when its attribute is absent.
            final int progressColor = styledAttributes.getColor(3, loadColor(R.color.button_autofill_progress));
            progressDrawable.setColor(progressColor);

            final int completeColor = styledAttributes.getColor(0, loadColor(R.color.button_autofill_normal));
            completeDrawable.setColor(completeColor);

            // An empty state set matches every state, so this layered background is used whether
            // the button is pressed, focused or idle.
            stateDrawable.addState(new int[]{}, createBackground(styledAttributes));
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            styledAttributes.recycle();
        }

    }

    /**
     * Resource access goes through these overridable methods, so a subclass can supply other
     * values.
     */
    protected int loadColor(int colorId) {
        return getResources().getColor(colorId);
    }

    protected float loadDimension(int dimensionId) {
        return getResources().getDimension(dimensionId);
    }

    protected Drawable loadDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    protected TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] styleable) {
        return context.obtainStyledAttributes(attrs, styleable, 0, 0);
    }

    /**
     * Values are not clamped. Exactly 0 shows the start state and exactly 100 shows the complete
     * state. Anything else, including negatives or values above 100, shows the progress state,
     * while onDraw only paints the bar for values strictly between the bounds.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        if (this.progress == minProgress) {
            showStartState();
        } else if (this.progress == maxProgress) {
            showCompleteState();
        } else {
            showProgressState();
        }

        // Forces a redraw so that onDraw picks up the new fill width.
        invalidate();
    }

    public StateListDrawable getStateDrawable() {
        return stateDrawable;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public int getProgress() {
        return progress;
    }

    public GradientDrawable getProgressDrawable() {
        return progressDrawable;
    }

    protected void showCompleteState() {
        if (getCompleteText() != null) {
            setText(getCompleteText());
        }
        setBackgroundCompat(getStateDrawable());
    }

    /**
     * Only the label changes here; the background set by an earlier progress or complete state
     * stays in place.
     */
    protected void showStartState() {
        if (getOriginalText() != null) {
            setText(getOriginalText());
        }
    }

    protected void showProgressState() {
        if (getStartText() != null) {
            setText(getStartText());
        }
        setBackgroundCompat(getStateDrawable());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn before super.onDraw so that the button's text is painted over it.
        if (progress > minProgress && progress < maxProgress) {
            drawProgress(canvas);
        }
        super.onDraw(canvas);
    }

    public void drawProgress(Canvas canvas) {
        // The fill width is the progress fraction of the measured width. For example, progress 40
        // with max 100 on a 300 px wide button gives a ratio of 0.4 and a bar 120 px wide at full
        // height.
        final float ratio = (float) getProgress() / (float) getMaxProgress();
        final float left = getMeasuredWidth() * ratio;

        getProgressDrawable().setBounds(0, 0, (int) left, getMeasuredHeight());
        getProgressDrawable().draw(canvas);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof SavedState) {

            SavedState ss = (SavedState) state;

            progress = ss.mProgress;

            // Parent view state is restored first; setProgress then reapplies the label and
            // background that match the saved value.
            super.onRestoreInstanceState(ss.getSuperState());

            setProgress(progress);

        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mProgress = progress;
        return ss;
    }

    /**
     * Parcels the progress value after the parent view state; the Parcel constructor must read
     * fields in the same order that writeToParcel writes them.
     */
    public static class SavedState extends View.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR
                = new AutoFillButtonSavedStateCreator();

        private int mProgress;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            mProgress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mProgress);
        }

    }

    public int getMaxProgress() {
        return maxProgress;
    }

    private LayerDrawable createBackground(TypedArray styledAttributes) {
        // Expects a layer drawable with at least two gradient layers. Layer 0 is the backdrop and
        // layer 1 is filled with the primary colour, and both get the same corner radius.
        final LayerDrawable defaultBackground = (LayerDrawable) loadDrawable(R.drawable.button_auto_fill_normal).mutate();

        GradientDrawable backgroundDrawable = (GradientDrawable) defaultBackground.getDrawable(0).mutate();
        backgroundDrawable.setCornerRadius(getCornerRadius());

        GradientDrawable fillDrawable = (GradientDrawable) defaultBackground.getDrawable(1).mutate();
        fillDrawable.setCornerRadius(getCornerRadius());

        int color = loadColor(R.color.colorPrimary);
        fillDrawable.setColor(color);
        return defaultBackground;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    @SuppressLint("NewApi")
    public void setBackgroundCompat(Drawable drawable) {
        // Padding is saved first because setting a background can replace it with the drawable's
        // own padding; it is put back afterwards.
        int pL = getPaddingLeft();
        int pT = getPaddingTop();
        int pR = getPaddingRight();
        int pB = getPaddingBottom();

        // setBackground exists from API 16 onward; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
        setPadding(pL, pT, pR, pB);
    }

    public CharSequence getStartText() {
        return startText;
    }

    public CharSequence getCompleteText() {
        return completeText;
    }
}
