/*
 * Holds one public static flag and one static label that any class can read or set.
 */
package app.effects;

public class AppState {
    public static boolean enabled;
    public static String label;
}
