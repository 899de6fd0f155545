/*
 * Adapter list entry wrapping a list of integers, with type 200 both stored and returned.
 */
package com.renratro.passwordvault.ui.adapter.models;

import java.util.List;

public class IntegerListItem extends ModelItem<List<Integer>> {

    public IntegerListItem(List<Integer> data) {
        super(200, data);
    }

    @Override
    public int getType() {
        return 200;
    }
}
