package com.oplus.pantanal.seedling.bean;

/**
 * Stand-in for the launcher card SDK's card identity (the card host is another program, which no
 * registry serves): the card service it belongs to, the card's id and its index, the number the
 * host gives each card placed on the home screen. The host sends it to the card as JSON.
 */
public class SeedlingCard {
    private String serviceId;
    private int cardId;
    private int cardIndex;

    public SeedlingCard(String serviceId, int cardId, int cardIndex) {
        this.serviceId = serviceId;
        this.cardId = cardId;
        this.cardIndex = cardIndex;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getCardId() {
        return cardId;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    @Override
    public String toString() {
        return "SeedlingCard{serviceId=" + serviceId + ", cardId=" + cardId + ", cardIndex=" + cardIndex + "}";
    }
}
