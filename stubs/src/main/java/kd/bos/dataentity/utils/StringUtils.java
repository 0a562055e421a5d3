// Stand-in for the host platform's string utilities.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /** Null, or a value whose text is blank. */
    public static boolean isBlank(Object o) {
        return o == null || o.toString().isBlank();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The characters from start to end (clamped to the text); null stays null. */
    public static String substring(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        int to = Math.min(end, s.length());
        int from = Math.min(start, to);
        return s.substring(from, to);
    }

    public static String join(Object[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(i == 0 ? "" : separator).append(array[i]);
        }
        return sb.toString();
    }
}
