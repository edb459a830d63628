package unnamed;

import android.util.Log;

import java.io.IOException;

/** A {@link Runnable} that fails the callback with a timeout when run. */
public final class TimeoutRunnable implements Runnable {
  public final CompletionSource callback;

  public TimeoutRunnable(CompletionSource callback) {
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Logs only when this timeout actually failed the callback, not when a result had already
    // arrived.
    boolean failedSuccessfully = callback.trySetException(new IOException("TIMEOUT"));
    if (failedSuccessfully) Log.w("Rpc", "No response");
  }
}
