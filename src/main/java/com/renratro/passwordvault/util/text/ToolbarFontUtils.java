package com.renratro.passwordvault.util.text;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.renratro.passwordvault.ui.CustomTypefaceSpan;
import com.renratro.pwm.android.sprint.R;

public class ToolbarFontUtils {
    /**
     * Sets the view's current text again as a span in the toolbar font. A null parent, a missing
     * view or empty text leaves the view untouched. Text set afterwards does not keep this font.
     */
    public static void applyToolbarFont(View parent, int textViewId) {
        if (parent == null) {
            return;
        }

        TextView textView = parent.findViewById(textViewId);
        if (textView == null) {
            return;
        }

        CharSequence text = textView.getText();

        if (text != null && text.length() > 0) {

            // The font is loaded only when there is text to style.
            Typeface fontToolbar = Typeface.create(ResourcesCompat.getFont(parent.getContext(), R.font.font_toolbar), Typeface.NORMAL);

            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new CustomTypefaceSpan("font_toolbar", fontToolbar), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            textView.setText(spannable);
        }
    }

    /**
     * Applies the toolbar font to a TextView identified by its resource ID within a parent View.
     *
     * @param parent      The parent View containing the TextView.
     * @param textViewId  The resource ID of the TextView.
     */
    public static void applyFont(View parent, int textViewId) {
        applyToolbarFont(parent, textViewId);
    }
}
