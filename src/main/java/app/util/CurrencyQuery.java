/*
 * Looks up currency metadata in CurrencyDao for one language, either by mobile country code or by
 * currency name. The first matching row is copied into a new Currency bean. Both lookups always
 * return a fresh bean; when no row matches or the query throws, the bean keeps whatever its
 * constructor set. The cursor is closed in finally, so each call owns and releases its own cursor.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import com.android.calculator2.data.bean.Currency;

import database.CurrencyDao;

public abstract class CurrencyQuery {

    /**
     * Delegates directly to getCurrencyByMcc with the same arguments.
     */
    public static Currency getCurrency(String mccCode, Context context, String language) {
        return getCurrencyByMcc(mccCode, context, language);
    }

    public static Currency getCurrencyByMcc(final String mccCode, Context context, String language) {
        Cursor cursor = null;
        Currency currency = new Currency();
        try {
            cursor = CurrencyDao.queryByMcc(context, language, mccCode);
            // Only the first row is read; any further rows for the same code are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                final int currencyNameIndex = cursor.getColumnIndex("currency_name");
                // getColumnIndex returns -1 for an absent column, so each field is copied only
                // when the cursor has that column and is otherwise left at its default.
                if (currencyNameIndex >= 0)
                    currency.setCurrencyName(cursor.getString(currencyNameIndex));
                final int translationIndex = cursor.getColumnIndex("translation");
                if (translationIndex >= 0)
                    currency.setCurrencyTranslation(cursor.getString(translationIndex));
                final int currencyIconNameIndex = cursor.getColumnIndex("currency_icon_name");
                if (currencyIconNameIndex >= 0)
                    currency.setFlagIconName(cursor.getString(currencyIconNameIndex));
                // The stored code is the argument, not a column value, and it is written only when
                // a row was found.
                currency.setMccCode(mccCode);
            }
        } catch (Exception e) {
            // A failure is only printed. The caller still gets the partly filled bean and cannot
            // tell an error from a miss.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return currency;
    }

    /**
     * Same contract as getCurrencyByMcc, but keyed by name. currencyName is set only when a row
     * matched.
     */
    public static Currency getCurrencyByName(final String currencyName, Context context, String language) {
        Cursor cursor = null;
        Currency currency = new Currency();
        try {
            cursor = CurrencyDao.queryByName(context, language, currencyName);
            if (cursor != null && cursor.moveToFirst()) {
                final int translationIndex = cursor.getColumnIndex("translation");
                if (translationIndex >= 0)
                    currency.setCurrencyTranslation(cursor.getString(translationIndex));
                final int currencyIconNameIndex = cursor.getColumnIndex("currency_icon_name");
                if (currencyIconNameIndex >= 0)
                    currency.setFlagIconName(cursor.getString(currencyIconNameIndex));
                final int mccCodeIndex = cursor.getColumnIndex("mcc_code");
                if (mccCodeIndex >= 0)
                    currency.setMccCode(cursor.getString(mccCodeIndex));
                currency.setCurrencyName(currencyName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return currency;
    }
}
