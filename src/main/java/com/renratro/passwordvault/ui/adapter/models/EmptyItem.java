/*
 * Adapter list entry carrying no data, reporting view type 1.
 */
package com.renratro.passwordvault.ui.adapter.models;

public class EmptyItem extends ModelItem<Void> {

    public EmptyItem() {
        super(1, null);
    }

    @Override
    public int getType() {
        return 1;
    }
}
