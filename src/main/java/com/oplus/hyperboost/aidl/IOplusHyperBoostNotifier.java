/*
 * Declares a callback channel. A process implements IOplusHyperBoostNotifierStub, and any event
 * string arriving as transaction code 1 is unpacked and handed to notifyEvent. Being a Binder, the
 * stub fits the IBinder argument of IOplusHyperBoostService.registerNotifier.
 */
package com.oplus.hyperboost.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOplusHyperBoostNotifier extends IInterface {

    void notifyEvent(String event) throws RemoteException;

    abstract class IOplusHyperBoostNotifierStub extends Binder implements IOplusHyperBoostNotifier {

        private static final String DESCRIPTOR = "com.oplus.cosa.gamemanagersdk.IOplusHyperBoostNotifier";

        public IOplusHyperBoostNotifierStub() {
            // Registers this object under the descriptor, so an in-process queryLocalInterface
            // with it returns this object.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    // Rejects the call unless the sender wrote the same descriptor token first.
                    data.enforceInterface(DESCRIPTOR);
                    String s = data.readString();
                    this.notifyEvent(s);

                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
