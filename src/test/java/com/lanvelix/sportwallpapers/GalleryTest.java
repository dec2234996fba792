/*
 * Robolectric tests that run the gallery as launched. startApp resolves the launcher activity from
 * the manifest, and helpers read the grid, its cells and the photo names. Thumbnails load on
 * ImageCache's worker thread, so the tests poll with idleUntil, which sleeps and then drains the
 * main looper so that posted results land. Pixels are compared at (0,0) with a fresh full decode
 * of the same asset, so the tests depend on sampling keeping that corner's colour. NATIVE graphics
 * mode gives real bitmap pixels to compare.
 */
package com.lanvelix.sportwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	/**
	 * PhotoMenuTest imports this, and decodeAsset builds its paths from it, so it must match the
	 * folder the app reads.
	 */
	static final String FOLDER = "Gallery161930/gallery_833926_650813_161930/";

	/** Opens the activity that the manifest's MAIN/LAUNCHER filter names, as a launcher does. */
	static Activity startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanvelix.sportwallpapers");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and visible, so the grid is laid out before the test
		// reads it.
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	static RecyclerView grid(Activity activity) {
		return activity.findViewById(R.id.recycler);
	}

	static View cell(Activity activity, int position) {
		// The position must be bound on screen. Otherwise findViewHolderForAdapterPosition gives
		// null and this throws.
		return grid(activity).findViewHolderForAdapterPosition(position).itemView;
	}

	static String[] photoNames() {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Gallery161930_photo_files);
	}

	static Bitmap decodeAsset(String name) throws IOException {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FOLDER + name);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/** Runs the main thread until done, as background loads finish. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up silently after 500 tries, about five seconds, and leaves the assertions that
		// follow to report the miss.
		for (int tries = 0; tries < 500 && !done.getAsBoolean(); tries++) {
			Thread.sleep(10);
			// Sleeping lets the worker finish, and idling then runs the Runnables it posted.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void awaitThumbnails(RecyclerView grid) throws InterruptedException {
		idleUntil(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				// Checks only the cells now attached. A drawable means the decode result for that
				// cell has been applied.
				if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
	}

	static int colourOf(ImageView view) {
		// Casts the drawable to BitmapDrawable, which is what ImageCache and setImageBitmap set.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** The app's start: prints what the screen shows and saves it as target/gallery.png. */
	@Test
	public void startShowsTheGridWithEachPhotosThumbnail() throws Exception {
		Activity activity = startApp();
		RecyclerView grid = grid(activity);
		awaitThumbnails(grid);
		String[] photos = photoNames();
		ActionBar actionBar = activity.getActionBar();
		int columns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
		System.out.println("Screen: " + activity.getClass().getName() + ", title \"" + actionBar.getTitle() + "\", "
				+ grid.getChildCount() + " cells in " + columns + " columns");

		assertEquals(activity.getString(R.string.Gallery161930_activity_title), actionBar.getTitle());
		// The masked bit is 0 only when Up is off.
		assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		// Every photo must have a cell at once, so the default display must fit the whole list.
		assertEquals(photos.length, grid.getChildCount());
		for (int i = 0; i < photos.length; i++) {
			int colour = colourOf((ImageView) cell(activity, i).findViewById(R.id.thumbnail));
			System.out.printf("cell %d: %s, colour #%06X%n", i, photos[i], colour & 0xFFFFFF);
			// Compares the sampled thumbnail with the full decode at the top-left pixel only.
			assertEquals(decodeAsset(photos[i]).getPixel(0, 0), colour);
		}

		View screen = activity.getWindow().getDecorView();
		// Drawn from the decor view so that the action bar is part of the picture.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target folder must exist or
		// FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/gallery.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved the screen to target/gallery.png");
	}

	/** 1000 px wide: a side of 333 gives three columns and a rest, so four columns of 250 px. */
	@Test
	@Config(qualifiers = "w1000dp-h1920dp-mdpi")
	public void columnsAndCellSizeFillTheDisplayWidth() throws Exception {
		// At mdpi, 1 dp is 1 px, so the 1000 dp width is 1000 px.
		Activity activity = startApp();
		assertEquals(4, ((GridLayoutManager) grid(activity).getLayoutManager()).getSpanCount());
		assertEquals(250, cell(activity, 0).findViewById(R.id.thumbnail).getLayoutParams().width);
	}

	@Test
	public void lateThumbnailIsCachedButNotSetOnACellNowShowingAnotherPhoto() throws Exception {
		// The loader reads its target size from the layout params, so they must be set before it
		// is made.
		ImageView cell = new ImageView(RuntimeEnvironment.getApplication());
		cell.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
		String first = FOLDER + photoNames()[0];
		AssetThumbnailLoader loader = new AssetThumbnailLoader(cell, first);
		ImageCache cache = ImageCache.getInstance(cell.getContext());
		// Tagging first matches what a bind does, so a result for first would be applied if the
		// tag stayed.
		cell.setTag(first);
		assertNull(cache.loadDrawable(first, loader));
		// The result is applied only by a main-thread Runnable, which can't run until the looper
		// is idled, so this retag always comes before that check.
		cell.setTag(FOLDER + photoNames()[1]);

		// Polls the cache itself. Each miss before the first result lands queues another decode of
		// the same asset.
		idleUntil(() -> cache.loadDrawable(first, loader) != null);
		assertEquals(decodeAsset(photoNames()[0]).getPixel(0, 0),
				cache.loadDrawable(first, loader).getBitmap().getPixel(0, 0));
		// The late result never reached the view, and the newer tag was left in place.
		assertNull(cell.getDrawable());
		assertEquals(FOLDER + photoNames()[1], cell.getTag());
	}

	/** A tap opens the photo tapped; Up returns to the grid. */
	@Test
	public void tapOpensThatPhotoAndUpReturnsToTheGrid() throws Exception {
		Activity gallery = startApp();
		// Clicking cell 1 must carry index 1 to the content screen.
		cell(gallery, 1).performClick();
		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery161930_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("index_position", -1));

		// Built from the captured intent, the way the system would start it.
		Activity photo = Robolectric.buildActivity(Gallery161930_Content.class, started).setup().get();
		assertEquals(decodeAsset(photoNames()[1]).getPixel(0, 0), colourOf((ImageView) photo.findViewById(R.id.photo)));
		assertEquals(ActionBar.DISPLAY_HOME_AS_UP, photo.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		// Up must finish the screen, not start the grid again.
		shadowOf(photo).clickMenuItem(android.R.id.home);
		assertTrue(photo.isFinishing());
	}
}
