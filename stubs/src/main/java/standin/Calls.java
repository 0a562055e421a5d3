// Stand-in host's record of the calls made to services that cannot be had here (other apps, the
// bank interface, base-data control): each call is logged and kept in t_standin_call.
package standin;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.LogFactory;

public final class Calls {

    private Calls() {
    }

    public static void record(String service, String method, Object... args) {
        String text = Arrays.toString(Arrays.stream(args)
                .map(a -> a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a instanceof Object[] ? Arrays.toString((Object[]) a) : a)
                .toArray());
        LogFactory.getLog(service).info(method + " " + text);
        Database.execute("INSERT INTO t_standin_call (service, method, args) VALUES (?, ?, ?)", new Object[]{service, method, text});
    }
}
