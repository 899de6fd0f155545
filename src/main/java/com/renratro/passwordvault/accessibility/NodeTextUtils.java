package com.renratro.passwordvault.accessibility;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Text helpers for accessibility nodes.
 */
final class NodeTextUtils
{
    /**
     * The text trimmed, or null when there is none.
     */
    static String normalize(CharSequence text)
    {
        return TextUtils.isEmpty(text) ? null : text.toString().trim();
    }

    /**
     * True for a browser's address field, whose text is the page's URL: its view id names a url.
     */
    static boolean isUrlField(AccessibilityNodeInfo node)
    {
        String viewId = node.getViewIdResourceName();
        return viewId != null && viewId.toLowerCase().contains("url");
    }
}
