/*
 * Robolectric tests of the long-press photo menu. longPress opens it on a cell, and choose clicks
 * WALLPAPER (0) or SHARE (1). Sharing goes through a chooser that wraps ACTION_SEND with a content
 * URI the app must serve. Setting a wallpaper needs WRITE_EXTERNAL_STORAGE. It copies the photo
 * into public Pictures storage, asks the media scanner to scan the copy and offers
 * ACTION_ATTACH_DATA, or it sets the photo straight through WallpaperManager when no app takes the
 * chooser. The permission tests answer request code 2 and the rationale dialog by hand.
 */
package com.lanvelix.sportwallpapers;

import static com.lanvelix.sportwallpapers.GalleryTest.FOLDER;
import static com.lanvelix.sportwallpapers.GalleryTest.cell;
import static com.lanvelix.sportwallpapers.GalleryTest.photoNames;
import static com.lanvelix.sportwallpapers.GalleryTest.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMenuTest {
	/**
	 * These are the items' positions in the menu list, which the first test checks by title.
	 */
	static final int WALLPAPER = 0, SHARE = 1;
	/**
	 * Tests grant this on the shadow application so the wallpaper path skips the request.
	 */
	static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	final Application app = RuntimeEnvironment.getApplication();

	/** Long-presses the cell and returns the context menu that opens. */
	static AlertDialog longPress(Activity gallery, int position) {
		cell(gallery, position).performLongClick();
		// Idles the main looper so that anything the long click queued has run before the newest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Gives the newest dialog shown so far, so a long press that opens nothing would return an
		// older dialog or null.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void choose(Activity gallery, int position, int menuIndex) {
		shadowOf(longPress(gallery, position)).clickOnItem(menuIndex);
		// Runs what the item's handler queued, such as starting the chooser.
		shadowOf(Looper.getMainLooper()).idle();
	}

	byte[] asset(int index) throws Exception {
		InputStream in = app.getAssets().open(FOLDER + photoNames()[index]);
		// Raw bytes, compared byte for byte with copies and shared streams, so the app must pass
		// the file on without re-encoding it.
		return in.readAllBytes();
	}

	static File wallpaperCopy(String name) {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The folder where the wallpaper path writes its copies.
		return new File(pictures, "Example Photos/" + name);
	}

	/** The intent inside the chooser that the gallery started last. */
	static Intent chosen(Activity gallery) {
		// Each call takes the next started activity, so calls in a loop see the starts in order.
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The wrapped intent is what the chooser would hand to the app the user picks.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void longPressOffersWallpaperAndShareForThatPhoto() throws Exception {
		AlertDialog menu = longPress(startApp(), 1);
		assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
		ListView items = menu.getListView();
		assertEquals(2, items.getCount());
		String[] titles = { app.getString(R.string.photo_context_menu_wallpaper), app.getString(R.string.photo_context_menu_share) };
		// Both items have item id 1 and differ only in group, 1 and 3, so the handler must tell
		// them apart by group.
		int[] groups = { 1, 3 };
		for (int i = 0; i < 2; i++) {
			MenuItem item = (MenuItem) items.getItemAtPosition(i);
			assertEquals(titles[i], item.getTitle().toString());
			assertEquals(groups[i], item.getGroupId());
			assertEquals(1, item.getItemId());
		}
	}

	/** The shared stream, read as the receiving app reads it, holds that photo. */
	@Test
	public void shareSendsTheStreamOfThatPhoto() throws Exception {
		Activity gallery = startApp();
		choose(gallery, 1, SHARE);
		Intent send = chosen(gallery);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Byte equality means the provider opens the asset itself rather than a re-encoded copy.
		assertArrayEquals(asset(1), app.getContentResolver().openInputStream(stream).readAllBytes());
	}

	/** Granted: each set copies the photo under a new name and offers its MediaStore URI. */
	@Test
	public void setAsWallpaperCopiesThePhotoAndOffersItsMediaUri() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		Activity gallery = startApp();
		// A name already taken gets a number, so the second set writes wallpaper1.jpg beside
		// wallpaper.jpg.
		String[] copies = { "wallpaper.jpg", "wallpaper1.jpg" };
		int[] photos = { 0, 2 };
		for (int i = 0; i < 2; i++) {
			choose(gallery, photos[i], WALLPAPER);
			File copy = wallpaperCopy(copies[i]);
			assertArrayEquals(asset(photos[i]), Files.readAllBytes(copy.toPath()));
			// The i-th broadcast must be the scan for the i-th copy, so no other broadcast may
			// come between them.
			Intent scan = shadowOf(app).getBroadcastIntents().get(i);
			assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
			assertEquals(copy.getPath(), scan.getData().getPath());
			Intent attach = chosen(gallery);
			assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
			// The attach URI must be a MediaStore image row, not a file URI.
			assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		}
	}

	/** No app takes the chooser: the wallpaper is set directly, and only that change shows the toast. */
	@Test
	public void withoutAChooserTheWallpaperIsSetDirectly() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		// With checkActivities on, starting an intent that nothing resolves fails. That is how
		// this test leaves the chooser with no app.
		shadowOf(app).checkActivities(true);
		Activity gallery = startApp();
		choose(gallery, 2, WALLPAPER);
		// The bitmap the WallpaperManager shadow stored for the system wallpaper.
		int colour = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0);
		assertEquals(GalleryTest.decodeAsset(photoNames()[2]).getPixel(0, 0), colour);
		// Two change broadcasts still give only one toast, so the app reacts to the first change
		// only.
		for (int change = 0; change < 2; change++) {
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ShadowToast.shownToastCount());
		}
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutPermissionADeniedRequestDoesNothing() throws Exception {
		Activity gallery = startApp();
		choose(gallery, 1, WALLPAPER);
		// Request code 2 marks the storage request, and the test reuses it when answering.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		// Clears the starts so far, so that the null check below sees only what the denial starts.
		shadowOf(gallery).clearNextStartedActivities();
		// Calling the callback directly acts out the user's denial.
		gallery.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertFalse(wallpaperCopy("wallpaper.jpg").exists());
	}

	@Test
	public void rationaleRequestsAndAGrantedResultResumesWithThatPhoto() throws Exception {
		// With the rationale flag set, the app shows its own explanation before it asks.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		Activity gallery = startApp();
		choose(gallery, 1, WALLPAPER);
		AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage());
		// No request has been made yet. It waits for the dialog's positive button.
		assertNull(shadowOf(gallery).getLastRequestedPermission());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		shadowOf(gallery).clearNextStartedActivities();

		// Granted on the shadow first so that the app's own permission check passes when the
		// result callback resumes the wallpaper flow.
		shadowOf(app).grantPermissions(STORAGE);
		gallery.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
		// The copy is of photo 1, so the app remembered across the request which photo was
		// long-pressed.
		assertArrayEquals(asset(1), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
		assertEquals(Intent.ACTION_ATTACH_DATA, chosen(gallery).getAction());
	}

	/** A gallery whose first photo entry is empty, as resources return an empty item: a new empty String. */
	public static class Gallery161930WithAnEmptyEntry extends Gallery161930 {
		/**
		 * Built once and reused, so every getResources call gives the same wrapper.
		 */
		Resources resources;

		@Override
		public Resources getResources() {
			Resources real = super.getResources();
			if (resources == null) {
				// Uses the real assets, metrics and configuration. Only getStringArray changes.
				resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public String[] getStringArray(int id) {
						// The first entry of every string array is replaced, not only the photo
						// list's.
						String[] names = super.getStringArray(id);
						// A new object, so comparing it by reference with an empty literal would
						// miss it. The app has to compare by content.
						names[0] = new String();
						return names;
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void anEmptyPhotoEntryIsNoPhoto() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		// Built directly, not through startApp, so this subclass is the gallery under test.
		Activity gallery = Robolectric.buildActivity(Gallery161930WithAnEmptyEntry.class).setup().get();
		choose(gallery, 0, WALLPAPER);
		choose(gallery, 0, SHARE);
		// Neither menu choice starts anything for the empty entry.
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertFalse(wallpaperCopy("wallpaper.jpg").exists());
	}
}
