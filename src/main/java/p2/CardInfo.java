/*
 * Carries one card's state as plain fields with unchecked getters and setters, so any field may be
 * null, 0 or false until a caller fills it. CardDbUtil.toContentValues reads it to build a table
 * row, storing oldClick as click_time, updateTime as refresh_time and clearNumber as "1" or "0".
 * The error pair is the only derived state: error has a setter but no getter, and is read only
 * through isNotNetwork and toString.
 */
package p2;

/**
 * The state of one currency card: which card it is, its two currencies (names, names in the
 * current language, amounts and the rates between them), which field has focus
 * (rateCurrencyOrder true: the first one), the last click and the time the card was set up, and
 * the hint it shows on first use or after an error (errorType true: no network, false: no rate).
 */
public class CardInfo {
    private String cardId;
    private String serviceId;
    private String cardIndex;
    private String cardData;
    private String languageCode;
    /**
     * Written to the focus_content column.
     */
    private String focusPosition;
    private String oneCurrencyName;
    private String towCurrencyName;
    private String oneCurrencyNumber;
    private String towCurrencyNumber;
    /**
     * The translated names, like errorHint, first, error, errorType and rateCurrencyOrder, are not
     * among the columns toContentValues writes.
     */
    private String oneCurrencyNameTranslation;
    private String towCurrencyNameTranslation;
    private String errorHint;
    /**
     * Click and setup times in milliseconds, turned to text for click_time and refresh_time.
     */
    private long oldClick;
    private long updateTime;
    /**
     * Written to rate_one_to_two and rate_two_to_one in that order; nothing here keeps one the
     * inverse of the other.
     */
    private double oneCurrencyRate;
    private double towCurrencyRate;
    private boolean rateCurrencyOrder;
    private boolean first;
    private boolean clearNumber;
    /**
     * Only meaningful together with errorType: isNotNetwork needs both true.
     */
    private boolean error;
    private boolean errorType;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(String cardIndex) {
        this.cardIndex = cardIndex;
    }

    public String getCardData() {
        return cardData;
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getFocusPosition() {
        return focusPosition;
    }

    public void setFocusPosition(String focusPosition) {
        this.focusPosition = focusPosition;
    }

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

    public String getOneCurrencyNameTranslation() {
        return oneCurrencyNameTranslation;
    }

    public void setOneCurrencyNameTranslation(String oneCurrencyNameTranslation) {
        this.oneCurrencyNameTranslation = oneCurrencyNameTranslation;
    }

    public String getTowCurrencyNameTranslation() {
        return towCurrencyNameTranslation;
    }

    public void setTowCurrencyNameTranslation(String towCurrencyNameTranslation) {
        this.towCurrencyNameTranslation = towCurrencyNameTranslation;
    }

    public String getErrorHint() {
        return errorHint;
    }

    public void setErrorHint(String errorHint) {
        this.errorHint = errorHint;
    }

    public long getOldClick() {
        return oldClick;
    }

    public void setOldClick(long oldClick) {
        this.oldClick = oldClick;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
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

    public boolean isRateCurrencyOrder() {
        return rateCurrencyOrder;
    }

    public void setRateCurrencyOrder(boolean rateCurrencyOrder) {
        this.rateCurrencyOrder = rateCurrencyOrder;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isClearNumber() {
        return clearNumber;
    }

    public void setClearNumber(boolean clearNumber) {
        this.clearNumber = clearNumber;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * Named get rather than is, unlike the other boolean getters, so callers must use this name.
     */
    public boolean getErrorType() {
        return errorType;
    }

    public void setErrorType(boolean errorType) {
        this.errorType = errorType;
    }

    /** The card shows the no-network error. */
    public boolean isNotNetwork() {
        // Cases: error false gives false whatever errorType is; error true with errorType false is
        // the no-rate error and also gives false; only both true gives true.
        return error && errorType;
    }

    @Override
    public String toString() {
        // Covers every field but cardData and languageCode; unset strings print as "null", e.g.
        // "one=USD null (null)" before an amount and translation are set.
        return "CardInfo{cardId=" + cardId + ", cardIndex=" + cardIndex + ", serviceId=" + serviceId
                + ", one=" + oneCurrencyName + " " + oneCurrencyNumber + " (" + oneCurrencyNameTranslation + ")"
                + ", tow=" + towCurrencyName + " " + towCurrencyNumber + " (" + towCurrencyNameTranslation + ")"
                + ", rates=" + oneCurrencyRate + "/" + towCurrencyRate + ", focus=" + focusPosition
                + ", order=" + rateCurrencyOrder + ", clearNumber=" + clearNumber + ", oldClick=" + oldClick
                + ", updateTime=" + updateTime + ", first=" + first + ", error=" + error
                + ", errorType=" + errorType + ", errorHint=" + errorHint + "}";
    }
}
