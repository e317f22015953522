/*
 * Top-level Gson envelope for the rate response. It holds a status code, a message, a request id
 * and the HouseLoan payload, and it passes no judgement on any of them.
 */
package com.android.calculator2.data.mortgage.model.network;

import com.google.gson.annotations.SerializedName;

public class HouseLoanResp {
    @SerializedName("code")
    private int mCode;
    @SerializedName("msg")
    private String mMsg;
    @SerializedName("requestId")
    private String mRId;
    @SerializedName("data")
    private HouseLoan mData;

    public int getMCode() {
        return mCode;
    }
    public String getMMsg() {
        return mMsg;
    }
    public String getRId() {
        return mRId;
    }
    public HouseLoan getMData() {
        return mData;
    }

    /**
     * The parameter is an Integer that is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setMCode(Integer mCode) {
        this.mCode = mCode;
    }
    public void setMMsg(String mMsg) {
        this.mMsg = mMsg;
    }
    public void setRId(String mRId) {
        this.mRId = mRId;
    }
    public void setMData(HouseLoan mData) {
        this.mData = mData;
    }
}
