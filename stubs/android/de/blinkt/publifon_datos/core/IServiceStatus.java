// Stand-in for the OpenVPN client core's IServiceStatus (AIDL): the status service's interface, of
// which the app calls setCachedPassword. Only local (same-process) binders are served.
package de.blinkt.publifon_datos.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceStatus extends IInterface {

    void setCachedPassword(String uuid, int type, String password) throws RemoteException;

    abstract class Stub extends Binder implements IServiceStatus {
        private static final String DESCRIPTOR = "de.blinkt.publifon_datos.core.IServiceStatus";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceStatus asInterface(IBinder obj) {
            if (obj == null)
                return null;
            return (IServiceStatus) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
