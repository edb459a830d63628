/*
 * Stand-in of Google Play services' Task API (Google Play services do not run here), holding
 * only the members the app calls. Written from the app's callers.
 */
package com.google.android.gms.tasks;

/** Called once the task it was added to has completed. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
