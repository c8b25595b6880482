/* Stand-in for the Play services Tasks API, which is not served here: a task that is already complete. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
