/*
 * Callback interface adding a per-account selection event that carries the row's position.
 */
package com.renratro.passwordvault.ui.home;

import com.renratro.passwordvault.applogin.CategorizedLogins;

public interface AccountSelectListener extends SelectionListener {
	void onAccountSelected(CategorizedLogins account, int position);
}
