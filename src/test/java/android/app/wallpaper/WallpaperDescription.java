package android.app.wallpaper;

/**
 * Test runtime only: Robolectric 4.18's wallpaper shadow names this API 36 class in its method
 * signatures, and the SDK 35 runtime the tests use lacks it, so WallpaperManager cannot load.
 * Nothing uses it.
 */
public final class WallpaperDescription {
}
