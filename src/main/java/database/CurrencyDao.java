package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.calculator2.network.protocol.CurrencyRate;
import com.android.calculator2.network.protocol.CurrencyTranslation;

import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the currency store of CurrencyDbHelper. The queries return the columns
 * currency_name, translation (the name in the asked language, else in English, else the code),
 * currency_icon_name and mcc_code (the currency's main mobile country code).
 */
public final class CurrencyDao {
    private static final String SELECT_CURRENCY = "SELECT c.currency_name,"
            + " COALESCE(t.translation, e.translation, c.currency_name) AS translation, c.currency_icon_name,"
            + " (SELECT m.mcc_code FROM currency_mcc m WHERE m.currency_name = c.currency_name"
            + " ORDER BY m.rowid LIMIT 1) AS mcc_code"
            + " FROM currency c"
            + " LEFT JOIN currency_translation t ON t.currency_name = c.currency_name AND t.language_code = ?"
            + " LEFT JOIN currency_translation e ON e.currency_name = c.currency_name AND e.language_code = 'en'";

    private CurrencyDao() {
    }

    private static SQLiteDatabase db(Context context) {
        return CurrencyDbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * The translation key of a language or locale code: "zh_CN", "zh-CN" and "zh" all give "zh".
     */
    private static String languageKey(String language) {
        if (language == null) {
            return "en";
        }
        return language.split("[_-]")[0].toLowerCase(Locale.ROOT);
    }

    public static Cursor queryByMcc(Context context, String language, String mcc) {
        return db(context).rawQuery(SELECT_CURRENCY
                        + " WHERE c.currency_name = (SELECT currency_name FROM currency_mcc WHERE mcc_code = ?)",
                new String[]{languageKey(language), String.valueOf(mcc)});
    }

    public static Cursor queryByName(Context context, String language, String currencyName) {
        return db(context).rawQuery(SELECT_CURRENCY + " WHERE c.currency_name = ?",
                new String[]{languageKey(language), String.valueOf(currencyName)});
    }

    public static Cursor queryAll(Context context, String language) {
        return db(context).rawQuery(SELECT_CURRENCY + " ORDER BY c.rowid",
                new String[]{languageKey(language)});
    }

    public static boolean hasCurrencyForMcc(Context context, String mcc) {
        try (Cursor cursor = db(context).rawQuery("SELECT 1 FROM currency_mcc WHERE mcc_code = ?",
                new String[]{String.valueOf(mcc)})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * The factor that turns an amount of fromName into toName: the cross rate of the two rates
     * against the server's base. 0.0 when either currency has no rate yet.
     */
    public static double getExchangeRate(Context context, String fromName, String toName) {
        if (fromName == null || toName == null) {
            return 0.0;
        }
        try (Cursor cursor = db(context).rawQuery("SELECT t.rate / f.rate FROM currency f, currency t"
                        + " WHERE f.currency_name = ? AND t.currency_name = ? AND f.rate > 0 AND t.rate > 0",
                new String[]{fromName, toName})) {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0.0;
        }
    }

    /**
     * Stores the rates and names of a server answer in one transaction. A currency the app did not
     * ship is added. An answer's rates are against a base of its own (a pair's against its source):
     * they are scaled so that the first of them with a stored rate keeps it, and every cross rate
     * is the answer's.
     */
    public static void saveRates(Context context, List<CurrencyRate> rates) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            double scale = 1.0;
            for (CurrencyRate rate : rates) {
                try (Cursor cursor = db.rawQuery("SELECT rate FROM currency WHERE currency_name = ? AND rate > 0",
                        new String[]{rate.currencyName})) {
                    if (rate.currencyRate > 0 && cursor.moveToFirst()) {
                        scale = cursor.getDouble(0) / rate.currencyRate;
                        break;
                    }
                }
            }
            for (CurrencyRate rate : rates) {
                ContentValues currency = new ContentValues();
                currency.put("currency_name", rate.currencyName);
                db.insertWithOnConflict("currency", null, currency, SQLiteDatabase.CONFLICT_IGNORE);
                ContentValues value = new ContentValues();
                value.put("rate", rate.currencyRate * scale);
                db.update("currency", value, "currency_name = ?", new String[]{rate.currencyName});
                for (CurrencyTranslation translation : rate.currencyTranslation) {
                    CurrencyDbHelper.insertTranslation(db, translation.currencyName,
                            languageKey(translation.languageCode), translation.translation);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
