/*
 * Both checks are fixed at false, so no device counts as needing the chooser or a fallback.
 * showFallback does no check of its own and starts ACTION_SET_WALLPAPER from the given activity.
 */
package com.lanvelix.sportwallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Device quirks of setting a wallpaper. A device needing neither the chooser nor a fallback of its
 * own has the photo set directly through WallpaperManager.
 */
public final class WallpaperCompat {
	public static boolean requiresChooser() {
		return false;
	}

	public static boolean hasFallback() {
		return false;
	}

	/** Opens the system's wallpaper picker. */
	public static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
