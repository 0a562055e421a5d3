// Stand-in for the host platform's base-data control cache; the stand-in keeps no cache, so
// clearing it does nothing.
package kd.bos.basedata.cache;

public class BaseDataCtrlCache {

    public static void clearBaseDataUseRange(String entityNumber, Long orgId) {
    }
}
