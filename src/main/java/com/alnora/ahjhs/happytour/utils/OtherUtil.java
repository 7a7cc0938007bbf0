/*
 * Formats distances and durations as display text, rounds floats to a number of decimal digits,
 * and guesses a text's language from its characters. getLangType relies on isChinese2 for the
 * Chinese check and falls back to Chinese.
 */
package com.alnora.ahjhs.happytour.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Text helpers: distances, durations, rounding and language detection.
 */
public class OtherUtil {

    /** Language codes returned by getLangType. */
    public static final String LANG_ZH = "zh";
    public static final String LANG_EN = "en";

    /**
     * Distance text: under 1000 m as whole metres ("850m"), otherwise kilometres ("1.2km") with
     * the number of decimals given by mode ("1" = one decimal; anything unparsable means one).
     * A negative distance (unknown) gives "".
     */
    public static String FormatDistanceNew(int meters, String mode) {
        if (meters < 0) {
            return "";
        }
        if (meters < 1000) {
            return meters + "m";
        }
        int decimals = 1;
        try {
            // A null mode throws here and is caught, so null behaves like "1".
            decimals = Integer.parseInt(mode.trim());
        } catch (Exception e) {
            decimals = 1;
        }
        if (decimals < 0) {
            decimals = 0;
        }
        // Dividing by 1000 always gives a finite decimal, so divide needs no rounding mode.
        // Example: 1250 m with mode "1" gives 1.25, rounded half up to "1.3km"; mode "0" gives
        // "1km".
        BigDecimal km = new BigDecimal(meters).divide(new BigDecimal(1000))
                .setScale(decimals, RoundingMode.HALF_UP);
        return km.toPlainString() + "km";
    }

    /**
     * Seconds as "mm:ss" (minutes may exceed 59). Negative values count as 0.
     */
    public static String FormatDuration_re(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * value rounded half up to the given number of decimals.
     */
    public static float formatNumberFloat(float value, int decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        if (decimals < 0) {
            decimals = 0;
        }
        // Going through Float.toString rounds the shortest decimal form. 2.675f is stored just
        // below 2.675, but its string is "2.675", so two decimals give 2.68 rather than 2.67.
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP)
                .floatValue();
    }

    /**
     * Whether the text is Chinese: it holds at least one CJK ideograph.
     */
    public static boolean isChinese2(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isChineseChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isChineseChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Supplementary-plane ideographs arrive as surrogate chars, and those match none of these
        // blocks.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * Language of a narration text: LANG_EN for text with Latin letters and no Chinese,
     * otherwise LANG_ZH (also for empty text, the app's main language).
     */
    public static String getLangType(String text) {
        if (text == null || isChinese2(text)) {
            return LANG_ZH;
        }
        // Reached only when no CJK ideograph is present. Text made only of digits, punctuation or
        // accented letters leaves the result as LANG_ZH.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                return LANG_EN;
            }
        }
        return LANG_ZH;
    }
}
