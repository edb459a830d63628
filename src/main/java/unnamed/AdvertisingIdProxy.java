/*
 * Talks to the advertising-ID service over a binder. newParcel starts a request stamped with the
 * fixed interface token, and transactAndRead sends it and hands back the reply. A caller gets a
 * parcel from newParcel, writes its arguments, then passes it to transactAndRead. That method
 * recycles the request in every case, and the caller owns and must recycle the returned reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public AdvertisingIdProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final Parcel newParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    public final Parcel transactAndRead(int i, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(i, parcel, reply, 0);
            // readException rethrows any exception the service wrote into the reply, so a reply is
            // returned only when the remote call completed normally.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
