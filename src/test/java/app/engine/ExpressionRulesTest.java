/*
 * Pins the engine's answers as display text: each test types an expression with the keypad's
 * symbols and compares the text that comes back, either a number or an error key. The expected
 * numbers show up to fifteen significant digits and switch to a ×10^ form for very large or very
 * small magnitudes. Two tests change settings the later assertions depend on: the degree mode of
 * the shared engine, and the JVM default locale.
 */
package app.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

/** The arithmetic rules and the errors, through Evaluator.evaluate. */
public class ExpressionRulesTest extends EngineTestBase {

    @Test
    public void precedenceAndParentheses() {
        // Multiplication binds before addition: 3×4 = 12, then 2 + 12 gives 14.
        assertEquals("14", calc("2+3\u00d74"));
        assertEquals("20", calc("(2+3)\u00d74"));
        // A number written straight before a parenthesis or π multiplies it: 2(3+1) gives 8 and 2π
        // gives 6.28318530717959.
        assertEquals("8", calc("2(3+1)"));
        assertEquals("6.28318530717959", calc("2\u03c0"));
        // An unclosed parenthesis is accepted as if it closed at the end, so (2+3 gives 5.
        assertEquals("5", calc("(2+3"));
        assertEquals("1.5", calc("10\u00f74\u22121"));
        // Evaluated left to right, 1÷3 and then ×3, and shown as exactly 1.
        assertEquals("1", calc("1\u00f73\u00d73"));
    }

    @Test
    public void percentUnaryMinusFactorialAndPower() {
        // % divides by 100, so 50% is 0.5, and 200×15% is 200×0.15 = 30.
        assertEquals("0.5", calc("50%"));
        assertEquals("30", calc("200\u00d715%"));
        assertEquals("6", calc("\u22123\u00d7\u22122"));
        // Power binds tighter than a leading minus, so −2^2 is −(2^2) = −4. A minus inside the
        // exponent still works: 2^−2 = 1/4.
        assertEquals("\u22124", calc("\u22122^2"));
        assertEquals("0.25", calc("2^\u22122"));
        assertEquals("120", calc("5!"));
        // Factorial is applied before the square: 3! = 6, and 6² = 36.
        assertEquals("36", calc("3!\u00b2"));
        // Power groups to the right: 2^3^2 is 2^9 = 512, not 8^2 = 64.
        assertEquals("512", calc("2^3^2"));
        assertEquals("2", calc("4^0.5"));
        assertEquals("4", calc("\u221a(9+7)"));
        // 20! = 2432902008176640000 has more digits than the display keeps, so it is shown as a
        // mantissa times a power of ten.
        assertEquals("2.43290200817664\u00d710^18", calc("20!"));
    }

    @Test
    public void trigonometryInDegreesAndRadians() {
        // The engine starts in degree mode, and sin(180) shows a clean 0.
        assertEquals("0.5", calc("sin(30)"));
        assertEquals("0.5", calc("cos(60)"));
        assertEquals("1", calc("tan(45)"));
        assertEquals("0", calc("sin(180)"));
        // The inverse sine also answers in degrees: sin⁻¹(1) = 90.
        assertEquals("90", calc("sin\u207b\u00b9(1)"));
        // From here on angles are in radians, so cos⁻¹(−1) gives π.
        engine.setDegreeMode(false);
        assertEquals("0", calc("sin(\u03c0)"));
        assertEquals("\u22121", calc("cos(\u03c0)"));
        assertEquals("0.5", calc("sin(\u03c0\u00f76)"));
        assertEquals("3.14159265358979", calc("cos\u207b\u00b9(\u22121)"));
        // log is base ten (10^3 = 1000 gives 3), and ln is base e.
        assertEquals("3", calc("log(1000)"));
        assertEquals("1", calc("ln(e)"));
    }

    @Test
    public void errors() {
        // Errors come back as string keys in place of a number. Division by zero gives
        // error_zero_divide, and so does 0^−1, which is 1÷0.
        assertEquals("error_zero_divide", calc("1\u00f70"));
        assertEquals("error_zero_divide", calc("0^\u22121"));
        // Results outside the real numbers give error_nan: the root of a negative, ln(0), tan(90)
        // in degrees, and the factorial of a non-integer.
        assertEquals("error_nan", calc("\u221a(\u22124)"));
        assertEquals("error_nan", calc("ln(0)"));
        assertEquals("error_nan", calc("tan(90)"));
        assertEquals("error_nan", calc("0.5!"));
        // 170! still fits in a double, but 171! ≈ 1.24×10^309 and 10^400 exceed its range of about
        // 1.8×10^308. 0.5^3000000000 shrinks toward zero, yet it is reported as overflow too.
        assertEquals("error_overflow", calc("171!"));
        assertEquals("error_overflow", calc("10^400"));
        assertEquals("error_overflow", calc("0.5^3000000000"));
        // Malformed input gives error_syntax: a trailing operator, two decimal points in one
        // number, or a closing parenthesis that has no opening one.
        assertEquals("error_syntax", calc("1+"));
        assertEquals("error_syntax", calc("1.2.3"));
        assertEquals("error_syntax", calc("2)"));
    }

    @Test
    public void resultsUseTheLocaleSeparators() {
        // Tiny results use the ×10^ form with a minus in the exponent: 1 ÷ 8×10^12 = 1.25×10^−13.
        assertEquals("1.25\u00d710^\u221213", calc("1\u00f78000000000000"));
        // Sets the JVM default locale, and both input and output follow it: in Germany the comma
        // is the decimal mark and the point groups thousands.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("1.234,5", calc("1234,5\u00d71"));
        assertEquals("12,5", calc("25\u00f72"));
    }
}
