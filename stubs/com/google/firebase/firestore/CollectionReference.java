/* Stand-in for Cloud Firestore, which is not served here: collections of documents kept in memory, filled by a test's or a run's own add(). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    /** Adds a document with these fields. */
    public synchronized void add(Map<String, Object> data) {
        documents.add(new QueryDocumentSnapshot(new HashMap<>(data)));
    }

    public synchronized Task<QuerySnapshot> get() {
        return new Task<>(new QuerySnapshot(new ArrayList<>(documents)));
    }
}
