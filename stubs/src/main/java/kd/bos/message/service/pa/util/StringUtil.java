// Stand-in for the host platform's string utility of its message service.
package kd.bos.message.service.pa.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
