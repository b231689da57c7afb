/*
 * Any fragment that must react to Back implements handleBack.
 */
package com.zenlerio.jio.retailercafpickup.fragment;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A content fragment that takes Back itself; MenuChangeActivity.onBackPressed hands Back to it.
 */
public abstract class BackHandledFragment extends SherlockFragment {

	public abstract void handleBack();
}
