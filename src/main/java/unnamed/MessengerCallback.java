/*
 * Binder-style IInterface for delivering an android.os.Message; handleMessage may fail with
 * RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

public interface MessengerCallback extends IInterface {
    void handleMessage(Message message) throws RemoteException;
}
