/*
 * Serves a single SQLite table, calcinfotable, whose rows hold calculation text, through the
 * ContentProvider interface. The static UriMatcher maps the whole-table path to 1 and the
 * "calcinfotable/#" path to 2. query, insert and delete pick their SQL from that number. Insert
 * and delete then notify observers of the URI, and query registers its cursor on the same URI so
 * it hears those changes. Update is a no-op.
 */
package com.android.calculator2.data.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.util.LogUtils;

public class CalculatorProvider extends ContentProvider {

    /**
     * Opened once in onCreate and used only by delete; query and insert ask dbHelper for a
     * connection instead.
     */
    public SQLiteDatabase database;
    public SQLiteOpenHelper dbHelper;
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Raising or lowering this version number runs onUpgrade or onDowngrade, both of which
            // drop the table and all stored history.
            super(context, "calculator_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE calcinfotable(" + "_id INTEGER PRIMARY KEY," + "calcinfo TEXT);");
            } catch (SQLException e) {
                LogUtils.error("CalculatorProvider", "SQLException: " + e.getMessage());
                // Rethrowing makes opening the database fail instead of leaving it open with no
                // table.
                throw e;
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS calcinfotable");
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS calcinfotable");
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        if (dbHelper == null || uriMatcher == null) {
            return cursor;
        }
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                sqLiteQueryBuilder.setTables("calcinfotable");
                break;
            case 2:
                sqLiteQueryBuilder.setTables("calcinfotable");
                // For the path "calcinfotable/5", the segments are ["calcinfotable","5"], so
                // get(1) gives "5" and the clause becomes "_id=5". The "#" pattern ensures this
                // segment is numeric.
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The builder joins the caller's selection to any appended _id clause with AND.
        cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (dbHelper == null || uriMatcher == null) {
            return null;
        }

        ContentValues values;
        SQLiteDatabase db;
        // The "calcinfo" column is passed as the null-column hack, so empty values still insert a
        // row with calcinfo set to NULL.
        if (contentValues == null) {
            values = new ContentValues();
        } else {
            values = contentValues;
        }

        db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                db.insert("calcinfotable", "calcinfo", values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        // The new row id from db.insert is discarded, and the caller gets back the URI it passed
        // in.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Changes nothing and always reports zero rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // A result of -1 means the provider is not set up, which is different from 0 rows deleted.
        int count = -1;
        if (dbHelper == null || uriMatcher == null) {
            return count;
        }

        SQLiteDatabase db = database;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("calcinfotable", where, whereArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                // For id 5 and where "calcinfo LIKE ?", the clause becomes "_id=5 AND (calcinfo
                // LIKE ?)". Parentheses keep an OR in the caller's clause from escaping the id
                // filter.
                count =
                        db.delete("calcinfotable", TextUtils.isEmpty(where)
                                ? "_id=" + id
                                : "_id=" + id + " AND (" + where + ')', whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from uri: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type for any URI.
        return null;
    }

    static {
        // Both patterns share this authority; a URI under any other authority matches neither and
        // reaches the default branches.
        uriMatcher.addURI("com.android.calculator2.calculator",
                "calcinfotable", 1);
        uriMatcher.addURI("com.android.calculator2.calculator",
                "calcinfotable/#", 2);
    }
}
