package com.oplus.utrace.lib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the record of the device maker's trace service (a host service, not rebuilt). The
 * app creates none; IUTraceInterface only writes one into a Parcel, so it carries no fields.
 */
public class UTraceRecord implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
