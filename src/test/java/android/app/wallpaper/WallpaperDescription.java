// The host's part: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which SDK 35 lacks.
package android.app.wallpaper;

/**
 * Declared without members, so only the type itself is supplied.
 */
public final class WallpaperDescription {
}
