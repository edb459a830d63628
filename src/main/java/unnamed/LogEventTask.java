/*
 * Task that, when executed, sends one logEvent call to the service taken from MeasurementClient.
 * It uses the given timestamp or, if that is null, the creationTimeMillis inherited from
 * MeasurementTask.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

public final class LogEventTask extends MeasurementTask{
    public final MeasurementClient service;

    public final String category;

    public final String action;

    public final Long timestamp;

    public final Bundle params;

    public final boolean isRealtime;

    public final boolean isCallbackEnabled;

    @Override
    public final void execute() throws RemoteException {
        // Unboxed only when non-null, so a null timestamp never throws here.
        long time = timestamp == null ? creationTimeMillis : timestamp;
        Checks.notNull(MeasurementClient.getService(service)).logEvent(category, action, params, isRealtime, isCallbackEnabled, time);
    }

    /**
     * realTime and clickEnabled are stored as isRealtime and isCallbackEnabled.
     */
    public LogEventTask(MeasurementClient service, Long timestamp, String category, String action, Bundle params, boolean realTime, boolean clickEnabled){
        super(service, true);

        this.service = service;
        this.timestamp = timestamp;
        this.category = category;
        this.action = action;
        this.params = params;
        this.isRealtime = realTime;
        this.isCallbackEnabled = clickEnabled;
    }
}
