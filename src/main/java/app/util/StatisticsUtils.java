/*
 * Reports usage events to StatisticsSdk. Most loggers pack one value into a map of string
 * parameters, converting ints with Integer.toString. They pass the map with an event code and
 * event name to logCommonEvent, which makes the single SDK call and logs failures instead of
 * throwing. Button loggers first turn a view id into a short label through
 * getScientificButtonName, getOtherButtonName or getEqualsButtonName. An empty label means the id
 * is not tracked, and no event is sent.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.oneplus.calculator.R;
import statistics.StatisticsSdk;

import java.util.HashMap;
import java.util.Map;

public abstract class StatisticsUtils {

    /**
     * logFormEvent
     *
     * @param context context
     * @param event event
     * @param scientificOrBase scientificOrBase
     */
    public static void logFormEvent(Context context, String event, int scientificOrBase) {
        HashMap params = new HashMap();
        // The form value goes out as its decimal string, so 1 becomes "1"; the event name comes
        // from the caller.
        params.put("event_form", Integer.toString(scientificOrBase));
        logCommonEvent(context, "20018009",
            event, params);
    }

    /**
     * logLaunchMiniToMain
     *
     * @param context context
     * @param miniOrMain miniOrMain
     */
    public static void logLaunchMiniToMain(Context context, int miniOrMain) {
        // Shares the launch_calculator_type key and event code with logLaunchCalculator and
        // logLaunchMiniCalculator; only the event name tells them apart.
        HashMap params = new HashMap();
        params.put("launch_calculator_type", Integer.toString(miniOrMain));
        logCommonEvent(context, "20018006",
            "event_launch_mini_to_main_calculator", params);
    }

    /**
     * logBaseFunction
     *
     * @param context context
     * @param funcType funcType
     */
    public static void logBaseFunction(Context context, int funcType) {
        HashMap params = new HashMap();
        params.put("enter_convert_type", Integer.toString(funcType));
        // Same event code and parameter key as logRateFunction; only the event name tells the two
        // apart.
        logCommonEvent(context, "20018001",
            "event_click_base_function", params);
    }

    /**
     * logRateFunction
     *
     * @param context context
     * @param funcType funcType
     */
    public static void logRateFunction(Context context, int funcType) {
        HashMap params = new HashMap();
        params.put("enter_convert_type", Integer.toString(funcType));
        logCommonEvent(context, "20018001",
            "event_click_rate_function", params);
    }

    /**
     * logCurrencyChoice
     *
     * @param context context
     * @param type type
     */
    public static void logCurrencyChoice(Context context, String type) {
        HashMap params = new HashMap();
        // The chosen currency string is sent as given; empty or null values are not filtered here.
        params.put("user_choose_country_currency", type);
        logCommonEvent(context, "20018002",
            "event_user_choose_country_currency", params);
    }

    /**
     * logCurrencyInput 用户货币输入统计
     *
     * @param context context
     * @param mode mode
     */
    public static void logCurrencyInput(Context context, int mode) {
        HashMap params = new HashMap();
        params.put("enter_currency_type", Integer.toString(mode));
        logCommonEvent(context, "20018002",
            "event_user_input_currency", params);
    }

    /**
     * logMiniTime
     *
     * @param context context
     * @param miniTime miniTime
     */
    public static void logMiniTime(Context context, String miniTime) {
        HashMap params = new HashMap();
        params.put("user_mini_time", miniTime);
        // Passes the string unchanged, unlike the int loggers.
        logCommonEvent(context, "20018006",
            "user_mini_time_type", params);
    }

    /**
     * logMoreFunctionClick
     *
     * @param context context
     * @param type type
     */
    public static void logMoreFunctionClick(Context context, int type) {
        HashMap params = new HashMap();
        params.put("click_button_type", Integer.toString(type));
        // Same key and event code as the button loggers below, but it sends the raw int instead of
        // a label.
        logCommonEvent(context, "20018004",
            "event_click_more_function_button", params);
    }

    /**
     * logCalculatorButton
     *
     * @param context context
     * @param id id
     */
    public static void logCalculatorButton(Context context, int id) {
        // Ids outside both lookup tables map to an empty label, so nothing is logged for them.
        String type = getScientificButtonName(id);
        if (!TextUtils.isEmpty(type)) {
            HashMap params = new HashMap();
            params.put("click_button_type", type);
            logCommonEvent(context, "20018004",
                "event_click_calculator_button", params);
        }
    }

    /**
     * getScientificButtonName
     *
     * @param id id
     * @return name
     */
    public static String getScientificButtonName(int id) {
        String name;
        // Checks the scientific keys first; any other id falls through to getOtherButtonName, so
        // one call covers both tables.
        switch (id) {
            case R.id.op_pct:
                name = "%";
                break;
            case R.id.const_pi:
                name = "π";
                break;
            case R.id.const_e:
                name = "e";
                break;
            case R.id.op_sqrt:
                name = "√";
                break;
            case R.id.op_pow:
                name = "^";
                break;
            case R.id.lparen:
                name = "(";
                break;
            case R.id.rparen:
                name = ")";
                break;
            case R.id.fun_sin:
                name = "sin";
                break;
            case R.id.fun_cos:
                name = "cos";
                break;
            case R.id.fun_tan:
                name = "tan";
                break;
            case R.id.fun_ln:
                name = "ln";
                break;
            case R.id.op_fact:
                name = "!";
                break;
            case R.id.fun_log:
                name = "log";
                break;
            default:
                name = getOtherButtonName(id);
                break;
        }
        return name;
    }

    public static String getOtherButtonName(int id) {
        String name;
        // Second lookup table; its empty default is what makes logCalculatorButton skip unknown
        // ids.
        switch (id) {
            case R.id.fun_exp:
                name = "exp";
                break;
            case R.id.toggle_inv:
                name = "inv";
                break;
            case R.id.rad_mode:
                name = "rad";
                break;
            case R.id.deg:
                name = "deg";
                break;
            case R.id.op_sqr:
                name = "x2";
                break;
            case R.id.digit_00:
                name = "00";
                break;
            case R.id.fun_10pow:
                name = "10^";
                break;
            case R.id.fun_arccos:
                name = "cos-1";
                break;
            case R.id.fun_arcsin:
                name = "sin-1";
                break;
            case R.id.fun_arctan:
                name = "tan-1";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * logMiniEqualsButton
     *
     * @param context context
     * @param id id
     */
    public static void logMiniEqualsButton(Context context, int id) {
        // Only the eq id produces a label, so every other id is ignored.
        String type = getEqualsButtonName(id);
        if (!TextUtils.isEmpty(type)) {
            HashMap params = new HashMap();
            params.put("click_button_type", type);
            logCommonEvent(context, "20018004",
                "event_click_equals_in_mini_calculator_button", params);
        }
    }

    /**
     * logMiniCalculatorEquals
     *
     * @param context context
     * @param type type
     */
    public static void logMiniCalculatorEquals(Context context, int type) {
        HashMap params = new HashMap();
        params.put("click_button_type", Integer.toString(type));
        logCommonEvent(context, "20018005",
            "event_click_equals_mini_calculator", params);
    }

    /**
     * logLaunchCalculator
     *
     * @param context context
     * @param type type
     */
    public static void logLaunchCalculator(Context context, int type) {
        HashMap params = new HashMap();
        params.put("launch_calculator_type", Integer.toString(type));
        logCommonEvent(context, "20018006",
            "event_launch_calculator", params);
    }

    /**
     * logLaunchMiniCalculator
     *
     * @param context context
     * @param type type
     */
    public static void logLaunchMiniCalculator(Context context, int type) {
        HashMap params = new HashMap();
        params.put("launch_calculator_type", Integer.toString(type));
        logCommonEvent(context, "20018006",
            "event_launch_mini_calculator", params);
    }

    /**
     * logOpenScience
     *
     * @param context context
     * @param type type
     */
    public static void logOpenScience(Context context, int type) {
        HashMap params = new HashMap();
        params.put("open_science_calculator_type", Integer.toString(type));
        // Paired with logCloseScience, which sends the same event code with no parameters.
        logCommonEvent(context, "20018003",
            "event_open_science_calculator", params);
    }

    /**
     * logCloseScience
     *
     * @param context context
     */
    public static void logCloseScience(Context context) {
        // No parameters, so null is passed as the map.
        logCommonEvent(context, "20018003",
            "event_close_science_calculator", null);
    }

    /**
     * logFloatWindowSwitch
     *
     * @param context context
     * @param type type
     */
    public static void logFloatWindowSwitch(Context context, int type) {
        HashMap params = new HashMap();
        params.put("switch_float_window_type", Integer.toString(type));
        logCommonEvent(context, "20018007",
            "event_switch_float_window", params);
    }

    /**
     * logRateCard
     *
     * @param context context
     * @param cardType cardtype
     */
    public static void logRateCard(Context context, int cardType) {
        HashMap params = new HashMap();
        params.put("card_to_rate", Integer.toString(cardType));
        logCommonEvent(context, "20018002",
            "card_to_rate_event", params);
    }

    /**
     * logBreenoSetting
     *
     * @param context context
     * @param isOpen isOpen
     */
    public static void logBreenoSetting(Context context, int isOpen) {
        HashMap params = new HashMap();
        // The three settings-item loggers share one event code and send the switch state as a
        // decimal string.
        params.put("is_open_setting_breeno", Integer.toString(isOpen));
        logCommonEvent(context, "20018007",
            "item_setting_breeno", params);
    }

    /**
     * logZoomTranslation
     *
     * @param context context
     * @param isOpen isOpen
     */
    public static void logZoomTranslation(Context context, int isOpen) {
        HashMap params = new HashMap();
        params.put("is_open_zoom_translation", Integer.toString(isOpen));
        logCommonEvent(context, "20018007",
            "item_zoom_translation", params);
    }

    /**
     * logMortgageMap
     *
     * @param context context
     * @param params params
     */
    public static void logMortgageMap(Context context, HashMap params) {
        // The caller's map is passed on unchanged, under the same event as logMortgage.
        logCommonEvent(context, "200180010",
            "event_mortgage_calculator", params);
    }

    /**
     * logMortgage
     *
     * @param context context
     * @param city city
     */
    public static void logMortgage(Context context, String city) {
        HashMap params = new HashMap();
        // The city string itself becomes the key, with "1" as its value, so each city is a
        // separate parameter.
        params.put(city, Integer.toString(1));
        logCommonEvent(context, "200180010", "event_mortgage_calculator", params);
    }

    /**
     * logCommonEvent
     *
     * @param context context
     * @param eventNum eventNum
     * @param eventName eventName
     * @param params params
     */
    public static void logCommonEvent(Context context, String eventNum, String eventName,
        Map params) {
        try {
            // Any Exception from the SDK is logged and dropped, so statistics never interrupt the
            // caller. NoSuchMethodError is an Error, not an Exception, so it needs its own catch
            // for when onCommon cannot be linked at runtime.
            StatisticsSdk.onCommon(context, eventNum, eventName, params);
        } catch (Exception e) {
            LogUtils.info("StatisticsUtils", "onCommon error");
        } catch (NoSuchMethodError e) {
            LogUtils.info("StatisticsUtils", "no such method error");
        }
    }

    /**
     * getEqualsButtonName
     *
     * @param id id
     * @return name
     */
    public static String getEqualsButtonName(int id) {
        String name;
        switch (id) {
            case R.id.eq:
                name = "eq";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }
}
