package app.fenteto;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.PinyinComparator;
import database.CurrencyDao;

/**
 * The list model of the currency picker.
 */
public class ExchangeRateData {

    /**
     * Every stored currency with its name in the language, sorted by PinyinComparator: by rank,
     * then by name. With localFirst the local currency has rank 0 and the others rank 1, so it
     * heads the list.
     */
    public static List<ExchangeRateItem> loadItems(Context context, String language,
                                                   String localCurrencyName, boolean localFirst) {
        List<ExchangeRateItem> items = new ArrayList<>();
        try (Cursor cursor = CurrencyDao.queryAll(context, language)) {
            while (cursor.moveToNext()) {
                ExchangeRateItem item = new ExchangeRateItem(
                        cursor.getString(cursor.getColumnIndexOrThrow("currency_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("translation")),
                        cursor.getString(cursor.getColumnIndexOrThrow("currency_icon_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("mcc_code")));
                item.rank = localFirst && item.getCurrencyName().equals(localCurrencyName) ? 0 : 1;
                items.add(item);
            }
        }
        Collections.sort(items, new PinyinComparator());
        return items;
    }

    public static class ExchangeRateItem {
        /**
         * Lower ranks sort first.
         */
        public int rank;
        private final String currencyName;
        private final String translation;
        private final String flagIconName;
        private final String mccCode;

        public ExchangeRateItem(String currencyName, String translation, String flagIconName, String mccCode) {
            this.currencyName = currencyName;
            this.translation = translation;
            this.flagIconName = flagIconName;
            this.mccCode = mccCode;
        }

        public String getCurrencyName() {
            return currencyName;
        }

        public String getTranslation() {
            return translation;
        }

        /**
         * The name the list shows and sorts by: the translation.
         */
        public String getName() {
            return translation;
        }

        public String getFlagIconName() {
            return flagIconName;
        }

        public String getMccCode() {
            return mccCode;
        }
    }
}
