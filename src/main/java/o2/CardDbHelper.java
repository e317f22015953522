package o2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The currency cards' own store: table currency_card_info, one row per card placed on the home
 * screen, keyed by card_id and card_index (m3.CardDbUtil.toContentValues writes the columns).
 */
public class CardDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "currency_card.db";
    private static final int DB_VERSION = 1;

    public CardDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE currency_card_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " card_id TEXT, card_index TEXT, service_id TEXT, card_data TEXT, language_code TEXT,"
                + " currency_name_one TEXT, currency_name_tow TEXT,"
                + " currency_name_one_number TEXT, currency_name_tow_number TEXT, focus_content TEXT,"
                + " click_time TEXT, refresh_time TEXT, clear_number TEXT,"
                + " rate_one_to_two REAL, rate_two_to_one REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
