/*
 * Floating action button that opens and closes a menu of three text options: manual, as and es.
 * Tapping the fab flips expanded, and updateLayout then shows or hides the options with open,
 * close and rotate animations. It also dispatches an analytics event each time the menu opens.
 * Option taps reach onClick, which forwards them to the matching listener only while expanded. The
 * as and es visibility flags are read only in updateLayout, so their setters take effect on the
 * next toggle or collapse.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.ResourceIds;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ExpandableFabView extends RelativeLayout implements View.OnClickListener {

    private TextView manualOption;
    private FloatingActionButton fab;
    /**
     * Starts from the first attribute of the styleable group, which defaults to false.
     */
    private boolean expanded;
    private Animation openAnimation;
    private Animation closeAnimation;
    private Animation rotateForwardAnimation;
    private Animation rotateBackwardAnimation;
    private View.OnClickListener manualClickListener;
    /**
     * Set from FeatureFlags.isEsEnabled() in initViews; setEsVisible can override it later.
     */
    private boolean esVisible;
    private TextView esOption;
    private View.OnClickListener esClickListener;
    private boolean asVisible;
    private TextView asOption;
    private View.OnClickListener asClickListener;


    public ExpandableFabView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // With this as root, the layout's views are attached into this RelativeLayout, and the
        // returned view is this layout itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.expandable_fab_view, this);

        // The one-argument constructor passes null attrs, so only theme and default values apply
        // there.
        final TypedArray ta =
            getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.attrGroup24, defStyleAttr, 0);

        this.expanded = ta.getBoolean(0, false);
        ta.recycle();

        manualOption = (TextView) rootView.findViewById(R.id.fab_manual);
        manualOption.setOnClickListener(this);

        asOption = (TextView) rootView.findViewById(R.id.fab_as);
        asOption.setOnClickListener(this);

        esOption = (TextView) rootView.findViewById(R.id.fab_es);
        esOption.setOnClickListener(this);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The fab has its own listener, so onClick only ever receives option taps.
        fab.setOnClickListener(view ->
        {
            expanded = !expanded;
            updateLayout();
        });

        this.openAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_open);
        this.closeAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_close);
        this.rotateBackwardAnimation =
            AnimationUtils.loadAnimation(context, R.anim.rotate_backward);
        this.rotateForwardAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_forward);
        this.esVisible = FeatureFlags.isEsEnabled();

        // Applies the starting state. When collapsed, this already plays the close and
        // rotate-backward animations unless the view is in edit mode.
        updateLayout();
    }

    private void updateLayout() {
        // In the layout editor preview, animations are skipped entirely.
        boolean editMode = this.isInEditMode();
        if (!editMode) {
            // Stops any running animation so a quick second tap starts its animation from the
            // beginning.
            fab.clearAnimation();
            manualOption.clearAnimation();
            asOption.clearAnimation();
            esOption.clearAnimation();
        }

        if (expanded) {
            // Also fires when the view starts expanded through its attribute.
            AnalyticsEvent.AddFABRecordShowOptions.create().dispatch();

            manualOption.setVisibility(VISIBLE);
            asOption.setVisibility(asVisible ? VISIBLE : GONE);
            esOption.setVisibility(esVisible ? VISIBLE : GONE);
            if (!editMode) {
                fab.startAnimation(rotateForwardAnimation);
                manualOption.startAnimation(openAnimation);
                asOption.startAnimation(openAnimation);
                esOption.startAnimation(openAnimation);
            }
        }
        else {
            manualOption.setVisibility(GONE);
            asOption.setVisibility(GONE);
            esOption.setVisibility(GONE);
            if (!editMode) {
                fab.startAnimation(rotateBackwardAnimation);
                manualOption.startAnimation(closeAnimation);
                asOption.startAnimation(closeAnimation);
                esOption.startAnimation(closeAnimation);
            }
        }

        // The options accept clicks only while expanded, and onClick checks expanded as well.
        esOption.setClickable(expanded);
        asOption.setClickable(expanded);
        esOption.setClickable(expanded);
    }

    public void setManualClickListener(View.OnClickListener manualClickListener) {
        this.manualClickListener = manualClickListener;
    }

    /**
     * A tap is forwarded only when its id matches, that option's listener is set and the menu is
     * expanded. Otherwise it is ignored.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fab_manual && manualClickListener != null && expanded) {
            manualClickListener.onClick(v);
            return;
        }
        if (id == R.id.fab_es && esClickListener != null && expanded) {
            esClickListener.onClick(v);
            return;
        }
        if (id == R.id.fab_as && asClickListener != null && expanded) {
            asClickListener.onClick(v);
            return;
        }
    }

    public ExpandableFabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public ExpandableFabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * Does not relayout; the new value shows on the next updateLayout.
     */
    public void setEsVisible(boolean esVisible) {
        this.esVisible = esVisible;
    }

    public void setAsVisible(boolean asVisible) {
        this.asVisible = asVisible;
    }

    public void setEsClickListener(View.OnClickListener esClickListener) {
        this.esClickListener = esClickListener;
    }

    public void setAsClickListener(View.OnClickListener asClickListener) {
        this.asClickListener = asClickListener;
    }

    /**
     * Lets esClickListener read this value back with v.getTag().
     */
    public void setEsTag(Object tag) {
        this.esOption.setTag(tag);
    }

    /**
     * Always reruns updateLayout, so calling it while already collapsed replays the close
     * animations.
     */
    public void collapse() {
        this.expanded = false;
        this.updateLayout();
    }

}
