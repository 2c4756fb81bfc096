// Test support: Robolectric 4.18.1's wallpaper manager shadow names this SDK 36 class, which SDK 35 lacks.
package android.app.wallpaper;

/** Lets Robolectric load its WallpaperManager shadow on SDK 35; nothing creates one there. */
public final class WallpaperDescription {
}
