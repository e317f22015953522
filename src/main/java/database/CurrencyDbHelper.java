/*
 * Keeps one shared SQLite store per application. On first creation it builds the three tables and
 * seeds them line by line from the shipped CSV: for each line, one currency, its country codes and
 * two names. insertTranslation is also called from CurrencyDao when the server sends names, and
 * rates stay empty until CurrencyDao stores them.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The local currency store. It is created from the list the app ships in assets/currencies.csv
 * (code, flag icon name, mobile country codes with the main one first, English and Chinese
 * names); rates come later from the rate server.
 * Tables: currency (currency_name, currency_icon_name, rate against the server's base currency),
 * currency_mcc (mcc_code, currency_name) and currency_translation (currency_name, language_code,
 * translation).
 */
public class CurrencyDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "currency.db";
    private static final int DB_VERSION = 1;
    private static final String SEED_FILE = "currencies.csv";
    private static CurrencyDbHelper sInstance;

    private final Context mContext;

    public CurrencyDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * The helper of the application the context belongs to.
     */
    public static synchronized CurrencyDbHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        // The helper is rebuilt when the caller's application context is a different object from
        // the one it holds.
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new CurrencyDbHelper(application);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE currency (currency_name TEXT PRIMARY KEY, currency_icon_name TEXT, rate REAL)");
        db.execSQL("CREATE TABLE currency_mcc (mcc_code TEXT PRIMARY KEY, currency_name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE currency_translation (currency_name TEXT NOT NULL, language_code TEXT NOT NULL,"
                + " translation TEXT NOT NULL, PRIMARY KEY (currency_name, language_code))");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                mContext.getAssets().open(SEED_FILE), StandardCharsets.UTF_8))) {
            // The first line is a header and is skipped.
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                // The limit -1 keeps trailing empty fields, so a line ending in an empty Chinese
                // name still counts five fields; shorter lines are dropped.
                String[] fields = line.split(",", -1);
                if (fields.length < 5) {
                    continue;
                }
                ContentValues currency = new ContentValues();
                currency.put("currency_name", fields[0]);
                currency.put("currency_icon_name", fields[1]);
                db.insert("currency", null, currency);
                // Codes are space-separated: " 460 461" trims and splits into 460 and 461,
                // inserted in that order, so the first gets the lower rowid and CurrencyDao takes
                // it as the main code.
                for (String mcc : fields[2].trim().split(" +")) {
                    ContentValues mccRow = new ContentValues();
                    mccRow.put("mcc_code", mcc);
                    mccRow.put("currency_name", fields[0]);
                    db.insert("currency_mcc", null, mccRow);
                }
                insertTranslation(db, fields[0], "en", fields[3]);
                insertTranslation(db, fields[0], "zh", fields[4]);
            }
        } catch (IOException e) {
            // onCreate runs inside SQLiteOpenHelper's transaction, so failing here leaves no
            // half-built store and creation is tried again on the next open.
            throw new IllegalStateException("cannot read " + SEED_FILE, e);
        }
    }

    static void insertTranslation(SQLiteDatabase db, String currencyName, String language,
                                          String translation) {
        ContentValues values = new ContentValues();
        values.put("currency_name", currencyName);
        values.put("language_code", language);
        values.put("translation", translation);
        // REPLACE lets a later name for the same currency and language overwrite the earlier one,
        // which is how names stored through CurrencyDao replace the seeded ones.
        db.insertWithOnConflict("currency_translation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
