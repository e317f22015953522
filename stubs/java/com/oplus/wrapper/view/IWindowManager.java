package com.oplus.wrapper.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the device maker's wrapper of the window manager service interface (a system API a
 * plain Android device lacks). {@link Stub#asInterface} finds the service in a binder that
 * {@link com.oplus.wrapper.os.ServiceManager} hands out.
 */
public interface IWindowManager extends IInterface {
    String DESCRIPTOR = "com.oplus.wrapper.view.IWindowManager";

    int getInitialDisplayDensity(int displayId) throws RemoteException;

    abstract class Stub extends Binder implements IWindowManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWindowManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWindowManager ? (IWindowManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
