package app.effects;

import android.graphics.Bitmap;

import callbacks.NavigationHandler;

/**
 * Process-wide state shared across screens; any field may be null until first set.
 */
public class SharedState{
	public static Bitmap sourceBitmap;
	public static Bitmap previewBitmap;
	public static Bitmap resultBitmap;
	public static StringListPreferences settingsStore;
	public static NavigationHandler navigationHandler = new NavigationHandler();
	/** The palettes the editor and the effects share, read from storage by ActivityHelper. */
	public static PaletteStore activePalettes;
	public static PaletteStore originalPalettes = new PresetPalettes();
	public static String fullVersionProductId = "full.version";
	/** How many palettes of their own free users may add. */
	public static int freeExtraPalettes = 2;

	public static String pendingEffect;
	/**
	 * Starts empty rather than null so string comparisons need no null check.
	 */
	public static String lastEffect = "";

	public static boolean hasImage = false;
	public static boolean hasMask = false;
}
