package com.oplus.zoomwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the device maker's zoom-window observer interface (a system API a plain Android
 * device lacks). The app subclasses {@link Stub}; the stand-in manager keeps the observers.
 */
public interface IOplusZoomWindowObserver extends IInterface {

    void onInputMethodChanged(boolean isShow) throws RemoteException;

    void onZoomWindowDied(String pkg) throws RemoteException;

    void onZoomWindowHide(OplusZoomWindowInfo info) throws RemoteException;

    void onZoomWindowShow(OplusZoomWindowInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IOplusZoomWindowObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
