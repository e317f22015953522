package com.android.calculator2.data.bean;

import android.net.Uri;

/**
 * What the currency card sends its currency picker (RateDialogActivity) in the start URI: the
 * card's id, its two currencies and which of them is being picked (order "0": the source, else
 * the destination). A card amount comes with none of the picker's URIs, so cardCurrencyNum stays
 * empty and the pick is taken.
 */
public class CardSendBean {
    private Uri uri;
    private String cardId;
    private String cardCurrencySRC;
    private String cardCurrencyDST;
    private String cardCurrencyOrder;
    private String cardCurrencyNum;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardCurrencySRC() {
        return cardCurrencySRC;
    }

    public void setCardCurrencySRC(String cardCurrencySRC) {
        this.cardCurrencySRC = cardCurrencySRC;
    }

    public String getCardCurrencyDST() {
        return cardCurrencyDST;
    }

    public void setCardCurrencyDST(String cardCurrencyDST) {
        this.cardCurrencyDST = cardCurrencyDST;
    }

    public String getCardCurrencyOrder() {
        return cardCurrencyOrder;
    }

    public void setCardCurrencyOrder(String cardCurrencyOrder) {
        this.cardCurrencyOrder = cardCurrencyOrder;
    }

    public String getCardCurrencyNum() {
        return cardCurrencyNum;
    }

    @Override
    public String toString() {
        return "CardSendBean{uri=" + uri + ", cardId=" + cardId + ", src=" + cardCurrencySRC
                + ", dst=" + cardCurrencyDST + ", order=" + cardCurrencyOrder + ", num=" + cardCurrencyNum + "}";
    }
}
