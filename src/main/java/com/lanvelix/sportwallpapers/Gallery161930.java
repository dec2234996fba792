/*
 * Shows a grid of photo thumbnails bundled in the app's assets and lets the user open, share or
 * set one as wallpaper. onCreate sizes square thumbnails from the display and wires a RecyclerView
 * to PhotoAdapter, whose view holders report taps back through onPhotoSelected and build a
 * long-press context menu. onContextItemSelected dispatches that menu by group id: group 1 makes
 * sure external storage write permission is held, possibly finishing in
 * onRequestPermissionsResult, before calling setAsWallpaper, and group 3 builds a share chooser.
 * setAsWallpaper copies the asset into the public Pictures folder, finds or inserts its MediaStore
 * row and offers it to a "set as" chooser, with WallpaperManager as a fallback. A receiver
 * registered in onCreate and unregistered in onDestroy toasts when a wallpaper change follows a
 * set started here.
 */
package com.lanvelix.sportwallpapers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery161930 extends AndromoActivity implements OnPhotoSelectedListener {
	/**
	 * Static flags are shared with the nested view holder; they decide whether a context menu is
	 * attached at all and which of its items appear.
	 */
	private static boolean canSetWallpaper = !WallpaperSupport.isDisabled();
	private static boolean canShare = true;
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	
	// layout parameters
	private int selectedIndex = -1;
	protected RecyclerView recyclerView = null;
	protected RecyclerView.LayoutManager layoutManager = null;
	PhotoAdapter adapter = null;
	/**
	 * Stays zero until onCreate derives it from the display and hands it to the adapter.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * Picks the layout manager in onCreate; grid mode (1) also adds item spacing.
	 */
	private int layoutMode = 1;//1=GRID;0=LINEAR
	
	// wallpaper setting
	private boolean wallpaperSetPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	// permission requests
    int permissionRequestCode;
    /**
     * Holds the photo index across the asynchronous permission request so
     * onRequestPermissionsResult knows which photo to set.
     */
    private int pendingItemId;

	private Uri copyPhotoToPictures(int selectedIndex, boolean copyCroppedToWallpaper) {
		String assetPath = getPhotoPath(selectedIndex);
		if (assetPath == "") return null;

		Uri fileUri = Uri.parse(assetPath);
		if (fileUri == null) return null;

		String srcBaseFileName;
		String srcFileName = fileUri.getLastPathSegment();
		// The extension keeps its dot, so "goal.png" yields ".png".
		String srcFileExt = srcFileName.substring(srcFileName.lastIndexOf("."));
		// Wallpaper copies share the base name "wallpaper", so repeated sets produce
		// wallpaper.png, wallpaper1.png and so on.
		if (copyCroppedToWallpaper) {
			if (srcFileName != null && !"".equals(srcFileName)) {
				srcFileExt = srcFileName.substring(srcFileName.lastIndexOf("."));
				srcBaseFileName = "wallpaper";
			} else {
				srcBaseFileName = "wallpaper";
				srcFileExt = ".jpg";
			}
		} else {
			if (srcFileName != null && !"".equals(srcFileName)) {
				srcBaseFileName = srcFileName;
			} else {
				srcBaseFileName = "image";
				srcFileExt = ".jpg";
			}
		}

		File destDir = null;
        // The public Pictures directory API is used from FROYO on; older devices build the same
        // folder path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    		destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Example Photos");
        } else {
    		destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Example Photos");
        }
		// Creates the folder on first use.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		
		File file = null;
		String destDirStr = destDir.getAbsolutePath();
		if (destDirStr != null) {
			destDirStr = Gallery161930.uniqueFileUri(destDirStr, srcBaseFileName, srcFileExt);
		}
		Uri destUri = null;
		if (destDirStr != null) {
			destUri = Uri.parse(destDirStr);
			if (destUri != null) {
				file = new File(destUri.getPath());
			}
		}
		
		if (file != null) {
			try {
				AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
				Gallery161930.copyAssetToFile(afd, file);
				// The scan lets MediaStore learn about the file, which setAsWallpaper later looks
				// up by path.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
				sendBroadcast(mediaScanIntent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return destUri;
	}
	
	private static String uniqueFileUri(String targetDirectory, String baseFileName, String fileExtension) {
		String destFileName = baseFileName + fileExtension;
		File destFile = new File(targetDirectory, destFileName);
		
        int fileNameSuffix = 0;
        while (destFile.exists()) {
        	++fileNameSuffix;
        	destFileName = baseFileName + String.valueOf(fileNameSuffix) + fileExtension;
        	destFile = new File(targetDirectory, destFileName);
        }
        
        return "file://" + targetDirectory + File.separator + destFileName;
	}
	
	/**
	 * Streams the asset's bytes in 8 KiB chunks into destFile; errors are logged and rethrown to
	 * the caller, and both streams are closed in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try { 
			byte[] buffer = new byte[8 * 1024]; 
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			
			int read;
			while ((read = in.read(buffer)) != -1) { 
				out.write(buffer, 0, read); 
			}
		} catch (IOException e) { 
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Maps a photo index to its asset path under the gallery folder, or "" when that array entry
	 * is empty. Indexes come from adapter positions over a second array, so both string arrays
	 * must list the photos in the same order.
	 */
	private String getPhotoPath(int photoIndex) {
		String photoName = "";
		String[] photoNames = getResources().getStringArray(R.array.Gallery161930_photo_files);
		
		if (!photoNames[photoIndex].isEmpty()) {
			photoName = "Gallery161930/gallery_833926_650813_161930/" + photoNames[photoIndex];
		}
		
		return photoName;
	}
	
    //
    // WALLPAPER
    //
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Toasts only for wallpaper changes this activity started; clearing the flag limits it
            // to one toast per request.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
	
	/**
	 * Sets the photo at imageIndex as wallpaper: directly through WallpaperManager on old devices,
	 * otherwise through a copied file offered to a "set as" chooser.
	 */
	private void setAsWallpaper(int imageIndex) {
    	if (!canSetWallpaper) return;
    	
    	// Below GINGERBREAD, unless WallpaperCompat demands a chooser, the asset stream is passed
    	// straight to WallpaperManager.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.requiresChooser()) {
	        String assetName = getPhotoPath(imageIndex);
	        if (assetName == "") return;
	 
	        try {
	        	// Set before setStream so the WALLPAPER_CHANGED broadcast that follows finds it
	        	// true and shows the success toast.
	        	wallpaperSetPending = true;
	            InputStream inputStream = getResources().getAssets().open(assetName);
	            WallpaperManager.getInstance(this).setStream(inputStream);
	            inputStream.close();
	
	            getActivityTitleForAnalytics();
	        } catch (IOException e) {
	        	// Cleared on failure so a later unrelated wallpaper change does not toast success.
	        	wallpaperSetPending = false;
	
	        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        }
        } else {
        	if (canSetWallpaper) {
    	        String assetName = getPhotoPath(imageIndex);
    	        if (assetName == "") return;
    	        
    	        // The copy gets the "wallpaper" base name so the chooser receives a real file with
    	        // a MediaStore entry.
    	        Uri copiedUri = copyPhotoToPictures(imageIndex, true);
    	        
    	        File file = new File(copiedUri.getPath());
    	        String filePath = file.getAbsolutePath();

    	        // Looks for an existing MediaStore image row whose DATA column equals the copy's
    	        // absolute path.
    	        Cursor cursor = getContentResolver().query(
    	                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
    	                new String[] { MediaStore.Images.Media._ID },
    	                MediaStore.Images.Media.DATA + "=? ",
    	                new String[] { filePath }, null);

				Uri mediaUri = null;
    	        if (cursor != null && cursor.moveToFirst()) {
    	            // The content Uri is EXTERNAL_CONTENT_URI with the row id appended.
    	            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
    	            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    	        } else if (file.exists()) {
    	            ContentValues values = new ContentValues();
    	            values.put(MediaStore.Images.Media.DATA, filePath);
    	            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    	        }
    	        if (cursor != null) {
    	            cursor.close();
    	        }
    	        
    	        // Without a content Uri nothing is offered and the method ends silently.
    	        if (mediaUri != null) {
					// ATTACH_DATA with an image type lets the user pick any "set as" handler, and
					// the grant flags let that handler read the MediaStore Uri.
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(mediaUri, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

					Intent intentChooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
					intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		
    	            getActivityTitleForAnalytics();

    	            try {
    					startActivity(intentChooser);
    				} catch (ActivityNotFoundException e) {
    		        	// Reached only when no activity can handle the chooser; WallpaperCompat's
    		        	// fallback is preferred, and otherwise the asset is streamed straight to
    		        	// WallpaperManager as on old devices.
    		        	if (WallpaperCompat.hasFallback()) {
    		        		WallpaperCompat.showFallback(this);
    		        	} else {
    				        try {
    				        	if (assetName == "") return;
    				        	
    				        	wallpaperSetPending = true;
    				            InputStream inputStream = getResources().getAssets().open(assetName);
    				            WallpaperManager.getInstance(this).setStream(inputStream);
    				            inputStream.close();
    				
    				            getActivityTitleForAnalytics();
    				        } catch (IOException e2) {
    				        	wallpaperSetPending = false;
    				
    				        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    				        } catch (NullPointerException e2) {
    				        }
    		        	}
    				}
    	        }
        	}
        }
    }
	
	//
	// OnPhotoSelectedListener
	//
	@Override
	public final void onPhotoSelected(int index) {
		// The detail activity is loaded by name at run time; if the class cannot be found the tap
		// does nothing. The tapped position travels as the index_position extra, and CLEAR_TOP
		// reuses an existing instance in the stack.
		try { 
			Class<?> cls = Class.forName("com.lanvelix.sportwallpapers.Gallery161930_Content");
			Intent intent = new Intent(this, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", index);
			ActivityLauncher.start(this, intent);
		} catch( ClassNotFoundException e ) {
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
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
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		// Whether the up/parent navigation is available is left to the shared checker, keyed by
		// "material".
		return Gallery161930.parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, layout);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * -1 means not yet known; onCreate fetches it once from GalleryConfig.
	 */
	int galleryId = -1;
	//
	// ACTIVITY LIFECYCLE
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
	    // Listens for every wallpaper change; the receiver filters on wallpaperSetPending.
	    registerReceiver(wallpaperReceiver, intentFilter);
		
		if (galleryId == -1) {
			galleryId = GalleryConfig.getGalleryId(this);
		}

		setToolbarTitle(R.string.Gallery161930_activity_title);
        
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            //Set up a recycled adapter based on the activity layout mode
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // The starting size is a third of the shorter display side.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            
            // Create enough columns for the thumbnail size plus one more if we run out of space
            this.columnCount = display.getWidth() / this.thumbnailSize;
            // When the width does not divide evenly, a column is added; e.g. a 1000x1920 display
            // gives a size of 333, 1000/333 = 3 columns, 3 < 3.003 so 4 columns, and a final size
            // of 1000/4 = 250.
            if (this.columnCount < ((double) display.getWidth() / this.thumbnailSize)) {
                this.columnCount += 1;
            }
            // Recomputed so the columns fill the width; a 1080 wide display keeps 3 columns of
            // 360.
            this.thumbnailSize = display.getWidth() / this.columnCount;
            
            recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Instantiate the custom adapter with the thumbnail size set earlier
            adapter = new PhotoAdapter(this, this.thumbnailSize, this);
            
            // Set grid spacing in dp
            if (this.layoutMode == 1) {
                // 4 dp of spacing between grid cells; linear mode gets none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
		
		// The ad is loaded at creation and again from onDelayedAdLoad.
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, layout);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	    unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	//
	// MENU DEFINITION/CONTROL
	// 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onContextItemSelected(MenuItem item){
        // The item id carries the adapter position and the group id the action (1 wallpaper, 3
        // share), as set in onCreateContextMenu.
        int photoNumber = item.getItemId();
        if (photoNumber == RecyclerView.NO_POSITION) {
        	return super.onContextItemSelected(item);
        }
        
        Intent newIntent;

		switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper) {
			        // Request code 2 matches the case handled in onRequestPermissionsResult.
			        this.permissionRequestCode = 2;
			        pendingItemId = photoNumber;

			        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			            // Should we show an explanation?
			            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
			                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			                // Show an explanation to the user *asynchronously* -- don't block
			                // this thread waiting for the user's response! After the user
			                // sees the explanation, try again to request the permission.

			                String alertText = getString(R.string.file_save_permission_request);

			                // The same listener serves both dialog buttons, but only the positive
			                // one requests the permission; cancel just dismisses.
			                DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface d, int w) {
			                        switch(w){
			                            case DialogInterface.BUTTON_POSITIVE:
			                                // Request the permission.
			        			            ActivityCompat.requestPermissions(Gallery161930.this,
			        			                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			        			                    permissionRequestCode);
			        			            break;

			                        }
			                    }
			                };

			                Dialog alert = new AlertDialog.Builder(this)
			                	.setMessage(alertText)
			                	.setPositiveButton(android.R.string.ok, positiveClickListener)
			                	.setNegativeButton(android.R.string.cancel, positiveClickListener)
			                	.create();

			                alert.show();
			            } else {
			                // No explanation needed, we can request the permission.

			                ActivityCompat.requestPermissions(this,
			                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                        2);
			            }
			        } else {
				        // Permission already granted, so the wallpaper is set right away.
				        setAsWallpaper(pendingItemId);
			        }
			        
					// Returns true as soon as the request is handled; with a pending permission
					// request the wallpaper is set later from onRequestPermissionsResult.
					return true;
				}
				break;
			case 2:
				// Group 2 has no action and ends as consumed.
				break;
			case 3:
				if (canShare) {
					newIntent = null;
					if (canShare) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						
						sendIntent.setType("image/jpeg");
						
						String assetName = getPhotoPath(photoNumber);
			    		
			    		if (assetName != "") {
				            // Shares a content Uri built from the asset path so receiving apps
				            // read the image through the provider without a copy on disk.
				            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.lanvelix.sportwallpapers.provider.FileAssetProvider/" + assetName));
	
							newIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						} else {
							newIntent = null;
						}
					} else {
						newIntent = null;
					}
					
					if (newIntent != null) {
						startActivity(newIntent);
						return true;
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
        }
        
		// Groups 1 to 3 count as consumed even when no action ran.
		return true;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			        setAsWallpaper(pendingItemId);
	            }

	            return;
	        }
	    }
	    
	    // Request codes other than 2 go to the base activity.
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Builds one grid cell per entry in the photo index array, loading each thumbnail asset
	 * through the shared ImageCache.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
	    private final LayoutInflater inflater;
	    private ImageCache imageCache = null;
	    Resources resources;
	    int photoArrayResId = R.array.Gallery161930_photo_index_files;
	    String[] photoFiles;
	    private int thumbnailSize;
	    private OnPhotoSelectedListener listener;

	    public PhotoAdapter(Context context, int thumbnailSize, OnPhotoSelectedListener listener) {
	        inflater = LayoutInflater.from(context);
	        this.imageCache = ImageCache.getInstance(context);
	        this.resources = context.getResources();
	        this.photoFiles = this.resources.getStringArray(this.photoArrayResId);
	        this.thumbnailSize = thumbnailSize;
	        this.listener = listener;
	    }
	    
	    @Override
	    public int getItemCount() {
	        return photoFiles.length;
	    }

	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

	        final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

	        // Cells whose layout lacks a thumbnail view are left empty.
	        if (viewHolder == null || viewHolder.thumbnail == null) {
	            return;
	        }

	        // Load the thumbnail image
            final String imageFile = "Gallery161930/gallery_833926_650813_161930/" + this.photoFiles[position];
            // The loader is given the view and asset path so it can fill the image when an
            // asynchronous load finishes.
            final AssetThumbnailLoader imageLoader = new AssetThumbnailLoader(viewHolder.thumbnail, imageFile);
	    	
	        // It might take a while to load an image, so assign a temporary tag to ensure
	        // we keep the correct mapping between the image view and the data
	        viewHolder.thumbnail.setTag(imageFile);

	        // Load a bitmap, either immediately or asynchronously
	        BitmapDrawable bitmap = imageCache.loadDrawable(imageFile, imageLoader);

	        // On a cache hit the drawable is shown at once and the tag is cleared; otherwise the
	        // loader fills the view later.
	        if (bitmap != null) {
	            viewHolder.thumbnail.setImageDrawable(bitmap);
	            viewHolder.thumbnail.setTag(null);
	        }
	    }

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        final View view = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.index_grid_entry, parent, false);
	        // Each holder receives the computed size and the activity as listener, so taps reach
	        // onPhotoSelected.
	        return new PhotoViewHolder(view, this.thumbnailSize, this.listener);
	    }

	    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
	        ImageView thumbnail = null;
	        private OnPhotoSelectedListener listener;
	        
	        public PhotoViewHolder(View itemView, int thumbnailSize, OnPhotoSelectedListener listener) {
	            super(itemView);
	            
	            this.listener = listener;
	            itemView.setOnClickListener(this);
	            
	            // The context menu is attached only when at least one of its actions is enabled.
	            if (canSetWallpaper || canShare) {
	            	itemView.setOnCreateContextMenuListener(this);
	            }

	            thumbnail = itemView.findViewById(R.id.thumbnail);
	            if (thumbnail != null) {
	                // Forces a square cell of thumbnailSize on each side.
	                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
	                        thumbnailSize, thumbnailSize)
	                );
	            }
	        }

	        @Override
	        public void onClick(View view) {
	            if (listener != null) {
	                // The current adapter position is what the listener receives as the photo
	                // index.
	                final int position = getAdapterPosition();
	                listener.onPhotoSelected(position);
	            }
	        }

	        @Override
	        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		        // The position becomes each menu item's id; RecyclerView.NO_POSITION is filtered
		        // out in onContextItemSelected.
		        int position = getAdapterPosition();

	            menu.setHeaderTitle(R.string.photo_context_menu_title);
	            if (canSetWallpaper) {
	            // Group ids 1 and 3 select the wallpaper and share branches in
	            // onContextItemSelected.
	            menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
	            }
	            if (canShare) {
	            	menu.add(3, position, 0, R.string.photo_context_menu_share);
	            }
	        }
	    }
	}
}
