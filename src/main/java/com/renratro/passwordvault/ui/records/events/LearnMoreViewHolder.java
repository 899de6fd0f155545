/*
 * Row holder that sends taps on both the whole row and its learn-more view to one supplied
 * listener; with a null listener nothing is wired.
 */
package com.renratro.passwordvault.ui.records.events;

import android.view.View;

import com.renratro.pwm.android.sprint.R;

public class LearnMoreViewHolder extends BaseViewHolder {

    public LearnMoreViewHolder(View v, View.OnClickListener listener) {
        super(v);

        if (listener != null) {
            v.findViewById(R.id.learn_more).setOnClickListener(listener);
            v.setOnClickListener(listener);
        }
    }
}
