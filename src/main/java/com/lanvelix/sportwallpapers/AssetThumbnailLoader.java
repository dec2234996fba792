/*
 * Reads the same asset twice. The first pass gets only the bounds, and the second decodes with a
 * sample size chosen from them. The target size is read once, from the view's layout width in the
 * constructor, so that width must already be a pixel value. ImageCache runs load() on its worker
 * thread and reads imageView to put the result back.
 */
package com.lanvelix.sportwallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Decodes one photo of the assets, scaled down by powers of two to about its cell's size. */
public final class AssetThumbnailLoader {
	final ImageView imageView;
	private final String assetPath;
	private final int size;

	public AssetThumbnailLoader(ImageView imageView, String assetPath) {
		this.imageView = imageView;
		this.assetPath = assetPath;
		this.size = imageView.getLayoutParams().width;
	}

	Bitmap load() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			decode(options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// This finds the largest power of two that keeps both sides at least size. For a
			// 1000×800 photo and size 250: at 1, 500 and 400 both pass, giving 2; at 2, 250 passes
			// but 200 fails, so it stops at 2 and decodes about 500×400.
			while (options.outWidth / (options.inSampleSize * 2) >= size
					&& options.outHeight / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			return decode(options);
		} catch (IOException e) {
			// A null result makes ImageCache post nothing, so the cell stays empty.
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options options) throws IOException {
		// Each pass opens and closes its own stream, so the second pass reads from the start
		// again.
		InputStream in = imageView.getContext().getAssets().open(assetPath);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
