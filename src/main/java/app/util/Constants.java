/*
 * Shared constants: an ISO-8859-1 Charset and a default Double of 7.0.
 */
package app.util;

import java.nio.charset.Charset;

public abstract class Constants {

    public static final Charset latin1Charset = Charset.forName("ISO_8859_1");
    public static final Double defaultValue = 7.0;
}
