/*
 * Adapter list entry holding a list of LoginInfo plus a sequence id, reporting view type 5.
 */
package com.renratro.passwordvault.ui.adapter.models;

import com.renratro.passwordvault.applogin.LoginInfo;

import java.util.List;

public class LoginsWithIdItem extends ModelItem<List<LoginInfo>> {
    /**
     * Boxed, so it can be null; getSequenceId hands it back unchanged.
     */
    private Long sequenceId;

    public LoginsWithIdItem(List<LoginInfo> data, Long sequenceId) {
        super(5, data);
        this.sequenceId = sequenceId;
    }

    public Long getSequenceId() {
        return sequenceId;
    }

    @Override
    public int getType() {
        return 5;
    }
}
