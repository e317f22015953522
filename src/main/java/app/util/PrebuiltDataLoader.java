/*
 * Reads prebuilt unit-conversion JSON assets and inserts their rows into SQLite tables through
 * LanguageDbHelper.insertRows. loadJsonRows opens an asset, walks a top-level object whose "data"
 * array holds row objects, and hands each row to one of three parsers chosen by jsonType. Each
 * parser turns its known keys into ContentValues and skips the rest. seedAllTables loads every
 * rate, unit-translation and category-translation asset in turn, while seedTable reloads a single
 * rate table by name. Read failures are logged, and the rows collected up to that point are still
 * returned.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import database.LanguageDbHelper;

public abstract class PrebuiltDataLoader {

    /**
     * The caller has already called beginObject() and calls endObject() afterwards. Every known value
     * is read with nextString(), and JSON numbers come back as their string form.
     */
    public static ContentValues parseCategoryRow(JsonReader reader) {
        ContentValues contentValues = new ContentValues();
        try {
            // Loops until the current object's closing brace, reading one name and then its value
            // on each pass. Keys other than category, language_code and translation are skipped
            // with skipValue, so extra fields do not desync the reader.
            while (reader.hasNext()) {
                String key = reader.nextName();
                if ("category".equals(key)) {
                    contentValues.put("category", reader.nextString());
                } else if ("language_code".equals(key)) {
                    contentValues.put("language_code", reader.nextString());
                } else if ("translation".equals(key)) {
                    contentValues.put("translation", reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
        } catch (IOException e) {
            LogUtils.error("PrebuiltJsonParseUtils", "Exception:"+e.getMessage());
        }
        return contentValues;
    }

    /**
     * Uses the same contract as parseCategoryRow, but keeps unit_name, unit_rate and category.
     * unit_rate is stored as a string, so a JSON number such as 0.0254 is stored as "0.0254".
     */
    public static ContentValues parseUnitRateRow(JsonReader reader) {
        ContentValues contentValues = new ContentValues();
        try {
            while (reader.hasNext()) {
                String key = reader.nextName();
                if ("unit_name".equals(key)) {
                    contentValues.put("unit_name", reader.nextString());
                } else if ("unit_rate".equals(key)) {
                    contentValues.put("unit_rate", reader.nextString());
                } else if ("category".equals(key)) {
                    contentValues.put("category", reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
        } catch (IOException e) {
            LogUtils.error("PrebuiltJsonParseUtils", "Exception:"+e.getMessage());
        }
        return contentValues;
    }

    /**
     * Uses the same contract as parseCategoryRow, keeping unit_name, language_code and translation
     * for the per-unit translation tables.
     */
    public static ContentValues parseUnitTranslationRow(JsonReader reader) {
        ContentValues contentValues = new ContentValues();
        try {
            while (reader.hasNext()) {
                String key = reader.nextName();
                if ("unit_name".equals(key)) {
                    contentValues.put("unit_name", reader.nextString());
                } else if ("language_code".equals(key)) {
                    contentValues.put("language_code", reader.nextString());
                } else if ("translation".equals(key)) {
                    contentValues.put("translation", reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
        } catch (IOException e) {
            LogUtils.error("PrebuiltJsonParseUtils", "Exception:"+e.getMessage());
        }
        return contentValues;
    }

    // jsonType: 1 = unit rate, 2 = unit translation, 3 = category translation
    public static ArrayList loadJsonRows(Context context, String fileName, int jsonType) {
        ArrayList result = new ArrayList();
        AssetManager assetManager = context.getAssets();
        JsonReader jsonReader = null;
        // try-with-resources closes the BufferedReader, and the finally block below also closes
        // the JsonReader that wraps it.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName), StandardCharsets.UTF_8))) {
            jsonReader = new JsonReader(reader);
            ContentValues contentValue;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                // Top-level keys can appear in either order. "version" is only logged, and "data"
                // carries the rows.
                String versionKey = jsonReader.nextName();
                if (versionKey.equals("version")) {
                    // nextString also accepts a JSON number, so the version may be written as 3 or
                    // "3". It is parsed to an int only for logging.
                    int version = Integer.parseInt(jsonReader.nextString());
                    LogUtils.info("PrebuiltJsonParseUtils", "parseJson version =" + version);
                }
                if (versionKey.equals("data")) {
                    jsonReader.beginArray();
                    while(jsonReader.hasNext()) {
                        // Each array element is opened here and closed after its parser returns,
                        // so the parsers only ever read the members of one row.
                        jsonReader.beginObject();
                        contentValue = null;
                        switch (jsonType) {
                            case 1:
                                contentValue = parseUnitRateRow(jsonReader);
                                break;
                            case 2:
                                contentValue = parseUnitTranslationRow(jsonReader);
                                break;
                            case 3:
                                contentValue = parseCategoryRow(jsonReader);
                                break;
                        }
                        jsonReader.endObject();
                        // For jsonType 1 to 3 the parsers never return null, so every row reaches
                        // the list, even one with no recognized keys.
                        if (contentValue != null) {
                            result.add(contentValue);
                        }
                    }
                    jsonReader.endArray();
                }
            }
            // Closes the top-level object once both keys have been consumed.
            jsonReader.endObject();
        } catch (IOException e) {
            // Any read or syntax error ends loading early, and the rows gathered before the error
            // are still returned.
            LogUtils.error("PrebuiltJsonParseUtils", "parseJson read json error Exception:"+e.getMessage());
        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    LogUtils.error("PrebuiltJsonParseUtils", "Exception:"+e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Loads each asset into the table named like the file without ".json": eight rate tables use
     * parser 1, eight unit-translation tables use parser 2, and category_translation uses parser
     * 3. Each load is independent, so a failing asset only passes an empty or partial list to
     * insertRows for its own table.
     */
    public static void seedAllTables(Context context, SQLiteDatabase db) {
        ArrayList arrayList = new ArrayList();
        // seed unit_rate
        arrayList = loadJsonRows(context, "length_rate.json", 1);
        LanguageDbHelper.insertRows(db, arrayList, "length_rate");
        arrayList = loadJsonRows(context, "area_rate.json", 1);
        LanguageDbHelper.insertRows(db, arrayList, "area_rate");
        arrayList = loadJsonRows(context, "volume_rate.json", 1);
        LanguageDbHelper.insertRows(db, arrayList, "volume_rate");
        arrayList = loadJsonRows(context, "speed_rate.json", 1);
        LanguageDbHelper.insertRows(db, arrayList, "speed_rate");
        arrayList = loadJsonRows(context, "weight_rate.json", 1);
        LanguageDbHelper.insertRows(db, arrayList, "weight_rate");
        arrayList = loadJsonRows(context, "power_rate.json", 1);
        LanguageDbHelper.insertRows(db, arrayList, "power_rate");
        arrayList = loadJsonRows(context, "pressure_rate.json", 1);
        LanguageDbHelper.insertRows(db, arrayList, "pressure_rate");
        arrayList = loadJsonRows(context, "temperature_rate.json", 1);
        LanguageDbHelper.insertRows(db, arrayList, "temperature_rate");
        // seed unit_translation
        arrayList = loadJsonRows(context, "length_translation.json", 2);
        LanguageDbHelper.insertRows(db, arrayList, "length_translation");
        arrayList = loadJsonRows(context, "area_translation.json", 2);
        LanguageDbHelper.insertRows(db, arrayList, "area_translation");
        arrayList = loadJsonRows(context, "volume_translation.json", 2);
        LanguageDbHelper.insertRows(db, arrayList, "volume_translation");
        arrayList = loadJsonRows(context, "speed_translation.json", 2);
        LanguageDbHelper.insertRows(db, arrayList, "speed_translation");
        arrayList = loadJsonRows(context, "weight_translation.json", 2);
        LanguageDbHelper.insertRows(db, arrayList, "weight_translation");
        arrayList = loadJsonRows(context, "power_translation.json", 2);
        LanguageDbHelper.insertRows(db, arrayList, "power_translation");
        arrayList = loadJsonRows(context, "pressure_translation.json", 2);
        LanguageDbHelper.insertRows(db, arrayList, "pressure_translation");
        arrayList = loadJsonRows(context, "temperature_translation.json", 2);
        LanguageDbHelper.insertRows(db, arrayList, "temperature_translation");
        arrayList = loadJsonRows(context, "category_translation.json", 3);
        LanguageDbHelper.insertRows(db, arrayList, "category_translation");
    }

    /**
     * Refills one rate table by name, using the same asset naming as seedAllTables. A translation
     * table or any other name matches no case, and the call does nothing.
     */
    public static void seedTable(Context context, SQLiteDatabase db, String tableName) {
        ArrayList arrayList;
        switch (tableName) {
            case "length_rate":
                arrayList = loadJsonRows(context, "length_rate.json", 1);
                LanguageDbHelper.insertRows(db, arrayList, "length_rate");
                break;
            case "area_rate":
                arrayList = loadJsonRows(context, "area_rate.json", 1);
                LanguageDbHelper.insertRows(db, arrayList, "area_rate");
                break;
            case "volume_rate":
                arrayList = loadJsonRows(context, "volume_rate.json", 1);
                LanguageDbHelper.insertRows(db, arrayList, "volume_rate");
                break;
            case "speed_rate":
                arrayList = loadJsonRows(context, "speed_rate.json", 1);
                LanguageDbHelper.insertRows(db, arrayList, "speed_rate");
                break;
            case "weight_rate":
                arrayList = loadJsonRows(context, "weight_rate.json", 1);
                LanguageDbHelper.insertRows(db, arrayList, "weight_rate");
                break;
            case "power_rate":
                arrayList = loadJsonRows(context, "power_rate.json", 1);
                LanguageDbHelper.insertRows(db, arrayList, "power_rate");
                break;
            case "pressure_rate":
                arrayList = loadJsonRows(context, "pressure_rate.json", 1);
                LanguageDbHelper.insertRows(db, arrayList, "pressure_rate");
                break;
            case "temperature_rate":
                arrayList = loadJsonRows(context, "temperature_rate.json", 1);
                LanguageDbHelper.insertRows(db, arrayList, "temperature_rate");
                break;
        }
    }

}
