/*
 * Turns one CardInfo into the column values of a currency_card_info row, reading only its getters
 * and setting no _id, so the table assigns that key itself.
 */
package m3;

import android.content.ContentValues;

import p2.CardInfo;

/**
 * The columns of a card's row in currency_card_info (o2.CardDbHelper).
 */
public final class CardDbUtil {
    private CardDbUtil() {
    }

    public static ContentValues toContentValues(CardInfo info) {
        ContentValues values = new ContentValues();
        values.put("card_id", info.getCardId());
        values.put("card_index", info.getCardIndex());
        values.put("service_id", info.getServiceId());
        values.put("card_data", info.getCardData());
        values.put("language_code", info.getLanguageCode());
        // These keys must match the CREATE TABLE spelling in CardDbHelper, "tow" included, or the
        // value goes to a column that does not exist.
        values.put("currency_name_one", info.getOneCurrencyName());
        values.put("currency_name_tow", info.getTowCurrencyName());
        values.put("currency_name_one_number", info.getOneCurrencyNumber());
        values.put("currency_name_tow_number", info.getTowCurrencyNumber());
        values.put("focus_content", info.getFocusPosition());
        // Times go in as decimal text, e.g. 1700000000000 becomes "1700000000000".
        values.put("click_time", String.valueOf(info.getOldClick()));
        values.put("refresh_time", String.valueOf(info.getUpdateTime()));
        // The boolean is stored as "1" or "0", the text DbRow reads back.
        values.put("clear_number", info.isClearNumber() ? "1" : "0");
        values.put("rate_one_to_two", info.getOneCurrencyRate());
        values.put("rate_two_to_one", info.getTowCurrencyRate());
        return values;
    }
}
