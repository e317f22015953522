/*
 * Holds one card row in the form the table stores it: names, amounts, focus, times and the clear
 * flag as text, rates as doubles. Each field has a plain getter and setter that neither checks nor
 * converts, so whoever turns oldClick or oldRefresh back into a number gets whatever text was set.
 */
package o2;

/**
 * One row of the card table as read back: the two currencies, their amounts and rates, the
 * focused field ("ONE" or "TOW"), the click and refresh times (epoch milliseconds as text) and
 * the clear flag ("1" when the next key starts a new number).
 */
public class DbRow {
    /**
     * Names and amounts stay null until set.
     */
    private String oneCurrencyName;
    private String towCurrencyName;
    private String oneCurrencyNumber;
    private String towCurrencyNumber;
    /**
     * Empty until set, so an unset focus equals neither "ONE" nor "TOW".
     */
    private String focusPosition = "";
    /**
     * Both times start as "0" rather than null, so the text is still a number (0) when no time was
     * set.
     */
    private String oldClick = "0";
    private String oldRefresh = "0";
    /**
     * Empty, not "0": an unset flag is neither "1" nor "0".
     */
    private String clearNumber = "";
    /**
     * Rates stay 0.0 until set.
     */
    private double oneCurrencyRate;
    private double towCurrencyRate;

    public String getOneCurrencyName() {
        return oneCurrencyName;
    }

    public void setOneCurrencyName(String oneCurrencyName) {
        this.oneCurrencyName = oneCurrencyName;
    }

    public String getTowCurrencyName() {
        return towCurrencyName;
    }

    public void setTowCurrencyName(String towCurrencyName) {
        this.towCurrencyName = towCurrencyName;
    }

    public String getOneCurrencyNumber() {
        return oneCurrencyNumber;
    }

    public void setOneCurrencyNumber(String oneCurrencyNumber) {
        this.oneCurrencyNumber = oneCurrencyNumber;
    }

    public String getTowCurrencyNumber() {
        return towCurrencyNumber;
    }

    public void setTowCurrencyNumber(String towCurrencyNumber) {
        this.towCurrencyNumber = towCurrencyNumber;
    }

    public String getFocusPosition() {
        return focusPosition;
    }

    public void setFocusPosition(String focusPosition) {
        this.focusPosition = focusPosition;
    }

    public String getOldClick() {
        return oldClick;
    }

    public void setOldClick(String oldClick) {
        this.oldClick = oldClick;
    }

    public String getOldRefresh() {
        return oldRefresh;
    }

    public void setOldRefresh(String oldRefresh) {
        this.oldRefresh = oldRefresh;
    }

    public String getClearNumber() {
        return clearNumber;
    }

    public void setClearNumber(String clearNumber) {
        this.clearNumber = clearNumber;
    }

    public double getOneCurrencyRate() {
        return oneCurrencyRate;
    }

    public void setOneCurrencyRate(double oneCurrencyRate) {
        this.oneCurrencyRate = oneCurrencyRate;
    }

    public double getTowCurrencyRate() {
        return towCurrencyRate;
    }

    public void setTowCurrencyRate(double towCurrencyRate) {
        this.towCurrencyRate = towCurrencyRate;
    }
}
