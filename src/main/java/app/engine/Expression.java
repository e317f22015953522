/*
 * Holds a formula as a token list and turns it into display text, stored strings and a single
 * BigDecimal value. The editing helpers (tokenIndexAt, startOf, copy, delete) walk the tokens and
 * add up each token's displayed length, so their positions only match text(false). encode and
 * decode convert the tokens to and from the saved string. evaluate runs a new recursive-descent
 * Parser whose methods share its pos cursor. check and fromDouble turn results that are too large
 * or undefined into an EvalException carrying an error string id.
 */
package app.engine;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.oneplus.calculator.R;

import app.util.LocaleSeparators;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * A formula as a list of tokens: Integer key ids and BigDecimal values. Positions are character
 * positions of the formatted text, in which every token keeps its own span.
 * <p>
 * Evaluation is exact for + − × % and integer powers; division and powers keep 34 significant
 * digits; roots, logarithms, trigonometry and non-integer powers go through double and keep 15.
 */
public class Expression {
    /**
     * Both constants keep 34 significant digits, the precision of MC, so a radian angle entered as
     * π falls within NEAR of a quarter turn in function.
     */
    static final BigDecimal PI = new BigDecimal("3.141592653589793238462643383279503");
    static final BigDecimal E = new BigDecimal("2.718281828459045235360287471352662");
    private static final MathContext MC = MathContext.DECIMAL128;
    /**
     * π/2 rounded to MC; function divides radian angles by it to count quarter turns.
     */
    private static final BigDecimal HALF_PI = PI.divide(BigDecimal.valueOf(2), MC);
    private static final BigDecimal NINETY = BigDecimal.valueOf(90);
    /**
     * The exact decimal value of the largest double; check rejects any magnitude above it, so
     * every value the parser returns still converts to a finite double.
     */
    private static final BigDecimal MAX = new BigDecimal(Double.MAX_VALUE);
    /** An angle this close to a multiple of 90° (or π/2) has its exact sine and cosine. */
    private static final BigDecimal NEAR = new BigDecimal("1E-25");

    /**
     * A BigDecimal entry is a single token however many characters it prints as, so a position
     * inside it is treated as its end.
     */
    final ArrayList<Object> tokens = new ArrayList<>();
    /**
     * New expressions use degrees until told otherwise; copy carries the flag over.
     */
    boolean degreeMode = true;
    /** Its result is on display. */
    boolean resultShown;
    /** A history record, or expression 0 once its result was recorded or recalled from one. */
    boolean historyItem;
    /** For history records: the formula as recorded, in stored form. */
    String formula;

    public boolean isEmpty() {
        return tokens.isEmpty();
    }

    /** Length of the formatted text. */
    public int getLength() {
        // Rebuilds the whole text on every call, so each call is one pass over all tokens.
        return text(false).length();
    }

