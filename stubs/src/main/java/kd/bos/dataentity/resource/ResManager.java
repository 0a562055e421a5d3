// Stand-in for the host platform's resource manager: one language, so the default text is the
// text, formatted with the arguments when there are any.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
