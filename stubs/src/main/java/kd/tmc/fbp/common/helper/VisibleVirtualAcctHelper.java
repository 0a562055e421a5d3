// Replacement for the kd.tmc.fbp framework's virtual account helper; no job here reaches it.
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class VisibleVirtualAcctHelper {

    /**
     * Every call throws in this stub, unlike the framework's helper, which returns a filter.
     */
    public static QFilter notVirtualAcctQf() {
        throw new UnsupportedOperationException("virtual accounts");
    }
}
