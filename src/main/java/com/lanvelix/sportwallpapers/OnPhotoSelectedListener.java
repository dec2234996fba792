/*
 * A callback that receives the index of the photo that was selected.
 */
package com.lanvelix.sportwallpapers;

public interface OnPhotoSelectedListener {
	void onPhotoSelected(int index);
}
