/*
 * Stand-in of Google Play services' Task API (Google Play services do not run here), holding
 * only the members the app calls. Written from the app's callers.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of an operation. The stand-in's tasks are made already complete (see {@link Tasks}):
 * nothing the stand-ins do can fail, so each has succeeded with its result.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The failure, or null when the task succeeded. */
    public abstract Exception getException();

    /** The result of a successful task. */
    public abstract TResult getResult();

    /**
     * Runs the listener on the main thread, posted to the main looper as Play services does, so
     * it runs after the current main-thread work (under Robolectric, when the main looper is
     * idled). Returns this task.
     */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        if (listener == null) {
            throw new NullPointerException("listener is null");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
