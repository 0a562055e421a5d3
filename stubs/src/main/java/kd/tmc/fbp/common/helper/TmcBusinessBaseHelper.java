// Replacement for the kd.tmc.fbp framework's business base-data helper: an org's base currency, the
// standard currency of its cash management initialisation (cas_cashmgtinit).
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcBusinessBaseHelper {

    /** The org's base currency; null when the org has none. */
    public static DynamicObject getBaseCurrency(long orgId) {
        DynamicObject init = BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit", new QFilter[]{new QFilter("org", "=", orgId)});
        return init == null ? null : init.getDynamicObject("standardcurrency");
    }
}
