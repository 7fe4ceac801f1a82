package pt.daldator.android;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

/**
 * Handles the options menu of every screen: the settings item opens the settings screen, and the
 * action bar's home button closes the current screen.
 */
public class OverflowMenu {

	public void openMenuChoice(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			activity.startActivity(new Intent(activity, SettingsActivity.class));
			break;
		case android.R.id.home:
			activity.finish();
			break;
		}
	}
}
