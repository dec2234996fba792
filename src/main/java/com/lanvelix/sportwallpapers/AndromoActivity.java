/*
 * Subclasses answer the abstract questions, and onCreate uses two of them. It calls
 * setContentView() first and then reads the action bar, where isToolbarEnabled and
 * isParentReachable decide the Up arrow. A subclass can work out reachability from
 * getParentClassNamesArray through ParentChecker. Up is handled by finishing, not by starting the
 * parent, so a second copy of the parent is never created.
 */
package com.lanvelix.sportwallpapers;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate lays out the content through setContentView(); the action
 * bar shows Up when the toolbar is on and the screen's parent can be reached.
 */
public abstract class AndromoActivity extends Activity {
	protected abstract void setContentView();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass lays out its views here, so code that runs after super.onCreate in its own
		// onCreate can already find them.
		setContentView();

		ActionBar actionBar = getActionBar();
		// When there is no action bar, getActionBar gives null and the Up setup is skipped instead
		// of failing.
		if (actionBar != null && isToolbarEnabled()) {
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up returns to the parent screen, which lies under this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A parent is reachable when the activity's parent class names name a class other than its own.
	 */
	public static class ParentChecker {
		public boolean isReachable(AndromoActivity activity, String style) {
			// One entry that differs from this class's name is enough. An empty array gives false,
			// and so does one that holds only this class's name.
			for (String className : activity.getParentClassNamesArray()) {
				if (!className.equals(activity.getClass().getName())) {
					return true;
				}
			}
			return false;
		}
	}
}
