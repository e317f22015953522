package app.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.widget.TextView;

import com.android.calculator2.data.provider.CalculatorProvider;
import com.oneplus.calculator.R;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The calculator engine shared by the main screen and the floating window. Expression 0 is the
 * formula being typed; history records are numbered from 1 (oldest) to getHistoryCount(); a
 * copied selection gets a negative id.
 * <p>
 * Evaluation runs at once on the caller's thread and reports through the callback before
 * evaluate returns; every operation is bounded (a value past the double range is an overflow), so
 * nothing runs in the background to cancel, pause or time out.
 * <p>
 * The history is the table that CalculatorProvider serves: calcinfotable of
 * calculator_history.db, one row per result, calcinfo = formula + "=" + exact value.
 */
public class Evaluator {
    private static final String PREFS = "SP_NAME_EXPR";
    private static final String KEY_EXPR = "SP_KEY_EXPR";
    private static final String KEY_DEGREE = "SP_KEY_DEGREE";
    /** Read back by CalculatorApplication: 1 result shown, 2 typing, 3 error. */
    private static final String KEY_STATE = "SP_KEY_STATE";
    private static final String TABLE = "calcinfotable";
    private static final String COLUMN = "calcinfo";

    static Evaluator instance;

    private final Context context;
    private final SQLiteOpenHelper database;
    private Expression expression = new Expression();
    /** The history rows, oldest first; read from the database on first use. */
    private ArrayList<String> history;
    private Expression clip;
    private long clipId = 0L;
    private long currentId = 0L;
    /** The last "=" evaluation of expression 0 gave an error. */
    private boolean errorShown;
    private FormulaUpdateListener formulaListener;

    public interface FormulaUpdateListener {
        void onFormulaUpdated();
    }

    /**
     * How an evaluation reports. The result comes as the text to show, with the power of ten of
     * its first digit (msd) and its number of decimal places (leastDigPos; negative for trailing
     * zeros of a whole number); initialDisplayOffset is 0, the text is shown from its start.
     * onReevaluate and onInputReset are for the screens' own use; the engine does not call them.
     */
    public interface EvaluatorCallback {
        void onEvaluationResult(long index, int initialDisplayOffset, int msd, int leastDigPos,
                                String truncatedWholeNumber);

        void onEvaluationError(long index, int errorResourceId);

        void onReevaluate(long index);

        void onInputReset(long index);
    }

    Evaluator(Context context) {
        this.context = context.getApplicationContext();
        database = new CalculatorProvider.DatabaseHelper(this.context);
    }

    public static synchronized Evaluator getInstance(Context context) {
        if (instance == null) {
            instance = new Evaluator(context);
        }
        return instance;
    }

    public void setFormulaListener(FormulaUpdateListener listener) {
        formulaListener = listener;
    }

    /** Expression 0, a copied selection (negative id) or a history record; null if none. */
    public Expression getExpression(long index) {
        if (index == 0L) {
            return expression;
        }
        return index < 0L ? (index == clipId ? clip : null) : getHistoryItem(index);
    }

    // ---------------------------------------------------------------- editing expression 0

    /**
     * Inserts the tokens of a keypad key at a character position; a position inside a token
     * counts as its end. Returns how far the cursor moves, or Integer.MIN_VALUE for a key that
     * enters nothing.
     */
    public int insert(int cursorPos, int buttonId, boolean atEndOfTokens) {
        int[] ids = ExpressionUtils.tokensFor(buttonId);
        if (ids == null) {
            return Integer.MIN_VALUE;
        }
        Expression tokens = new Expression();
        for (int id : ids) {
            tokens.tokens.add(id);
        }
        return insertTokens(cursorPos, tokens, atEndOfTokens);
    }

    private int insertTokens(int cursorPos, Expression tokens, boolean atEnd) {
        int index = atEnd ? expression.tokens.size() : expression.tokenIndexAt(cursorPos);
        expression.tokens.addAll(index, tokens.tokens);
        edited();
        return expression.startOf(index) - cursorPos + tokens.getLength();
    }

    /** Deletes every token that overlaps the characters from start to end. */
    public void deleteRange(int start, int end) {
        expression.delete(start, end);
        edited();
    }

    public void clearAll() {
        expression.tokens.clear();
        edited();
    }

    private void edited() {
        expression.resultShown = false;
        expression.historyItem = false;
        errorShown = false;
        notifyFormula();
    }

