/*
 * A two-way messenger request whose reply is unwrapped to its nested "data" bundle, completing
 * with Bundle.EMPTY instead of null when that entry is missing.
 */
package unnamed;

import android.os.Bundle;

public final class BundleRequest extends MessengerRequest<Bundle> {

    public BundleRequest(int method, int clientId, Bundle bundle) {
        super(method, clientId, bundle);
    }

    @Override
    public final void handleResponse(Bundle bundle) {
        Bundle extras = bundle.getBundle("data");
        if (extras == null) {
            extras = Bundle.EMPTY;
        }

        complete(extras);
    }

    @Override
    public final boolean isOneWay() {
        return false;
    }
}
