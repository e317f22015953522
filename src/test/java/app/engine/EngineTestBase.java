/*
 * Gives each Robolectric test a freshly built Evaluator under the US locale, plus helpers that
 * type text the way the keypad does and evaluate it. The shared callback writes the last result or
 * error into fields that the tests read after each evaluate call. setUpEngine and dropEngine reset
 * the singleton and the default locale around every test.
 */
package app.engine;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** A fresh engine per test, typing text as the screens do: one key per character or name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class EngineTestBase {
    Context context;
    Evaluator engine;
    /** The last result text, or the entry name of the last error string. */
    String shown;
    int msd;
    int leastDigPos;
    private final Locale locale = Locale.getDefault();

    final Evaluator.EvaluatorCallback callback = new Evaluator.EvaluatorCallback() {
        @Override
        public void onEvaluationResult(long index, int offset, int msd, int leastDigPos,
                                       String text) {
            shown = text;
            EngineTestBase.this.msd = msd;
            EngineTestBase.this.leastDigPos = leastDigPos;
        }

        @Override
        public void onEvaluationError(long index, int error) {
            shown = context.getResources().getResourceEntryName(error);
        }

        @Override
        public void onReevaluate(long index) {
        }

        @Override
        public void onInputReset(long index) {
        }
    };

    @Before
    public void setUpEngine() {
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes getInstance build a new engine, so no expression or history
        // carries over from an earlier test.
        Evaluator.instance = null;
        engine = Evaluator.getInstance(context);
    }

    @After
    public void dropEngine() {
        Evaluator.instance = null;
        Locale.setDefault(locale);
    }

    void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            int id = ExpressionUtils.getButtonId(text.charAt(i));
            // A character with no key of its own starts a function name. The whole name maps to
            // one id and i jumps to its "(", which the loop then steps past. So "sin(30" inserts
            // sin( as one key, then 3 and 0.
            if (id == -1) {
                id = ExpressionUtils.findFunctionId(text, i);
                i = text.indexOf('(', i);
            }
            engine.insert(engine.getExpressionLength(), id, true);
        }
    }

    String calc(String text) {
        engine.clearAll();
        type(text);
        // Cleared first, so an evaluation that reports nothing returns null rather than the
        // previous result.
        shown = null;
        engine.evaluate(0L, callback, null);
        return shown;
    }
}
