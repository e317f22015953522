package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.util.PrebuiltDataLoader;

/**
 * The unit database: for each category a rate table (unit_name, unit_rate, category) and a
 * translation table (unit_name, language_code, translation), plus category_translation. It is
 * filled from the JSON assets by PrebuiltDataLoader when it is first created.
 */
public class LanguageDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "language.db";
    private static final int DB_VERSION = 1;
    private static final String[] CATEGORIES = {
            "length", "area", "volume", "speed", "weight", "power", "pressure", "temperature"};
    private static LanguageDbHelper instance;

    private final Context context;

    private LanguageDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized LanguageDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String category : CATEGORIES) {
            db.execSQL("CREATE TABLE " + category + "_rate (unit_name TEXT, unit_rate TEXT, category TEXT)");
            db.execSQL("CREATE TABLE " + category
                    + "_translation (unit_name TEXT, language_code TEXT, translation TEXT)");
        }
        db.execSQL("CREATE TABLE category_translation (category TEXT, language_code TEXT, translation TEXT)");
        PrebuiltDataLoader.seedAllTables(context, db);
    }

    /** A new version brings new rates: the rate tables are filled again from the assets. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String category : CATEGORIES) {
            db.delete(category + "_rate", null, null);
            PrebuiltDataLoader.seedTable(context, db, category + "_rate");
        }
    }

    public static void insertRows(SQLiteDatabase db, ArrayList<ContentValues> rows, String tableName) {
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                db.insert(tableName, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The row of one unit's name in one language, with the column "translation". */
    public static Cursor queryTranslation(Context context, String tableName, String languageCode, String unitName) {
        return getInstance(context).getReadableDatabase().query(tableName, new String[] {"translation"},
                "unit_name = ? AND language_code = ?", new String[] {unitName, languageCode},
                null, null, null, "1");
    }

    /** The rate of one unit: how many of it make one base unit of its category; 0 if unknown. */
    public static double queryRate(Context context, String tableName, String unitName) {
        try (Cursor cursor = getInstance(context).getReadableDatabase().query(tableName,
                new String[] {"unit_rate"}, "unit_name = ?", new String[] {unitName}, null, null, null, "1")) {
            return cursor.moveToFirst() ? Double.parseDouble(cursor.getString(0)) : 0;
        }
    }

    /** Every unit of a category in stored order: unit_name, unit_rate and its translation. */
    public static Cursor queryUnits(Context context, String rateTable, String translationTable, String languageCode) {
        return getInstance(context).getReadableDatabase().rawQuery("SELECT r.unit_name, r.unit_rate, t.translation FROM "
                + rateTable + " r JOIN " + translationTable + " t ON t.unit_name = r.unit_name"
                + " WHERE t.language_code = ? ORDER BY r.rowid", new String[] {languageCode});
    }

    /** The given language code, with the column "language_code", if the unit names exist in it. */
    public static Cursor queryLanguageCode(Context context, String languageCode) {
        return getInstance(context).getReadableDatabase().query(true, "category_translation",
                new String[] {"language_code"}, "language_code = ?", new String[] {languageCode},
                null, null, null, "1");
    }

    /** A language code of the unit names for a bare language such as "zh". */
    public static Cursor queryUnitLanguageCode(Context context, String language) {
        return getInstance(context).getReadableDatabase().query(true, "category_translation",
                new String[] {"language_code"}, "language_code LIKE ?", new String[] {language + "_%"},
                null, null, null, "1");
    }
}
