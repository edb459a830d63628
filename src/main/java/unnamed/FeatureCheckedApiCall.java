/*
 * Runs one remote call against a connected client and routes every outcome into a completion
 * source. Dead-binder errors are rethrown for the caller to handle. Other remote errors become a
 * status that the converter maps to an exception, and runtime errors fail the source directly.
 * Feature requirements and auto-resolve behaviour are delegated to the remote call.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

/**
 * An API call that runs a remote call and reports its outcome to a result callback.
 */
public final class FeatureCheckedApiCall extends BaseApiCall {
  public final CompletionSource resultCallback;
  public final RemoteCall remoteCall;
  public final StatusExceptionMapper converter;

  public FeatureCheckedApiCall(
      int callType,
      RemoteCall remoteCall,
      CompletionSource resultCallback,
      StatusExceptionMapper converter) {
    super(callType);
    this.resultCallback = resultCallback;
    this.remoteCall = remoteCall;
    this.converter = converter;
    // Call type 2 is rejected at construction when the remote call wants missing features
    // auto-resolved, so that combination never runs.
    if (callType == 2 && remoteCall.shouldAutoResolveMissingFeatures()) {
      throw new IllegalArgumentException(
          "Best-effort write calls cannot pass methods that should auto-resolve "
              + "missing features.");
    }
  }

  @Override
  public final void run(ApiClient client) throws DeadObjectException {
    try {
      remoteCall.execute(client.getClient(), resultCallback);
    } catch (DeadObjectException deadEx) {
      // Propagated so the caller can handle it.
      throw deadEx;
    } catch (RemoteException remoteEx) {
      // The remote exception is first turned into a Status, so it goes through the same converter
      // as other status failures.
      failWithStatus(StatusUtils.fromRemoteException(remoteEx));
    } catch (RuntimeException runtimeEx) {
      resultCallback.trySetException(runtimeEx);
    }
  }

  @Override
  public final void failWithStatus(Status status) {
    resultCallback.trySetException(converter.getException(status));
  }

  @Override
  public final void failWithException(Exception e) {
    resultCallback.trySetException(e);
  }

  @Override
  public final void trackCompletion(CompletionTracker caller, boolean success) {
    caller.track(resultCallback, success);
  }

  @Override
  public final boolean shouldAutoResolveMissingFeatures(ApiClient client) {
    return remoteCall.shouldAutoResolveMissingFeatures();
  }

  @Override
  public final Feature[] getRequiredFeatures(ApiClient client) {
    return remoteCall.getFeatures();
  }
}
