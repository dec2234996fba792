/*
 * Shows one photo in detail. AndromoActivity.onCreate lays out photo_content and sets Up from
 * parentChecker. This onCreate then sets the title and decodes the chosen asset at full size into
 * the photo view. The photo is picked by its position in Gallery161930_photo_files, so the caller
 * must put that same position into index_position.
 */
package com.lanvelix.sportwallpapers;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows the full photo of Gallery161930_photo_files at the extra index_position. */
public class Gallery161930_Content extends AndromoActivity {
	/**
	 * Shared by all instances, which is possible because it holds no state.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery161930_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// True when activity_000_classes names a class other than this one.
		// AndromoActivity.onCreate uses the result to turn on Up.
		return Gallery161930_Content.parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery161930_activity_title);

		// When the extra is missing, the index is 0, the first photo.
		int index = getIntent().getIntExtra("index_position", 0);
		// The index must lie within the array's bounds.
		String photoName = getResources().getStringArray(R.array.Gallery161930_photo_files)[index];
		try {
			// This folder must match GalleryTest.FOLDER, from which the tests decode the expected
			// pixels.
			InputStream in = getAssets().open("Gallery161930/gallery_833926_650813_161930/" + photoName);
			try {
				((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// On a read error, the stack trace is printed and the photo view stays empty.
			e.printStackTrace();
		}
	}
}
