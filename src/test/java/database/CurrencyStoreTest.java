/*
 * Both tests read the store through the Robolectric application held in the one field. Lookups go
 * through CurrencyQuery and CurrencyDao, and the picker list comes from
 * ExchangeRateData.loadItems.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.fenteto.ExchangeRateData;
import app.util.CurrencyQuery;
import com.android.calculator2.data.bean.Currency;

/**
 * The currency store as the app ships it: lookups by mobile country code and by name, names in
 * the asked language, and the order of the currency picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrencyStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void countryCodeGivesTheCurrencyNamedInTheLanguageOrElseInEnglish() {
        Currency euro = CurrencyQuery.getCurrencyByMcc("262", context, "zh_CN");
        assertEquals("EUR", euro.getCurrencyName());
        assertEquals("欧元", euro.getCurrencyTranslation());
        // With fr_FR the name comes back in English, which is the fallback the test name speaks
        // of. A lookup by name also fills in the country code.
        Currency dollar = CurrencyQuery.getCurrencyByName("USD", context, "fr_FR");
        assertEquals("US Dollar", dollar.getCurrencyTranslation());
        assertEquals("310", dollar.getMccCode());
        // hasCurrencyForMcc only tells whether a code maps to any currency; 001 maps to none.
        assertTrue(CurrencyDao.hasCurrencyForMcc(context, "460"));
        assertFalse(CurrencyDao.hasCurrencyForMcc(context, "001"));
    }

    @Test
    public void pickerListsTheLocalCurrencyFirstThenByPinyin() {
        List<String> names = new ArrayList<>();
        // Only the display names are kept, so the assertions below check the order loadItems
        // returns.
        for (ExchangeRateData.ExchangeRateItem item : ExchangeRateData.loadItems(context, "zh_CN", "CNY", true)) {
            names.add(item.getName());
        }
        // CNY, given as the local currency, leads whatever its own pinyin would place it.
        assertEquals("人民币", names.get(0));
        // The rest follow the pinyin of their Chinese names: ao (澳大利亚元), gang (港币), mei (美元), ri
        // (日元) and xin (新加坡元) give A < G < M < R < X.
        assertTrue(names.indexOf("澳大利亚元") < names.indexOf("港币"));
        assertTrue(names.indexOf("港币") < names.indexOf("美元"));
        assertTrue(names.indexOf("美元") < names.indexOf("日元"));
        assertTrue(names.indexOf("日元") < names.indexOf("新加坡元"));
    }
}
