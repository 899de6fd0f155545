/*
 * Text view that paints a thick bar under each line of text in a colour taken from a styled
 * attribute. onDraw measures each line's start and end x from the text layout and derives the
 * bar's thickness and position from the line's height and baseline. The bar is drawn before the
 * text, so the text sits on top of it.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renratro.passwordvault.ResourceIds;

public class NewOnboardingHeaderTextView extends AppCompatTextView {
    private Paint linePaint;
    private Rect bounds;

    public NewOnboardingHeaderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewOnboardingHeaderTextView(Context context) {
        this(context, null, 0);
    }

    public NewOnboardingHeaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);
    }

    private void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {

        final TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrGroup74, defStyleAttr, 0);
        // Fallback colour used when the attribute is absent.
        final int lineColor = ta.getColor(0, 0xFFFF0000);
        ta.recycle();

        bounds = new Rect();
        linePaint = new Paint();
        // Stroke width is set again for every line in onDraw, so the thickness follows each line's
        // height.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
    }

    @Override protected void onDraw(Canvas canvas) {
        // With no text there is nothing to measure, so only the normal drawing runs.
        if (TextUtils.isEmpty(this.getText())) {
            super.onDraw(canvas);
            return;
        }

        int count = getLineCount();
        Layout layout = getLayout();

        for (int i = 0; i < count; i++) {

            // Fills bounds with the line's box and returns its baseline y.
            int baseline = getLineBounds(i, bounds);

            int firstIndex = layout.getLineStart(i);
            int lastIndex = layout.getLineEnd(i);

            float x = layout.getPrimaryHorizontal(firstIndex);
            // charwidth is the first character's width. Adding it to the x of the last character
            // (getLineEnd is exclusive) gives that character's right edge.
            float charwidth = layout.getPrimaryHorizontal(firstIndex + 1) - x;
            float endx = charwidth + layout.getPrimaryHorizontal(lastIndex - 1);

            // Example: baseline 60 and top 20 give lineheight 40 and stroke 24. originY is 48 and
            // deltaY is 2.4, so the bar is centred at 50.4 and covers 38.4 to 62.4.
            float lineheight = baseline - bounds.top;
            float lineWeightThickness = lineheight * 0.6f;
            linePaint.setStrokeWidth(lineWeightThickness);
            float originY = baseline - lineWeightThickness / 2;
            float deltaY = originY * 0.05f; // this is the gap between the text baseline and the underline.  Modifying the 0.05 multiplier will result in a different gap between the underline and the text.

            canvas.drawLine(x, originY + deltaY, endx, originY + deltaY, linePaint);
        }

        // Drawn after the bars so the text appears over them.
        super.onDraw(canvas);
    }
}
