package android.app.wallpaper;

/** Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which sdk 35 lacks. */
public final class WallpaperDescription {
}
