/*
 * Drives the Evaluator through the calls the screens make and checks what each one shows:
 * key-by-key entry and its formatted text, cursor moves around multi-character tokens, saving to
 * preferences, serialized state and the calcinfotable database, the history adapter and recall,
 * clipboard copy and paste, and the validation of pasted text. Results come from the shared
 * callback's fields, so each check follows the evaluate call that fills them.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.FrameLayout;

import com.oneplus.calculator.R;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The engine's jobs, through the calls the main screen and the floating window make. */
public class EvaluatorTest extends EngineTestBase {

    @Test
    public void formulaTypedKeyByKeyIsPreviewedAndEvaluated() {
        int[] keys = {R.id.digit_1, R.id.digit_2, R.id.dec_point, R.id.digit_5, R.id.op_mul,
                R.id.lparen, R.id.digit_3, R.id.op_add, R.id.digit_00, R.id.op_div, R.id.fun_10pow,
                R.id.digit_2, R.id.rparen};
        for (int key : keys) {
            int length = engine.getExpressionLength();
            // insert reports how far the cursor moves, so every key has to advance it.
            assertTrue(engine.insert(length, key, true) > 0);
        }
        String text = engine.getExpression(0L).toFormattedText(context).toString();
        assertEquals("12.5\u00d7(3+00\u00f710^2)", text);
        // The reported length matches the formatted text, which is why type appends at
        // getExpressionLength.
        assertEquals(text.length(), engine.getExpressionLength());
        assertTrue(engine.getExpression(0L).isEvaluable());
        engine.evaluateInput(0L, callback, null);
        // 3+00÷10^2 is 3+0/100 = 3, and 12.5×3 gives 37.5.
        assertEquals("37.5", shown);
        engine.evaluate(0L, callback, null);
        assertEquals("37.5", shown);
        // For 37.5 both values are 1: the leading 3 stands for 3×10^1, and the last digit 5 sits
        // one place after the point.
        assertEquals(1, msd);
        assertEquals(1, leastDigPos);
        // The sum shows exactly 0.3, with none of the binary floating-point tail.
        assertEquals("0.3", calc("0.1+0.2"));
        // The equals key is refused as an insertion, and insert answers Integer.MIN_VALUE instead
        // of a cursor move.
        assertEquals(Integer.MIN_VALUE, engine.insert(0, R.id.eq, false));
    }

    @Test
    public void editingAtTheCursorKeepsTokensWhole() {
        type("30");
        // sin( is a single four-character token, so inserting it at 0 moves the cursor 4.
        assertEquals(4, engine.insert(0, R.id.fun_sin, false));
        // A cursor inside "sin(" inserts after it: the cursor moves 4 - 2 + 1.
        assertEquals(3, engine.insert(2, R.id.digit_1, false));
        assertEquals("sin(130", engine.getExpression(0L).toFormattedText(context).toString());
        // The range 3..4 covers only the "(", yet the whole sin( token goes and leaves 130.
        engine.deleteRange(3, 4);
        assertEquals("130", engine.getExpression(0L).toFormattedText(context).toString());
        engine.clearAll();
        assertTrue(engine.getExpression(0L).isEmpty());
    }

    @Test
    public void resultsAreRecordedPersistedAndRecalled() throws Exception {
        calc("1\u00f73");
        engine.setResultShown(0L, true);
        engine.setDegreeMode(false);
        assertEquals(1L, engine.getHistoryCount());
        engine.save();
        // The default 2 makes the check fail unless save has actually written the key.
        assertEquals(1, context.getSharedPreferences("SP_NAME_EXPR", 0).getInt("SP_KEY_STATE", 2));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            engine.writeState(out);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("calculator_history.db").getPath(), null, 0);
        try (Cursor rows = db.rawQuery("SELECT calcinfo FROM calcinfotable", null)) {
            assertTrue(rows.moveToFirst());
            // Each row holds the formula, "=" and the result at its full stored length.
            assertEquals("1\u00f73=0.3333333333333333333333333333333333", rows.getString(0));
        }

        // A new start: the history is read back and expression 0 is loaded.
        Evaluator.instance = null;
        engine = Evaluator.getInstance(context);
        engine.load();
        assertEquals("1\u00f73", engine.getExpression(0L).toFormattedText(context).toString());
        // The radian setting made before save comes back after load.
        assertFalse(engine.isDegreeMode(0L));
        Expression item = engine.getHistoryItem(engine.getHistoryCount());
        assertEquals("1\u00f73", item.getFormula());
        // The recalled item shows fewer digits than the row stored in the database.
        assertEquals("0.333333333333333", item.toFormattedText(context).toString());

