/*
 * Holds eleven loan rates, each read as text from its own JSON key by Gson. Getters return the
 * stored text trimmed of surrounding whitespace. isEmpty is the guard that tells whether every
 * field arrived, and it must be checked before any getter is called.
 */
package com.android.calculator2.data.mortgage.model.network;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

/**
 * Each field stays null until Gson sets it from a matching key or a setter is called.
 */
public class HouseLoanData {
    /**
     bus_5Y_LOAN_LPR：5年以上LPR
     bus_1Y_LOAN_LPR：1年LPR
     bus_1Y_LOAN_RATE：1年商贷
     bus_3Y_LOAN_RATE：3年商贷
     bus_5Y_LOAN_RATE：5年商贷
     bus_O5Y_LOAN_RATE：5年以上商贷
     bus_6M_LOAN_RATE：6个月商贷
     acc_S_U5Y_LOAN_RATE：第二次住房公积金5年以下贷款
     acc_S_O5Y_LOAN_RATE：第二次住房公积金5年以上贷款
     acc_F_U5Y_LOAN_RATE：第一次住房公积金5年以下贷款
     acc_F_O5Y_LOAN_RATE：第一次住房公积金5年以上贷款
     */
    @SerializedName("bus_5Y_LOAN_LPR")
    private String mBus5yLoanLpr;
    @SerializedName("bus_1Y_LOAN_LPR")
    private String mBus1yLoanLpr;
    @SerializedName("bus_6M_LOAN_RATE")
    private String mBus6mLoanRate;
    @SerializedName("bus_1Y_LOAN_RATE")
    private String mBus1yLoanRate;
    @SerializedName("bus_3Y_LOAN_RATE")
    private String mBus3yLoanRate;
    @SerializedName("bus_5Y_LOAN_RATE")
    private String mBus5yLoanRate;
    @SerializedName("bus_O5Y_LOAN_RATE")
    private String mBusO5yLoanRate;
    @SerializedName("acc_F_U5Y_LOAN_RATE")
    private String mAccFU5yLoanRate;
    @SerializedName("acc_F_O5Y_LOAN_RATE")
    private String mAccFO5yLoanRate;
    @SerializedName("acc_S_U5Y_LOAN_RATE")
    private String mAccSU5yLoanRate;
    @SerializedName("acc_S_O5Y_LOAN_RATE")
    private String mAccSO5yLoanRate;

    /**
     * Calling trim on a null field throws NullPointerException, so every getter in this block
     * needs its field to be set first.
     */
    public String getMBus5yLoanLpr() {
        return mBus5yLoanLpr.trim();
    }

    public String getMBus1yLoanLpr() {
        return mBus1yLoanLpr.trim();
    }

    public String getMBus6mLoanRate() {
        return mBus6mLoanRate.trim();
    }

    public String getMBus1yLoanRate() {
        return mBus1yLoanRate.trim();
    }

    public String getMBus3yLoanRate() {
        return mBus3yLoanRate.trim();
    }

    public String getMBus5yLoanRate() {
        return mBus5yLoanRate.trim();
    }

    public String getMBusO5yLoanRate() {
        return mBusO5yLoanRate.trim();
    }

    public String getMAccFU5yLoanRate() {
        return mAccFU5yLoanRate.trim();
    }

    public String getMAccFO5yLoanRate() {
        return mAccFO5yLoanRate.trim();
    }

    public String getMAccSU5yLoanRate() {
        return mAccSU5yLoanRate.trim();
    }

    public String getMAccSO5yLoanRate() {
        return mAccSO5yLoanRate.trim();
    }

    /**
     * Setters store the value exactly as given, including null or padding; trimming happens only
     * when a value is read.
     */
    public void setMBus5yLoanLpr(String mBus5yLoanLpr) {
        this.mBus5yLoanLpr = mBus5yLoanLpr;
    }

    public void setMBus1yLoanLpr(String mBus1yLoanLpr) {
        this.mBus1yLoanLpr = mBus1yLoanLpr;
    }

    public void setMBus6mLoanRate(String mBus6mLoanRate) {
        this.mBus6mLoanRate = mBus6mLoanRate;
    }

    public void setMBus1yLoanRate(String mBus1yLoanRate) {
        this.mBus1yLoanRate = mBus1yLoanRate;
    }

    public void setMBus3yLoanRate(String mBus3yLoanRate) {
        this.mBus3yLoanRate = mBus3yLoanRate;
    }

    public void setMBus5yLoanRate(String mBus5yLoanRate) {
        this.mBus5yLoanRate = mBus5yLoanRate;
    }

    public void setMBusO5yLoanRate(String mBusO5yLoanRate) {
        this.mBusO5yLoanRate = mBusO5yLoanRate;
    }

    public void setMAccFU5yLoanRate(String mAccFU5yLoanRate) {
        this.mAccFU5yLoanRate = mAccFU5yLoanRate;
    }

    public void setMAccFO5yLoanRate(String mAccFO5yLoanRate) {
        this.mAccFO5yLoanRate = mAccFO5yLoanRate;
    }

    public void setMAccSU5yLoanRate(String mAccSU5yLoanRate) {
        this.mAccSU5yLoanRate = mAccSU5yLoanRate;
    }

    public void setMAccSO5yLoanRate(String mAccSO5yLoanRate) {
        this.mAccSO5yLoanRate = mAccSO5yLoanRate;
    }
    /**
     * Checks all eleven fields and stops at the first null it finds. Only null counts as missing:
     * a field holding blank text passes, and its getter then returns an empty string. The result
     * is a boxed Boolean, though it is never null here.
     */
    public Boolean isEmpty() {
        //true if any rate is missing
        return Arrays.asList(mBus5yLoanLpr, mBus1yLoanLpr, mBus6mLoanRate, mBus1yLoanRate,
                        mBus3yLoanRate, mBus5yLoanRate,mBusO5yLoanRate, mAccFU5yLoanRate,
                        mAccFO5yLoanRate, mAccSU5yLoanRate, mAccSO5yLoanRate)
                .stream().anyMatch(Objects::isNull);
    }
}
