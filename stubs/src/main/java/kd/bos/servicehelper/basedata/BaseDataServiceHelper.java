// Stand-in for the host platform's base-data control service, which cannot be had here: a change
// of managing org is recorded (standin.Calls); an entity's control view comes from the seeded
// control strategies (bd_bdctrlstrtgy).
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Calls;

public class BaseDataServiceHelper {

    public static void managePermChange(String entityNumber, List<Long> dataIds, Long orgId) {
        Calls.record("BaseDataServiceHelper", "managePermChange", entityNumber, dataIds, orgId);
    }

    /** The org view (bos_org_viewschema) that controls the entity's base data; null when none is set. */
    public static DynamicObject getCtrlview(String entityNumber) {
        DynamicObject strategy = BusinessDataServiceHelper.loadSingle("bd_bdctrlstrtgy", "ctrlview", new QFilter[]{new QFilter("bdentity", "=", entityNumber)});
        return strategy == null ? null : strategy.getDynamicObject("ctrlview");
    }
}
