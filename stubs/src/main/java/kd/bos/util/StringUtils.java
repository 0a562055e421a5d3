// Stand-in for the host platform's string utilities (kd.bos.util).
package kd.bos.util;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}
