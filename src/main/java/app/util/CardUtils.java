/*
 * Picks a mobile country code from SIM slot 0, falling back to slot 1, and logs both raw values.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

public abstract class CardUtils {
    public static String getMccCode(final Context context) {
        String mcc1 = WindowUtils.getMccChangeAction(0);
        String mcc2 = WindowUtils.getMccChangeAction(1);

        LogUtils.debug("CardUtils", "getMccInfo mcc1 = " + mcc1 + "    mcc2 = " + mcc2);

        //查询卡1mcc，为空或者没插卡，就取卡2
        if (!TextUtils.isEmpty(mcc1) && !mcc1.equals("0")) {
            return mcc1;
        }

        if (!TextUtils.isEmpty(mcc2) && !mcc2.equals("0")) {
            return mcc2;
        }
        // Callers get an empty string, never null, when neither slot gives a usable code.
        return "";
    }
}
