/*
 * Tests the calculation history that CalculatorProvider serves through the application's
 * ContentResolver. Rows get _id numbers from 1 and can be read or deleted as the whole table or by
 * an appended row id. Results confirmed in the Evaluator also land there, and unknown paths are
 * refused with IllegalArgumentException.
 */
package com.android.calculator2.data.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.oneplus.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.engine.Evaluator;

/**
 * The calculation history as an outside reader reaches it through a ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalculatorProviderTest {
    /**
     * A single row is addressed by appending its _id to this URI.
     */
    private static final Uri TABLE = Uri.parse("content://com.android.calculator2.calculator/calcinfotable");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CalculatorProvider.class, "com.android.calculator2.calculator");
    }

    private void insert(String calcinfo) {
        ContentValues values = new ContentValues();
        values.put("calcinfo", calcinfo);
        resolver.insert(TABLE, values);
    }

    private List<String> list(Uri uri) {
        List<String> rows = new ArrayList<>();
        // Rows come ordered by _id, each rendered as id:text, so lists compare directly with
        // expected strings.
        try (Cursor cursor = resolver.query(uri, new String[]{"_id", "calcinfo"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getLong(0) + ":" + cursor.getString(1));
            }
        }
        return rows;
    }

    @Test
    public void historyRowsAreInsertedListedAndDeleted() {
        insert("2+3=5");
        insert("6×7=42");
        assertEquals(List.of("1:2+3=5", "2:6×7=42"), list(TABLE));
        // A null selection on the table URI deletes every row and returns the count, 2.
        assertEquals(2, resolver.delete(TABLE, null, null));
        assertEquals(List.of(), list(TABLE));
    }

    @Test
    public void rowUriReadsAndDeletesThatRowOnly() {
        insert("2+3=5");
        insert("6×7=42");
        Uri second = Uri.withAppendedPath(TABLE, "2");
        assertEquals(List.of("2:6×7=42"), list(second));
        // On a row URI the id is combined with the selection, and row 2 does not hold 2+3=5, so
        // nothing is deleted.
        assertEquals(0, resolver.delete(second, "calcinfo = ?", new String[]{"2+3=5"}));
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals(List.of("1:2+3=5"), list(TABLE));
    }

    @Test
    public void calculatorsResultsAreServed() {
        // Resetting the static singleton makes getInstance build a fresh engine; the same reset at
        // the end keeps it out of later tests.
        ReflectionHelpers.setStaticField(Evaluator.class, "instance", null);
        Evaluator engine = Evaluator.getInstance(RuntimeEnvironment.getApplication());
        int[] keys = {R.id.digit_6, R.id.op_mul, R.id.digit_7};
        for (int key : keys) {
            // Each key goes in at the current end of the expression, building 6×7.
            engine.insert(engine.getExpressionLength(), key, true);
        }
        // Showing the result writes 6×7=42 into the history as row 1.
        engine.setResultShown(0L, true);
        assertEquals(List.of("1:6×7=42"), list(TABLE));
        ReflectionHelpers.setStaticField(Evaluator.class, "instance", null);
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherPathsAreRefused() {
        resolver.query(Uri.parse("content://com.android.calculator2.calculator/other"), null, null, null, null);
    }
}
