package app.util;

/**
 * Product flags of this build: which market it is made for and which optional parts it carries.
 * They are fixed when the app is built; a device setting never changes them.
 */
public abstract class FeatureFlags2 {
    /** The domestic build: privacy statement, voice read-out plug-in and the statement pages. */
    public static final boolean DOMESTIC = true;

    public static boolean isDomesticFlag() {
        return DOMESTIC;
    }

    /** The export build is the other market: export privacy pages and unit-name fallbacks. */
    public static boolean isExportVersion() {
        return !DOMESTIC;
    }

    public static String getPackageName() {
        return "com.oneplus.calculator";
    }

    /** A build without exchange rates: no rate download and no exchange-rate tool. */
    public static boolean hasRateEmptyFlag() {
        return false;
    }

    /** A build without help and feedback and without the mortgage tool. */
    public static boolean hasAlwaysTrueFlag() {
        return false;
    }

    /** A light OS build. */
    public static boolean hasLightOsFlag() {
        return false;
    }

    /** The system sets the zoom-window transparency, so the app hides its own transparency menu. */
    public static boolean isSystemAlphaAdjust() {
        return false;
    }

    /** Formula text in the colour of the sticking mode. */
    public static boolean isStickingMode() {
        return false;
    }

    /** Minus signs read out as "minus" by accessibility services. */
    public static boolean isMinusDescriptionEnabled() {
        return true;
    }

    /** The language code comes from the system's exam-mode language resource. */
    public static boolean isExamLanguageEnabled() {
        return false;
    }

    /** The newer visual style of the latest OS versions, with its easter egg; this build has it. */
    public static boolean isNewStyleEnabled() {
        return true;
    }

    /** Compared with "true" on realme devices, where it moves the zoom entry to the system one. */
    public static String getFunFlag() {
        return "false";
    }
}
