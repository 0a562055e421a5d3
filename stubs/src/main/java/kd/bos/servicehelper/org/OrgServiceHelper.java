// Stand-in for the host platform's org relation service: an org's org of the other function is
// the org itself or its nearest superior that has that function (bos_org's function flags).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgServiceHelper {

    public static Long getToOrg(String fromViewType, String toViewType, long fromOrgId, long defaultOrgId) {
        List<Long> chain = new ArrayList<>();
        chain.add(fromOrgId);
        chain.addAll(OrgUnitServiceHelper.getSuperiorOrgs(toViewType, fromOrgId));
        for (Long id : chain) {
            DynamicObject org = QueryServiceHelper.queryOne("bos_org", toViewType, new QFilter[]{new QFilter("id", "=", id)});
            if (org != null && org.getBoolean(toViewType)) {
                return id;
            }
        }
        if (defaultOrgId != 0L) {
            return defaultOrgId;
        }
        throw new KDBizException("no " + toViewType + " org for org " + fromOrgId);
    }
}
