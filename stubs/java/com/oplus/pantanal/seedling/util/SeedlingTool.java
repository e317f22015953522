package com.oplus.pantanal.seedling.util;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the launcher card SDK's tool (the card host is another program, which no registry
 * serves). It holds the host's side of the exchange: the cards placed on the home screen, by card
 * service, and the data a card last pushed to each card's page, which the host would render.
 */
public final class SeedlingTool {
    private static final Map<String, List<SeedlingCard>> CARD_MAP = new HashMap<>();
    private static final Map<String, JSONObject> PUSHED = new HashMap<>();

    private SeedlingTool() {
    }

    /** The placed cards by service id; the host keeps it. */
    public static Map<String, List<SeedlingCard>> getSeedlingCardMap() {
        return CARD_MAP;
    }

    public static synchronized void updateData(SeedlingCard card, JSONObject data, SeedlingCardOptions options) {
        PUSHED.put(key(card), data);
    }

    /** What the card last pushed to this card's page, as the host received it; null if nothing. */
    public static synchronized JSONObject getData(SeedlingCard card) {
        return PUSHED.get(key(card));
    }

    private static String key(SeedlingCard card) {
        return card.getServiceId() + "/" + card.getCardId() + "/" + card.getCardIndex();
    }
}
