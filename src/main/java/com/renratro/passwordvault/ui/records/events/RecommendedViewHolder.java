/*
 * Row holder that shows how many logins are recommended based on apps; taps on the row or its add
 * button go to one listener.
 */
package com.renratro.passwordvault.ui.records.events;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renratro.pwm.android.sprint.R;

public class RecommendedViewHolder extends BaseViewHolder {
    Context context;
    TextView  recommendedText;

    public RecommendedViewHolder(View v, int count, View.OnClickListener listener) {
        super(v);

        context = v.getContext();
        recommendedText = v.findViewById(R.id.recommended_text);
        // The count is shown at construction and can be replaced later through
        // setRecommendedCount, which formats it into the recommended_based_on_apps string.
        setRecommendedCount(count);

        // With a null listener, neither the row nor the add button gets a click handler.
        if (listener != null) {
            v.setOnClickListener(listener);
            ((Button) v.findViewById(R.id.btn_add)).setOnClickListener(listener);
        }
    }

    public void setRecommendedCount(int count) {
        recommendedText.setText(context.getString(R.string.recommended_based_on_apps, count));
    }
}
