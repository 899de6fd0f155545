/*
 * Base adapter list entry pairing a public type code with a data payload, where subclasses supply
 * getType.
 */
package com.renratro.passwordvault.ui.adapter.models;

public abstract class ModelItem<T> {

    public int type;
    public T data;

    public ModelItem(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public abstract int getType();

}
