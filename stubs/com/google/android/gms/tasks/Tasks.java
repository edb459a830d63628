/*
 * Stand-in of Google Play services' Task API (Google Play services do not run here). The app
 * itself calls nothing here; the other stand-ins use it to make their completed tasks.
 */
package com.google.android.gms.tasks;

/** Makes tasks that have already succeeded. */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;

        CompletedTask(TResult result) {
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public TResult getResult() {
            return result;
        }
    }
}
