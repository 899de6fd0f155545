/*
 * Base class that every other row holder in this package extends; it only passes the row view to
 * RecyclerView.ViewHolder.
 */
package com.renratro.passwordvault.ui.records.events;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View v) {
        super(v);
    }
}
