/*
 * Maps a JSON object whose "houseLoanData" member holds the rate table, alongside two long values
 * read from "lastUpdateTime" and "lastVersion". Accessors only get and set the fields and check
 * nothing.
 */
package com.android.calculator2.data.mortgage.model.network;

import com.google.gson.annotations.SerializedName;

public class HouseLoan {
    @SerializedName("lastUpdateTime")
    private long mLastUpdTime;
    @SerializedName("lastVersion")
    private long mLastVer;
    /**
     * If the JSON lacks this member, Gson leaves it null, so callers must check it before reading
     * rates.
     */
    @SerializedName("houseLoanData")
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
