package com.android.calculator2.data.bean;

/**
 * One currency as the converter shows it: its code (such as "USD"), its name in the current
 * language, the name of its flag icon, a mobile country code it is used under, and whether it is
 * the local currency, whose location mark is shown.
 */
public class Currency {
    private String currencyName;
    private String currencyTranslation;
    private String flagIconName;
    private String mccCode;
    private boolean showLocation;

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getCurrencyTranslation() {
        return currencyTranslation;
    }

    public void setCurrencyTranslation(String currencyTranslation) {
        this.currencyTranslation = currencyTranslation;
    }

    public void setFlagIconName(String flagIconName) {
        this.flagIconName = flagIconName;
    }

    public String getMccCode() {
        return mccCode;
    }

    public void setMccCode(String mccCode) {
        this.mccCode = mccCode;
    }

    public boolean getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    @Override
    public String toString() {
        return "Currency{currencyName=" + currencyName + ", currencyTranslation=" + currencyTranslation
                + ", flagIconName=" + flagIconName + ", mccCode=" + mccCode
                + ", showLocation=" + showLocation + "}";
    }
}