    /** True when there is something to compute: more than a plain number. */
    public boolean isEvaluable() {
        // Value tokens do not count: a lone recalled result such as 42 is not evaluable, while 2+3
        // is because + is not a number key.
        for (Object token : tokens) {
            if (token instanceof Integer && !isNumberKey((Integer) token)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHistoryItem() {
        return historyItem;
    }

    public boolean isResultExpression() {
        return resultShown;
    }

    public SpannableStringBuilder toFormattedText(Context context) {
        return new SpannableStringBuilder(text(false));
    }

    /** The recorded formula of a history record, with the locale's decimal separator. */
    public String getFormula() {
        // Every "." in the recorded formula is replaced, not just the first.
        return formula == null ? ""
                : formula.replace(".", LocaleSeparators.getDecimalSeparatorCompat());
    }

    /**
     * With false this gives the displayed text, whose lengths define every position used here;
     * with true it gives the stored form used by encode, number and history records.
     */
    String text(boolean neutral) {
        StringBuilder text = new StringBuilder();
        for (Object token : tokens) {
            text.append(ExpressionUtils.tokenText(token, neutral));
        }
        return text.toString();
    }

    /** Index of the first token that starts at or after position. */
    int tokenIndexAt(int position) {
        int start = 0;
        for (int i = 0; i < tokens.size(); i++) {
            if (start >= position) {
                return i;
            }
            start += ExpressionUtils.tokenText(tokens.get(i), false).length();
        }
        return tokens.size();
    }

    /**
     * Adds up the displayed lengths of the tokens before index; an index equal to the token count
     * gives the full text length.
     */
    int startOf(int index) {
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += ExpressionUtils.tokenText(tokens.get(i), false).length();
        }
        return start;
    }

    /** The tokens that overlap the characters from start to end, as a new expression. */
    Expression copy(int start, int end) {
        Expression copy = new Expression();
        copy.degreeMode = degreeMode;
        int tokenStart = 0;
        for (Object token : tokens) {
            int tokenEnd = tokenStart + ExpressionUtils.tokenText(token, false).length();
            if (tokenStart < end && tokenEnd > start) {
                copy.tokens.add(token);
            }
            tokenStart = tokenEnd;
        }
        return copy;
    }

    /** Removes the tokens that overlap the characters from start to end. */
    void delete(int start, int end) {
        int tokenStart = 0;
        // i only advances past kept tokens, but tokenStart always advances, so start and end stay
        // positions in the text as it was before deletion; deleting 1..2 from "1+2" removes only
        // "+".
        for (int i = 0; i < tokens.size(); ) {
            int tokenEnd = tokenStart + ExpressionUtils.tokenText(tokens.get(i), false).length();
            if (tokenStart < end && tokenEnd > start) {
                tokens.remove(i);
            } else {
                i++;
            }
            tokenStart = tokenEnd;
        }
    }

    /** The tokens in stored form, separated by spaces; values start with "#". */
    String encode() {
        StringBuilder text = new StringBuilder();
        for (Object token : tokens) {
            text.append(text.length() == 0 ? "" : " ").append(token instanceof BigDecimal
                    ? "#" + token : ExpressionUtils.tokenText(token, true));
        }
        return text.toString();
    }

    void decode(String text) {
        tokens.clear();
        // A part that matches no entry of TOKEN_TEXTS is dropped without an error.
        for (String part : text.split(" ")) {
            if (part.startsWith("#")) {
                tokens.add(new BigDecimal(part.substring(1)));
                continue;
            }
            for (int i = 0; i < ExpressionUtils.TOKEN_TEXTS.length; i++) {
                if (ExpressionUtils.TOKEN_TEXTS[i].equals(part)) {
                    tokens.add(ExpressionUtils.TOKEN_IDS[i]);
                }
            }
        }
    }

    private static boolean isNumberKey(int id) {
        // Relies on the table order: digits and the decimal point come first, up to dec_point. Ids
        // missing from the table fail the index >= 0 test.
        int index = ExpressionUtils.indexOf(id);
        return index >= 0 && index <= ExpressionUtils.indexOf(R.id.dec_point);
    }

    /** An evaluation that fails, with the string id of its error. */
    static final class EvalException extends Exception {
        /**
         * The string resource id the callback shows for this failure.
         */
        final int error;

        EvalException(int error) {
            this.error = error;
        }
    }

    BigDecimal evaluate() throws EvalException {
        Parser parser = new Parser();
        BigDecimal value = parser.sum();
        // Tokens left over after a complete sum, such as a stray ")" in "2)", make the whole
        // formula a syntax error.
        if (parser.pos < tokens.size()) {
            throw new EvalException(R.string.error_syntax);
        }
        return value;
    }

    /**
     * Precedence from low to high: + −; × ÷ and implicit multiplication ("2π", "3(4)"); unary
     * − and √; ^ (right to left, its exponent may have a sign); postfix ! ² %. Parentheses left
     * open at the end are closed there.
     */
    private final class Parser {
        /**
         * Index of the next token to read; every parsing method moves it forward only.
         */
        int pos;

        private Object peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private boolean take(int id) {
            Object token = peek();
            if (token instanceof Integer && (Integer) token == id) {
                pos++;
                return true;
            }
            return false;
        }

        /**
         * Operators combine from left to right: 5−3−1 becomes (5−3)−1 = 1. Each step is passed
         * through check.
         */
        BigDecimal sum() throws EvalException {
            BigDecimal value = product();
            while (true) {
                if (take(R.id.op_add)) {
                    value = check(value.add(product()));
                } else if (take(R.id.op_sub)) {
                    value = check(value.subtract(product()));
                } else {
                    return value;
                }
            }
        }

        private BigDecimal product() throws EvalException {
            BigDecimal value = unary();
            while (true) {
                // When no operator is present, a following operand means implicit multiplication:
                // "2π" reads 2, sees π start an operand, and multiplies without consuming any
                // token here.
                if (take(R.id.op_mul) || startsOperand(peek())) {
                    value = check(value.multiply(unary()));
                } else if (take(R.id.op_div)) {
                    BigDecimal divisor = unary();
                    // Zero is tested before dividing, because BigDecimal.divide would otherwise
                    // throw for a zero divisor.
                    if (divisor.signum() == 0) {
                        throw new EvalException(R.string.error_zero_divide);
                    }
                    value = check(value.divide(divisor, MC));
                } else {
                    return value;
                }
            }
        }

        private BigDecimal unary() throws EvalException {
            // Recursion lets signs stack: "−−2" is 2.
            if (take(R.id.op_sub)) {
                return unary().negate();
            } else if (take(R.id.op_add)) {
                return unary();
            } else if (take(R.id.op_sqrt)) {
                BigDecimal value = unary();
                if (value.signum() < 0) {
                    throw new EvalException(R.string.error_nan);
                }
                return fromDouble(Math.sqrt(value.doubleValue()));
            }
            BigDecimal base = postfix();
            // The exponent is parsed by unary, so ^ groups right to left and binds tighter than a
            // leading sign. For example, 2^3^2 = 2^9 = 512, −2^2 = −4, and 2^−1 = 0.5.
            return take(R.id.op_pow) ? power(base, unary()) : base;
        }

        private BigDecimal postfix() throws EvalException {
            // Postfix operators apply left to right before ^ is seen: "3!²" = 36 and "2^3!" = 2^6.
            BigDecimal value = primary();
            while (true) {
                if (take(R.id.op_fact)) {
                    value = factorial(value);
                } else if (take(R.id.op_sqr)) {
                    value = check(value.multiply(value));
                } else if (take(R.id.op_pct)) {
                    // Percent only shifts the decimal point, so 50% is exactly 0.5.
                    value = value.movePointLeft(2);
                } else {
                    return value;
                }
            }
        }

        private BigDecimal primary() throws EvalException {
            Object token = peek();
            // A value token is consumed whole, with no digit parsing.
            if (token instanceof BigDecimal) {
                pos++;
                return (BigDecimal) token;
            } else if (token == null) {
                throw new EvalException(R.string.error_syntax);
            }
            int id = (Integer) token;
            if (isNumberKey(id)) {
                return number();
            }
            pos++;
            if (id == R.id.const_pi) {
                return PI;
            } else if (id == R.id.const_e) {
                return E;
            } else if (id == R.id.lparen) {
                return closed(sum());
            } else if (ExpressionUtils.indexOf(id)
                    >= ExpressionUtils.indexOf(R.id.fun_sin)) {
                return function(id, closed(sum()));
            }
            throw new EvalException(R.string.error_syntax);
        }

        /** The value of a parenthesis; a ")" may be missing at the end. */
        private BigDecimal closed(BigDecimal value) {
            // The result of take is ignored, so a missing ")" is allowed: "(2+3" gives 5.
            take(R.id.rparen);
            return value;
        }

        private BigDecimal number() throws EvalException {
            StringBuilder digits = new StringBuilder();
            // Gathers the whole run of consecutive digit and point keys into one numeral.
            while (peek() instanceof Integer && isNumberKey((Integer) peek())) {
                digits.append(ExpressionUtils.tokenText(tokens.get(pos++), true));
            }
            try {
                return new BigDecimal(digits.toString());
            } catch (NumberFormatException e) {
                throw new EvalException(R.string.error_syntax);
            }
        }
    }

    private static boolean startsOperand(Object token) {
        if (token instanceof BigDecimal) {
            return true;
        }
        if (!(token instanceof Integer)) {
            return false;
        }
        int id = (Integer) token;
        // The tokens that trigger implicit multiplication in product: values, digits, √, "(" and
        // every id from const_pi onward in the table, which makes "2sin(30" mean 2 × sin 30.
        return isNumberKey(id) || id == R.id.op_sqrt || id == R.id.lparen
                || ExpressionUtils.indexOf(id) >= ExpressionUtils.indexOf(R.id.const_pi);
    }

    private BigDecimal function(int id, BigDecimal x) throws EvalException {
        if (id == R.id.fun_ln || id == R.id.fun_log) {
            if (x.signum() <= 0) {
                throw new EvalException(R.string.error_nan);
            }
            return fromDouble(id == R.id.fun_ln ? Math.log(x.doubleValue())
                    : Math.log10(x.doubleValue()));
        }
        if (id == R.id.fun_arcsin || id == R.id.fun_arccos || id == R.id.fun_arctan) {
            double d = x.doubleValue();
            // The inverse sine and inverse cosine are only defined for inputs from −1 to 1; the
            // inverse tangent accepts any input.
            if (id != R.id.fun_arctan && Math.abs(d) > 1) {
                throw new EvalException(R.string.error_nan);
            }
            double angle = id == R.id.fun_arcsin ? Math.asin(d)
                    : id == R.id.fun_arccos ? Math.acos(d) : Math.atan(d);
            return fromDouble(degreeMode ? Math.toDegrees(angle) : angle);
        }
        // The angle is measured in quarter turns: 180° gives 2, and π in radians gives 2 to within
        // about 1E-33.
        BigDecimal quarters = x.divide(degreeMode ? NINETY : HALF_PI, MC);
        BigDecimal whole = quarters.setScale(0, RoundingMode.HALF_EVEN);
        if (quarters.subtract(whole).abs().compareTo(NEAR) < 0) {
            // The & 3 maps negative remainders into the range 0 to 3: −90° gives whole −1,
            // remainder −1, quarter 3, so the sine is −1.
            int quarter = whole.remainder(BigDecimal.valueOf(4)).intValue() & 3;
            int sin = quarter == 1 ? 1 : quarter == 3 ? -1 : 0;
            int cos = quarter == 0 ? 1 : quarter == 2 ? -1 : 0;
            // At 90° or 270° the cosine is 0, so the tangent is undefined; at multiples of 180°
            // the value 0 returned below is exact.
            if (id == R.id.fun_tan && cos == 0) {
                throw new EvalException(R.string.error_nan);
            }
            return BigDecimal.valueOf(id == R.id.fun_sin ? sin : id == R.id.fun_cos ? cos : 0);
        }
        // Angles that are not near a quarter turn use double trigonometry.
        double angle = degreeMode ? Math.toRadians(x.doubleValue()) : x.doubleValue();
        return fromDouble(id == R.id.fun_sin ? Math.sin(angle)
                : id == R.id.fun_cos ? Math.cos(angle) : Math.tan(angle));
    }

    private static BigDecimal factorial(BigDecimal x) throws EvalException {
        if (x.signum() < 0 || !isInteger(x)) {
            throw new EvalException(R.string.error_nan);
        }
        // 171! is larger than the largest double, so anything above 170 is reported as an overflow
        // before the loop runs.
        if (x.compareTo(BigDecimal.valueOf(170)) > 0) {
            throw new EvalException(R.string.error_overflow);
        }
        BigInteger result = BigInteger.ONE;
        // 0! and 1! skip the loop and stay 1; the product is exact.
        for (int i = 2; i <= x.intValue(); i++) {
            result = result.multiply(BigInteger.valueOf(i));
        }
        return new BigDecimal(result);
    }

    private static BigDecimal power(BigDecimal base, BigDecimal exponent) throws EvalException {
        if (base.signum() == 0) {
            if (exponent.signum() < 0) {
                throw new EvalException(R.string.error_zero_divide);
            }
            // 0^0 is 1, and 0 raised to a positive power is 0.
            return exponent.signum() == 0 ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (!isInteger(exponent)) {
            // A negative base with a fractional exponent, such as (−8)^0.5, has no real value.
            if (base.signum() < 0) {
                throw new EvalException(R.string.error_nan);
            }
            return fromDouble(Math.pow(base.doubleValue(), exponent.doubleValue()));
        }
        if (base.abs().compareTo(BigDecimal.ONE) == 0) {
            // For a base of ±1 the result depends only on the exponent's parity, which avoids
            // computing huge integer exponents: (−1)^3 = −1.
            return base.signum() > 0 || !exponent.toBigInteger().testBit(0)
                    ? BigDecimal.ONE : BigDecimal.ONE.negate();
        }
        // This estimates the result's power of ten before computing it. For 10^400 the estimate is
        // 400 × 1 > 309, and for 0.5^−2000 it is about 602; both are overflows.
        if (exponent.doubleValue() * Math.log10(base.abs().doubleValue()) > 309) {
            throw new EvalException(R.string.error_overflow);
        }
        try {
            // Exponents outside what intValueExact or BigDecimal.pow accept throw
            // ArithmeticException and end as an overflow error.
            int n = exponent.intValueExact();
            BigDecimal result = base.pow(Math.abs(n), MC);
            return check(n < 0 ? BigDecimal.ONE.divide(result, MC) : result);
        } catch (ArithmeticException e) {
            throw new EvalException(R.string.error_overflow);
        }
    }

    private static boolean isInteger(BigDecimal x) {
        // Examples: 3.000 strips to scale 0 and counts as an integer; 1E+3 has scale −3 and
        // counts; 2.5 has scale 1 and does not.
        return x.signum() == 0 || x.stripTrailingZeros().scale() <= 0;
    }

    private static BigDecimal fromDouble(double d) throws EvalException {
        if (Double.isNaN(d)) {
            throw new EvalException(R.string.error_nan);
        } else if (Double.isInfinite(d)) {
            throw new EvalException(R.string.error_overflow);
        }
        // valueOf takes the double's shortest decimal text, which is then rounded to
        // ExpressionUtils.DISPLAY.
        return BigDecimal.valueOf(d).round(ExpressionUtils.DISPLAY);
    }

    private static BigDecimal check(BigDecimal value) throws EvalException {
        // Called after each step of +, −, × and ÷, so an intermediate result that leaves the
        // double range stops evaluation at once.
        if (value.abs().compareTo(MAX) > 0) {
            throw new EvalException(R.string.error_overflow);
        }
        return value;
    }
}
