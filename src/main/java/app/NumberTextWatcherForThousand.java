package app;

/**
 * Groups the digits of a number by thousands with ASCII commas ("1250000" -> "1,250,000"),
 * whatever the device's locale.
 */
public class NumberTextWatcherForThousand {
    public static String splitDigits(long number) {
        return getDecimalFormattedString(Long.toString(number));
    }

    /** The part before an optional "." is grouped; the decimal part is kept as it is. */
    public static String getDecimalFormattedString(String value) {
        int dot = value.indexOf('.');
        String whole = dot < 0 ? value : value.substring(0, dot);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0 && Character.isDigit(whole.charAt(i - 1))) sb.append(',');
            sb.append(whole.charAt(i));
        }
        return dot < 0 ? sb.toString() : sb + value.substring(dot);
    }
}
