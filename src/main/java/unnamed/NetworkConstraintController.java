/*
 * Decides whether work that needs a connected network must wait, using the network state tracker
 * that ConstraintTrackers provides for the given context and executor.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

/**
 * Constraint controller implementation for network information.
 */

public class NetworkConstraintController extends BaseConstraintController<NetworkStateInfo> {

    public NetworkConstraintController(Context context, BackgroundExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpecification workSpec) {
        // Only CONNECTED is matched here, so work requiring any other network type is not gated by
        // this controller.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(NetworkStateInfo networkState) {
        // From API 26 the network must also be validated, so a connected but unvalidated network
        // still holds the work back.
        if (Build.VERSION.SDK_INT >= 26) {
            return !networkState.isConnected() || !networkState.isValidated();
        } else {
            return !networkState.isConnected();
        }
    }
}
