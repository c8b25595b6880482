package callbacks;

/**
 * The point where the app may show an ad when a screen is left. Ads are not part of this build, so
 * it hands on to the callback at once.
 */
public class NavigationHandler {
    public void onLeave(String screen, DoneCallback callback) {
        // Calls onDone synchronously, before onLeave returns.
        callback.onDone();
    }
}
