// Stand-in for the host platform's base-data cache manager; the stand-in keeps no cache, so
// clearing it does nothing.
package kd.bos.basedata.cache;

public class BaseDataCtrlCacheMrg {

    public static String getType4BaseDataFilter() {
        return "basedatafilter";
    }

    public static void clearCache(String type, String key) {
    }
}
