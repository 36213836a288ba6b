package android.app.wallpaper;

/**
 * Stand-in for a class of a later Android than SDK 35, which Robolectric 4.18.1's
 * ShadowWallpaperManager names in its methods: without it no WallpaperManager can be had on
 * SDK 35. Nothing calls it.
 */
public final class WallpaperDescription {
}
