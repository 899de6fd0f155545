/*
 * Holder with no bound data or listeners that keeps the row view as given.
 */
package com.renratro.passwordvault.ui.records.events;

import android.view.View;

public class PlaceholderViewHolder extends BaseViewHolder {

    public PlaceholderViewHolder(View v) {
        super(v);
    }
}
