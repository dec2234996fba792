package com.lanvelix.sportwallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/** Stand-in for the ad network, which this build leaves out: it loads no ad, so the ad area stays empty. */
public final class AdHelper {
	public static void loadAd(Activity activity, LinearLayout layout) {
	}
}
