/*
 * FrameLayout that inflates an edit-text layout and adds a keyphrase strength indicator and error
 * text around its ClearableEditText. Strength and error displays replace each other. showStrength
 * clears the error and makes the background transparent, while a non-empty setErrorText hides
 * strength, which restores the background and padding saved in init. updateStrength maps a score
 * to bar progress, colour and label, and most other methods forward to the inner edit text.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renratro.passwordvault.ResourceIds;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.pwm.android.sprint.R;

public class ProgressEditField extends FrameLayout {

    /**
     * Protected so subclasses can use it after super() returns; init has assigned it by then.
     */
    protected ClearableEditText editText;
    /**
     * The background and the four paddings are saved at init so hideStrength can restore them.
     * setBackground may replace the padding with the drawable's own.
     */
    private Drawable defaultBackground;
    private int paddingTop;
    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;
    private ProgressBar strengthBar;
    private TextView strengthText;
    private CustomTextInputLayout inputLayout;
    private View strengthIndicator;
    private String errorText;

    public ProgressEditField(Context context) {
        super(context);
        init(context, null);
    }

    public ProgressEditField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressEditField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ProgressEditField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // attrs is null from the one-argument constructor, so only defaults are used there.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrGroup53);

        try {
            // The layout comes from the second styleable attribute, falling back to
            // view_hinted_editfield.
            int layoutId = ta.getResourceId(1, R.layout.view_hinted_editfield);

            // Inflated without a parent, so the root's layout_ params are dropped and addView
            // applies FrameLayout defaults.
            View rootView = inflate(context, layoutId, null);
            addView(rootView);

            // In the layout editor, inputLayout stays null, and clearError returns early because
            // of that.
            if(!isInEditMode()){
                inputLayout = rootView.findViewById(R.id.text_input_layout);
            }

            // The chosen layout must provide text_input and strength_indicator, because init and
            // the show and hide methods use them directly.
            editText = rootView.findViewById(R.id.text_input);
            strengthIndicator = rootView.findViewById(R.id.strength_indicator);
            strengthText = rootView.findViewById(R.id.keyphrase_strength_text);
            strengthBar = rootView.findViewById(R.id.keyphrase_strength);

            defaultBackground = editText.getBackground();
            paddingTop = editText.getPaddingTop();
            paddingLeft = editText.getPaddingLeft();
            paddingRight = editText.getPaddingRight();
            paddingBottom = editText.getPaddingBottom();

            // The starting strength state comes from the fourth attribute, which defaults to
            // false.
            boolean showStrength = ta.getBoolean(3, false);

            // Both calls return early if the indicator is already in the wanted state. For
            // example, if the layout inflates it as GONE, hideStrength leaves the background
            // untouched.
            if (showStrength) {
                showStrength();
            } else {
                hideStrength();
            }

        } finally {
            // Runs even if inflation throws, so the TypedArray is always released.
            ta.recycle();
        }
    }

    private void clearError() {
        if (inputLayout == null)
            return;

        // Disabling the error first removes its space, then the text is cleared.
        inputLayout.setErrorEnabled(false);
        inputLayout.setError(null);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public boolean requestTextFocus() {
        return editText.requestFocus();
    }

    public void showStrength() {
        // The early return keeps the error clearing and background change to once per transition
        // into the strength state.
        if (strengthIndicator.getVisibility() == VISIBLE) {
            return;
        }
        strengthIndicator.setVisibility(VISIBLE);
        clearError();
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    public void hideStrength() {
        if (strengthIndicator.getVisibility() != VISIBLE) {
            return;
        }
        // Restores the background first and the padding second, so the saved padding wins over any
        // padding from the drawable.
        strengthIndicator.setVisibility(GONE);
        editText.setBackground(defaultBackground);
        editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void showPlainText() {
        editText.setTransformationMethod(null);
        // Keeps the caret at the end; for example, 12 characters give selection 12.
        editText.setSelection(editText.length());
    }

    public void setTransformationMethod(PasswordTransformationMethod method) {
        editText.setTransformationMethod(method);
        editText.setSelection(editText.length());
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * A ViewGroup does not pass the enabled state to its children, so the inner edit text is set
     * explicitly.
     */
    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    @Override public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // Focus changes are reported by the inner edit text, not by this frame.
        editText.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setupKeyboard(Context context) {
        KeyboardUtils.restartInput(context, editText);
    }

    /**
     * A score of 3 or more gives 100 and strong, 2 gives 66 and moderate, and 1 gives 33 and weak.
     * Anything else, including 0 and negatives, gives 0 with the default colour and the plain
     * strength label.
     */
    public void updateStrength(int keyPhraseStrength) {
        if (keyPhraseStrength >= 3) {
            strengthBar.setProgress(100);
            strengthBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.keyphrase_strong)));
            strengthText.setText(getContext().getString(R.string.keyphrase_strength_strong));
            strengthText.setTextColor(getResources().getColor(R.color.keyphrase_strong));
        } else if (keyPhraseStrength == 2) {
            strengthBar.setProgress(66);
            strengthBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.keyphrase_ok)));
            strengthText.setText(getContext().getString(R.string.keyphrase_strength_moderate));
            strengthText.setTextColor(getResources().getColor(R.color.keyphrase_ok));
        } else if (keyPhraseStrength == 1) {
            strengthBar.setProgress(33);
            strengthBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.keyphrase_weak)));
            strengthText.setText(getContext().getString(R.string.keyphrase_strength_weak));
            strengthText.setTextColor(getResources().getColor(R.color.keyphrase_weak));
        } else {
            strengthBar.setProgress(0);
            strengthBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.keyphrase_default)));
            strengthText.setText(getContext().getString(R.string.keyphrase_strength));
            strengthText.setTextColor(getResources().getColor(R.color.keyphrase_default));
        }
    }

    /**
     * At most this many lines of a long keyphrase show at once; the rest scrolls.
     */
    public void setMaxShowLength(int lines) {
        editText.setMaxLines(lines);
    }

    public void setImeOptions(int nextAction) {
        editText.setImeOptions(nextAction);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * The text is stored in errorText. A null or empty value only clears the shown error and
     * leaves the strength state as it is.
     */
    public void setErrorText(String errorText){
        this.errorText = errorText;
        if(!TextUtils.isEmpty(errorText)) {
            hideStrength();
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(errorText);
        } else {
            clearError();
        }
    }

}