    private void notifyFormula() {
        if (formulaListener != null) {
            formulaListener.onFormulaUpdated();
        }
    }

    public int getExpressionLength() {
        return expression.getLength();
    }

    /** The length counted against the 500-character input limit. */
    public int getStoredLength() {
        return expression.getLength();
    }

    public boolean isDegreeMode(long index) {
        Expression expr = getExpression(index);
        return expr == null || expr.degreeMode;
    }

    public void setDegreeMode(boolean degrees) {
        expression.degreeMode = degrees;
    }

    // ---------------------------------------------------------------- evaluation

    /**
     * Evaluates for "="; the result or error goes to callback before this returns. resultView is
     * the view that will show it (CalculatorResult); the text does not depend on its size.
     */
    public void evaluate(long index, EvaluatorCallback callback, TextView resultView) {
        errorShown = !report(index, callback);
    }

    /** Evaluates for the live preview while typing. */
    public void evaluateInput(long index, EvaluatorCallback callback, TextView resultView) {
        report(index, callback);
    }

    private boolean report(long index, EvaluatorCallback callback) {
        BigDecimal value;
        try {
            value = getExpression(index).evaluate();
        } catch (Expression.EvalException e) {
            callback.onEvaluationError(index, e.error);
            return false;
        } catch (ArithmeticException e) {
            callback.onEvaluationError(index, R.string.error);
            return false;
        }
        BigDecimal shown = value.round(ExpressionUtils.DISPLAY).stripTrailingZeros();
        int msd = shown.signum() == 0 ? 0 : shown.precision() - shown.scale() - 1;
        callback.onEvaluationResult(index, 0, msd, shown.scale(),
                ExpressionUtils.formatNumber(value, true, false));
        return true;
    }

    /** Nothing runs in the background, so there is no evaluation of index to stop. */
    public void reset(long index, boolean quiet) {
    }

    /** Nothing runs in the background, so there is no evaluation to stop. */
    public void cancelEvaluation() {
    }

    /** Nothing runs in the background, so there is nothing to pause. */
    public void setPaused(boolean paused) {
    }

    /** A result restored on screen (already recorded) is shown again. */
    public void finishEvaluation() {
        expression.resultShown = true;
    }

    /** A new result of expression 0 is shown: it is recorded in the history. */
    public void setResultShown(long index, boolean shown) {
        Expression expr = getExpression(index);
        if (shown && index == 0L && !expr.resultShown) {
            try {
                addHistory(expr.text(true) + "=" + plain(expr.evaluate()));
                expr.historyItem = true;
            } catch (Expression.EvalException | ArithmeticException e) {
                return;
            }
        }
        expr.resultShown = shown;
    }

    private static String plain(BigDecimal value) {
        BigDecimal stripped = value.stripTrailingZeros();
        return (stripped.scale() < 0 ? stripped.setScale(0) : stripped).toPlainString();
    }

    /** Leaving a shown result: expression 0 is no longer a result or a history record. */
    public void clearHistory0() {
        expression.resultShown = false;
        expression.historyItem = false;
    }

    // ---------------------------------------------------------------- history

    private synchronized ArrayList<String> history() {
        if (history == null) {
            history = new ArrayList<>();
            try (Cursor cursor = database.getReadableDatabase().query(TABLE, new String[]{COLUMN},
                    null, null, null, null, "_id")) {
                while (cursor.moveToNext()) {
                    history.add(cursor.getString(0));
                }
            } catch (SQLException e) {
                // No readable database: the history starts empty.
            }
        }
        return history;
    }

    private synchronized void addHistory(String record) {
        history().add(record);
        ContentValues values = new ContentValues();
        values.put(COLUMN, record);
        try {
            database.getWritableDatabase().insert(TABLE, null, values);
        } catch (SQLException e) {
            // Kept for this run only.
        }
    }

    public synchronized long getHistoryCount() {
        return history().size();
    }

    /** History record index (1 = oldest): its formula and its result as one value. */
    public synchronized Expression getHistoryItem(long index) {
        if (index < 1L || index > history().size()) {
            return null;
        }
        String record = history().get((int) index - 1);
        int equals = record == null ? -1 : record.lastIndexOf('=');
        Expression item = new Expression();
        item.historyItem = true;
        item.formula = equals < 0 ? record : record.substring(0, equals);
        try {
            item.tokens.add(new BigDecimal(record.substring(equals + 1)));
        } catch (RuntimeException e) {
            // A row written by another app through the provider: a formula with no value.
        }
        return item;
    }

