/*
 * There is one instance per application context, reached through getInstance. A caller tags the
 * view with the asset path first and then calls loadDrawable with a loader for that view. A miss
 * queues the decode on a single worker thread, so decodes run one at a time in call order. Results
 * are stored and applied on the main thread. The HashMap has no lock, so loadDrawable must also be
 * called there. Asking again for a path that is still loading queues a second decode.
 */
package com.lanvelix.sportwallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's thumbnails by asset path. A missing one is decoded off the main thread and then set on
 * its cell, unless the cell has meanwhile been bound to another photo.
 */
public final class ImageCache {
	private static ImageCache instance;

	private final Context context;
	private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageCache(Context context) {
		this.context = context;
	}

	public static synchronized ImageCache getInstance(Context context) {
		Context application = context.getApplicationContext();
		// When the application context changes, a new cache replaces the old one, and the old
		// drawables are dropped.
		if (instance == null || instance.context != application) {
			instance = new ImageCache(application);
		}
		return instance;
	}

	/** Returns the cached drawable, or null after starting the loader. */
	public BitmapDrawable loadDrawable(final String imageFile, final AssetThumbnailLoader loader) {
		BitmapDrawable drawable = drawables.get(imageFile);
		if (drawable != null) {
			return drawable;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loader.load();
				// A failed decode posts nothing, so a later call for the same path tries again.
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
						// The result is stored even when the cell has moved on to another photo,
						// so the next bind of this photo hits the cache.
						drawables.put(imageFile, loaded);
						if (imageFile.equals(loader.imageView.getTag())) {
							loader.imageView.setImageDrawable(loaded);
							// Clearing the tag means a later result for the same path can no
							// longer match this cell.
							loader.imageView.setTag(null);
						}
					}
				});
			}
		});
		return null;
	}
}
