/*
 * Keeps only the digits of the context's simple class name, so Gallery161930_Content also gives
 * 161930.
 */
package com.lanvelix.sportwallpapers;

import android.content.Context;

/** A gallery's id is the number in its screen's class name, as in Gallery161930. */
public final class GalleryConfig {
	public static int getGalleryId(Context context) {
		return Integer.parseInt(context.getClass().getSimpleName().replaceAll("\\D", ""));
	}
}
