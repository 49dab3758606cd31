package app;

public class FarsiHelper {
    /** ASCII digits to Persian ones (U+06F0..U+06F9); everything else, commas too, stays. */
    public static String toPersianNumber(String text) {
        if (text == null) return "";
        char[] ch = text.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] >= '0' && ch[i] <= '9') ch[i] = (char) ('\u06F0' + ch[i] - '0');
        }
        return new String(ch);
    }
}
