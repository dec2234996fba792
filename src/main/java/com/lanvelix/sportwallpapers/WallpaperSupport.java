/*
 * Returns false in every case, so nothing is disabled through it.
 */
package com.lanvelix.sportwallpapers;

/** Whether this build leaves "Set as wallpaper" out. */
public final class WallpaperSupport {
	public static boolean isDisabled() {
		return false;
	}
}
