/*
 * Defines a Binder interface for a boost service and both of its ends. IOplusHyperBoostServiceStub
 * unpacks incoming transactions and calls the six methods on a local implementation.
 * IOplusHyperBoostServiceProxy packs each call into a Parcel and sends it through the remote
 * IBinder. Both ends depend on the same descriptor, the same argument order and the same codes: 1
 * isBoostEnabled, 2 registerNotifier, 3 getBoostStatus, 4 setBoostTarget, 5 clearBoost, 6
 * setBoostMode.
 */
package com.oplus.hyperboost.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOplusHyperBoostService extends IInterface {

    boolean isBoostEnabled() throws RemoteException;

    boolean registerNotifier(IBinder binder) throws RemoteException;

    String getBoostStatus() throws RemoteException;

    void setBoostTarget(String target) throws RemoteException;

    void clearBoost() throws RemoteException;

    void setBoostMode(int State) throws RemoteException;

    abstract class IOplusHyperBoostServiceStub extends Binder implements IOplusHyperBoostService {

        private static final String DESCRIPTOR = "com.oplus.cosa.gamemanagersdk.IOplusHyperBoostService";

        /**
         * A null binder gives null. A binder holding a local object registered under the
         * descriptor is returned directly, so calls stay in-process. Any other binder is wrapped
         * in a new proxy that marshals every call.
         */
        public static IOplusHyperBoostService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface retInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (retInterface == null || !(retInterface instanceof IOplusHyperBoostService)) {
                return new IOplusHyperBoostServiceProxy(binder);
            } else {
                return (IOplusHyperBoostService)retInterface;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the interface token, calls the method, then writes a no-exception
            // marker before any result. This is the layout the proxy's readException and read
            // calls expect.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = this.isBoostEnabled();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false, and the proxy treats
                    // any nonzero value as true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // The notifier arrives as a strong binder reference, which can be the binder
                    // of an IOplusHyperBoostNotifierStub.
                    IBinder b = data.readStrongBinder();
                    boolean ret = this.registerNotifier(b);
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    String ret = this.getBoostStatus();
                    reply.writeNoException();
                    reply.writeString(ret);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    this.setBoostTarget(name);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearBoost();
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    int i = data.readInt();
                    this.setBoostMode(i);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Returns whatever is stored in sDefaultImpl, which is null until something assigns it.
         * The proxy methods use it when transact reports that the remote side did not handle a
         * code.
         */
        public static IOplusHyperBoostService getDefaultImpl() {
            return IOplusHyperBoostServiceProxy.sDefaultImpl;
        }

        static final class IOplusHyperBoostServiceProxy implements IOplusHyperBoostService {

            /**
             * The service's binder. asBinder returns it, so the proxy can be passed on or
             * compared.
             */
            private IBinder mRemote;
            public static IOplusHyperBoostService sDefaultImpl;

            IOplusHyperBoostServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final boolean isBoostEnabled() throws RemoteException {
                // Parcels come from a pool and are recycled in finally on every path, including
                // the early return through the default implementation.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean ret = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call. transact returns false when the remote
                    // side does not handle code 1. Only then, and only if a default implementation
                    // is set, is the call served locally instead of the reply being read.
                    if (!this.mRemote.transact(1, data, reply, 0) && IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl() != null) {
                        return IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl().isBoostEnabled();
                    }
                    // Rethrows an exception written by the remote side. The result int follows
                    // only when there is none.
                    reply.readException();
                    ret = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public final boolean registerNotifier(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean ret = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token to match the stub's readStrongBinder for code 2.
                    data.writeStrongBinder(binder);
                    if (!this.mRemote.transact(2, data, reply, 0) && IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl() != null) {
                        return IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl().registerNotifier(binder);
                    }
                    reply.readException();
                    ret = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public final String getBoostStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(3, data, reply, 0) && IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl() != null) {
                        return IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl().getBoostStatus();
                    }
                    reply.readException();
                    // Returns null if the service wrote a null string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setBoostTarget(String s) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The target string is the only argument, and the stub reads it with
                    // readString for code 4.
                    data.writeString(s);
                    if (!this.mRemote.transact(4, data, reply, 0) && IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl() != null) {
                        IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl().setBoostTarget(s);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void clearBoost() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments are sent, only the interface token.
                    if (!this.mRemote.transact(5, data, reply, 0) && IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl() != null) {
                        IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl().clearBoost();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setBoostMode(int State) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The mode is sent as a plain int, with no range check on this side.
                    data.writeInt(State);
                    if (!this.mRemote.transact(6, data, reply, 0) && IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl() != null) {
                        IOplusHyperBoostService.IOplusHyperBoostServiceStub.getDefaultImpl().setBoostMode(State);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
