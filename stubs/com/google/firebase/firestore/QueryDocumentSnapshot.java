/* Stand-in for Cloud Firestore, which is not served here: collections of documents kept in memory, filled by a test's or a run's own add(). */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {
    private final Map<String, Object> data;

    QueryDocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public String getString(String field) {
        Object value = data.get(field);
        // Any value gives its toString here; the real getString throws for non-strings.
        return value == null ? null : value.toString();
    }
}