    /** Expression 0 becomes the result of history record index, to continue from it. */
    public void selectIndex(long index) {
        Expression item = getHistoryItem(index);
        expression.tokens.clear();
        if (item != null) {
            expression.tokens.addAll(item.tokens);
        }
        edited();
        expression.historyItem = item != null;
    }

    /** Inserts the result of history record index as one value; -1 if there is none. */
    public int insertHistoryItem(int cursorPos, long index, boolean atEndOfTokens) {
        Expression item = getHistoryItem(index);
        return item == null || item.isEmpty() ? -1 : insertTokens(cursorPos, item, atEndOfTokens);
    }

    /** Inserts the tokens of a copied selection; -1 if there is none. */
    public int pasteHistoryItem(int cursorPos, long index) {
        Expression copied = getExpression(index);
        return copied == null || index >= 0L ? -1 : insertTokens(cursorPos, copied, false);
    }

    /** True for a copied selection, whose tokens are pasted as they are. */
    public boolean isRecallable(long index) {
        return index < 0L && index == clipId;
    }

    /** The record the history drawer picked last (HistoryAdapter sets it). */
    public void setCurrentId(long index) {
        currentId = index;
    }

    public long getCurrentId() {
        return currentId;
    }

    /** A history record was picked, so it is inserted through the engine. */
    public boolean isRecallMode() {
        return currentId > 0L;
    }

    public boolean canClearHistory() {
        try {
            return database.getWritableDatabase() != null;
        } catch (SQLException e) {
            return false;
        }
    }

    public synchronized void clearHistory() {
        history().clear();
        database.getWritableDatabase().delete(TABLE, null, null);
        currentId = Math.min(currentId, 0L);
    }

    /**
     * The records stay (the screen hides the ones before the count it stores); only the pick of
     * a record is dropped.
     */
    public void fakeClearHistory() {
        currentId = Math.min(currentId, 0L);
    }

    // ---------------------------------------------------------------- memory and clipboard

    /** The keypad has no key that stores a memory value, so there is none (0). */
    public long getMemoryId() {
        return 0L;
    }

    /** Appends expression id (a memory value) to expression 0. */
    public void recall(long id) {
        Expression value = getExpression(id);
        if (value != null) {
            insertTokens(expression.getLength(), value, true);
        }
    }

    /**
     * Keeps the tokens of expression index that overlap the characters from start to end as a
     * copied selection, and returns its id. select makes it the current id.
     */
    public long getSelectionUri(long index, int start, int end, boolean select) {
        clip = getExpression(index).copy(start, end);
        clipId--;
        if (select) {
            currentId = clipId;
        }
        return clipId;
    }

    public Uri toClipUri(long id) {
        return Uri.parse("content://" + context.getPackageName() + ".engine/expression/" + id);
    }

    /** True when uri is the copied selection that is current, so its tokens can be pasted. */
    public boolean canPaste(Uri uri) {
        return currentId < 0L && toClipUri(currentId).equals(uri);
    }

    // ---------------------------------------------------------------- saved state

    /** Keeps expression 0, its angle mode and the display state for the next start. */
    public void save() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_EXPR, expression.encode())
                .putBoolean(KEY_DEGREE, expression.degreeMode)
                .putInt(KEY_STATE, expression.resultShown ? 1 : errorShown ? 3 : 2)
                .apply();
    }

    /** Restores what save kept; does nothing when nothing was saved. */
    public void load() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_EXPR, null);
        if (saved != null) {
            expression = new Expression();
            expression.decode(saved);
            expression.degreeMode = prefs.getBoolean(KEY_DEGREE, true);
            errorShown = false;
            notifyFormula();
        }
    }

    public void writeState(ObjectOutput out) throws IOException {
        out.writeUTF(expression.encode());
        out.writeBoolean(expression.degreeMode);
    }

    public void readState(ObjectInput in) throws IOException {
        Expression restored = new Expression();
        restored.decode(in.readUTF());
        restored.degreeMode = in.readBoolean();
        expression = restored;
        notifyFormula();
    }

    /** The state went into a bundle; it is kept for a new process as well. */
    public void onStateSaved() {
        save();
    }
}
