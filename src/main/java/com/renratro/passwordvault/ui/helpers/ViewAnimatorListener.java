/*
 * Animator listener that passes start and end events, with the target view, to hooks that
 * subclasses can override. It holds the view through a weak reference so it does not keep the view
 * alive, and it skips the hooks once the view has been collected.
 */
package com.renratro.passwordvault.ui.helpers;

import android.animation.Animator;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class ViewAnimatorListener implements Animator.AnimatorListener {
    private WeakReference<View> viewRef;

    protected ViewAnimatorListener(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        View view = viewRef.get();
        if (view != null) {
            onViewAnimationStart(view);
        }
    }

    protected void onViewAnimationStart(View view) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        View view = viewRef.get();
        if (view != null) {
            onViewAnimationEnd(view);
        }
    }

    protected void onViewAnimationEnd(View view) {}

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
