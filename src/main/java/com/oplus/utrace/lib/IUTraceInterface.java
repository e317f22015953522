/*
 * Sends trace records across a Binder connection. asInterface returns the same-process
 * implementation when the binder has one registered under DESCRIPTOR, and otherwise wraps the
 * binder in a proxy. The proxy's addTrace writes the interface token and a null-marked record into
 * a parcel, sends it with transaction code 1, and rethrows any exception carried back in the
 * reply.
 */
package com.oplus.utrace.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUTraceInterface extends IInterface {
    /**
     * Written as the token of each call and used to find a local implementation, so both sides
     * must use the same string.
     */
    String DESCRIPTOR = "com.oplus.utrace.lib.IUTraceInterface";

    void addTrace(UTraceRecord record) throws RemoteException;

    /**
     * Parcelable写入工具
     */
    abstract class ParcelHelper {
        /**
         * 可与null一起使用的Parcelable写入
         */
        public static void writeParcelable(Parcel out, Parcelable parcelable, int flags) {
            writeNullableParcelable(out, parcelable, flags);
        }

        public static void writeNullableParcelable(Parcel out, Parcelable parcelable, int flags) {
            // A leading int of 1 means a record follows; for null, only 0 is written.
            if (parcelable != null) {
                out.writeInt(1);
                parcelable.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }
    }


    abstract class UTraceInterfaceStub extends Binder implements IUTraceInterface {
        /**
         * 将IBinder转换回抽象接口类型,根据进程情况将查询到的IBinder转化为接口，供另一进程使用
         */
        public static IUTraceInterface asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds an implementation only in the process that attached it, so
            // calls there skip parceling.
            if (null != localInterface && (localInterface instanceof IUTraceInterface)) {
                return (IUTraceInterface) localInterface;
            } else {
                return new UTraceInterfaceProxy(obj);
            }
        }


        public static class UTraceInterfaceProxy implements IUTraceInterface {
            public IBinder remote;

            public UTraceInterfaceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void addTrace(UTraceRecord record) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(data, record, 0);

                    // Code 1 stands for addTrace, and flags 0 make the call wait for the reply.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }

        }

    }

}
