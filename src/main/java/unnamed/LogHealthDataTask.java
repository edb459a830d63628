/*
 * Task that sends a stored message and payload to the service's logHealthData. It passes a fixed
 * first argument of 5 and wrapped nulls for the last two arguments.
 */
package unnamed;

import android.os.RemoteException;

public final class LogHealthDataTask extends MeasurementTask {
    public final MeasurementClient service;

    public final String message;

    public final Object payload;

    @Override
    public final void execute() throws RemoteException {
        // Each argument is wrapped with ObjectWrappers.wrap, including the two nulls.
        Checks.notNull(MeasurementClient.getService(service)).logHealthData(5,
                this.message,
                ObjectWrappers.wrap(this.payload),
                ObjectWrappers.wrap(null),
                ObjectWrappers.wrap(null));
    }

    public LogHealthDataTask(MeasurementClient service, boolean flag, int level, String message, Object data, Object secondPayload, Object thirdPayload) {
        super(service, false);

        this.service = service;
        this.message = message;
        this.payload = data;
    }
}