        // Continuing from the result uses its exact value.
        engine.clearHistory0();
        engine.selectIndex(engine.getHistoryCount());
        type("\u00d73");
        engine.evaluate(0L, callback, null);
        // Typed out as 0.333333333333333, the product would come to 0.999999999999999; getting 1
        // shows that the exact value was kept.
        assertEquals("1", shown);

        engine.clearAll();
        try (ObjectInputStream in =
                     new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            engine.readState(in);
        }
        // readState brings back the state written before the recall, so expression 0 is again 1÷3
        // even after clearAll.
        assertEquals("1\u00f73", engine.getExpression(0L).toFormattedText(context).toString());

        assertTrue(engine.canClearHistory());
        engine.clearHistory();
        assertEquals(0L, engine.getHistoryCount());
        // clearHistory empties the table as well as the count.
        assertEquals(0L, android.database.DatabaseUtils.queryNumEntries(db, "calcinfotable"));
        db.close();
    }

    @Test
    public void historyDrawerShowsNewestFirstAndPicksARecord() {
        calc("2+2");
        engine.setResultShown(0L, true);
        calc("10\u00d73");
        engine.setResultShown(0L, true);
        ArrayList<CharSequence> clicked = new ArrayList<>();
        // The two null entries only give the adapter its row count; binding takes each row's
        // content from the engine.
        HistoryAdapter adapter =
                new HistoryAdapter(context, new ArrayList<>(Arrays.asList(null, null)));
        adapter.setEngine(engine);
        adapter.setCallback(clicked::add);
        assertEquals(2, adapter.getItemCount());
        HistoryAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        // Newest comes first, so position 1 is the older record, 2+2.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("2+2", holder.formula.getText().toString());
        assertEquals("4", holder.result.getText().toString());

        holder.itemView.performClick();
        assertEquals("4", clicked.get(0).toString());
        assertTrue(engine.isRecallMode());
        engine.clearAll();
        type("5+");
        // The clicked record becomes the current item. Inserted after "5+", it adds the one
        // character 4, and 5+4 evaluates to 9.
        assertEquals(1, engine.insertHistoryItem(2, engine.getCurrentId(), false));
        engine.evaluate(0L, callback, null);
        assertEquals("9", shown);
    }

    @Test
    public void copiedSelectionIsPastedAsTokens() {
        type("12+sin(30)");
        // Offsets 3 to 5 cover only "si", yet the paste below gives the whole sin( token.
        long id = engine.getSelectionUri(0L, 3, 5, true);
        Uri uri = engine.toClipUri(id);
        assertTrue(engine.canPaste(uri));
        assertTrue(engine.isRecallable(engine.getCurrentId()));
        // A URI from another authority is refused.
        assertFalse(engine.canPaste(Uri.parse("content://elsewhere/1")));
        engine.clearAll();
        assertEquals(4, engine.pasteHistoryItem(0, engine.getCurrentId()));
        assertEquals("sin(", engine.getExpression(0L).toFormattedText(context).toString());
        assertEquals(0L, engine.getMemoryId());
        assertNull(engine.getExpression(id - 1));
    }

    @Test
    public void pastedTextIsAcceptedOnlyWhenEveryCharacterMaps() {
        assertTrue(InputValidator.isValidText("1,234 + sin(30) \u00d7 \u221a2"));
        // The letters abc form no function name, so the text is rejected.
        assertFalse(InputValidator.isValidText("12abc"));
        // A name with no "(" after it is no function, so callers never search past the text.
        assertEquals(-1, ExpressionUtils.findFunctionId("sin", 0));
        // The search starts at index 1, where sqrt( begins.
        assertEquals(R.id.op_sqrt, ExpressionUtils.findFunctionId("2sqrt(4)", 1));
        // Inverse sine written with a superscript minus one maps to its own key.
        assertEquals(R.id.fun_arcsin, ExpressionUtils.findFunctionId("sin\u207b\u00b9(1)", 0));
        assertEquals("e^", ExpressionUtils.getButtonLabel(context, R.id.fun_exp));
    }
}
