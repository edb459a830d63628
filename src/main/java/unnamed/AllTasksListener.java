/*
 * Counts the outcomes of a fixed number of tasks and completes one shared result once all of them
 * have reported. Each callback bumps its counter under the same lock and then checks whether the
 * total has reached numberOfTasks. When it has, a failure takes precedence over a cancellation,
 * which takes precedence over success.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

import javax.annotation.concurrent.GuardedBy;

public final class AllTasksListener<T> implements TaskListener<T> {
  public final Object lock = new Object();
  public final ResultTask result;
  public final int numberOfTasks;

  @GuardedBy("mLock")
  public int successCount;

  @GuardedBy("mLock")
  public int failureCount;

  @GuardedBy("mLock")
  public int cancelCount;

  @GuardedBy("mLock")
  public Exception lastException;

  @GuardedBy("mLock")
  public boolean hasCancelled;

  public AllTasksListener(int numberOfTasks, ResultTask result) {
    this.numberOfTasks = numberOfTasks;
    this.result = result;
  }

  @Override
  public final void onSuccess(T t) {
    synchronized (lock) {
      successCount++;
      checkCompletion();
    }
  }

  @Override
  public final void onFailure(Exception e) {
    synchronized (lock) {
      failureCount++;
      lastException = e;
      checkCompletion();
    }
  }

  @Override
  public final void onCanceled() {
    synchronized (lock) {
      cancelCount++;
      hasCancelled = true;
      checkCompletion();
    }
  }

  /**
   * Callers must hold lock. This fires only when the sum equals numberOfTasks exactly. For 3 tasks
   * reporting success, failure and cancel, the result gets an ExecutionException "1 out of 3
   * underlying tasks failed" carrying the last failure's exception. Extra reports push the sum
   * past the total, so it does not fire again.
   */
  @GuardedBy("mLock")
  public final void checkCompletion() {
    if (successCount + failureCount + cancelCount == numberOfTasks) {
      if (lastException != null) {
        result.setException(new ExecutionException(failureCount + " out of " + numberOfTasks
            + " underlying tasks failed", lastException));
        return;
      }
      if (hasCancelled) {
        result.setCanceled();
        return;
      }
      result.setResult(null);
    }
  }
}
