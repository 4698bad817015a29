/*
 * Answers true to isScreenOrientationAvailable, the only behavior it adds to
 * AbstractMainSettingsFragment.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

public class MainSettingsFragment extends AbstractMainSettingsFragment {

	@Override
	protected boolean isScreenOrientationAvailable() {
		return true;
	}

}
