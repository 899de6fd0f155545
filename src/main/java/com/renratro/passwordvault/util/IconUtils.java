package com.renratro.passwordvault.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class IconUtils {

    /**
     * Renders an adaptive icon, background and foreground, into a plain bitmap drawable of the
     * icon's size, so that it can be shown where a single-layer icon is expected.
     */
    public static Drawable convertAdaptiveIcon(Context context, AdaptiveIconDrawable icon) {
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable fromAdaptiveIcon(Context context, AdaptiveIconDrawable icon) {
        return convertAdaptiveIcon(context, icon);
    }
}
