package app.effects;

import com.google.firebase.firestore.FirebaseFirestoreSettings;

/**
 * The gallery store's settings, applied once per process.
 */
public class FirestoreConfig {
    /**
     * Static, so one value per process; null until assigned.
     */
    public static FirebaseFirestoreSettings settings;
}
