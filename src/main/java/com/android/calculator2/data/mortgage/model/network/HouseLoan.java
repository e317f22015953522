package com.android.calculator2.data.mortgage.model.network;

import d5.c_2;

/**
 * Wrapper pairing the rate set with its update time and version; getMHouseLoan() returns null
 * until setMHouseLoan is called.
 */
public class HouseLoan {
    @c_2("lastUpdateTime")
    private long mLastUpdTime;
    @c_2("lastVersion")
    private long mLastVer;
    @c_2("houseLoanData")
    private HouseLoanData mHouseLoan;
    public void setMLastUpdTime(long mLastUpdTime) {
        this.mLastUpdTime = mLastUpdTime;
    }
    public void setMLastVer(long mLastVer) {
        this.mLastVer = mLastVer;
    }
    public void setMHouseLoan(HouseLoanData mHouseLoan) {
        this.mHouseLoan = mHouseLoan;
    }
    public long getMLastUpdTime() {
        return mLastUpdTime;
    }
    public long getMLastVer() {
        return mLastVer;
    }
    public HouseLoanData getMHouseLoan() {
        return mHouseLoan;
    }
}
