package flavor;

import android.app.Activity;

/**
 * The configuration a flavor of the effect screen starts with.
 */
public class FlavorConfig {
    /**
     * The activity is accepted, but nothing is kept from it.
     */
    public FlavorConfig(Activity activity) {
    }
}
