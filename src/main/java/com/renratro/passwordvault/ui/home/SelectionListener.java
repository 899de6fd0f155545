package com.renratro.passwordvault.ui.home;

/**
 * LoadResultHandler passes the load's count as the position.
 */
public interface SelectionListener {
    void onPositionChanged(int position);

    /**
     * Notifies listener the tasks is refreshing.
     */
    void onRefresh();
}
