// Replacement for the kd.tmc.fbp framework's business base-data helper: an org's base currency and
// exchange-rate table, from its cash management setup (cas_cashmgtinit).
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcBusinessBaseHelper {

    /** The org's base currency; null when the org has none. */
    public static DynamicObject getBaseCurrency(long orgId) {
        DynamicObject init = setup(orgId);
        return init == null ? null : init.getDynamicObject("standardcurrency");
    }

    /** The id of the org's exchange-rate table; null when the org has none. */
    public static Long getExchageTableId(long orgId) {
        DynamicObject init = setup(orgId);
        DynamicObject table = init == null ? null : init.getDynamicObject("exratetable");
        return table == null ? null : (Long) table.getPkValue();
    }

    private static DynamicObject setup(long orgId) {
        return BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit", new QFilter[]{new QFilter("org", "=", orgId)});
    }
}
