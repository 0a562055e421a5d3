// Replacement for the kd.tmc.fbp framework's org helper: the enabled fund orgs the user may use.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TmcOrgDataHelper {

    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entityNum, String permItemId) {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId);
        QFilter filter = new QFilter("enable", "=", "1").and("fisbankroll", "=", Boolean.TRUE);
        if (!perm.hasAllOrgPerm()) {
            filter.and("id", "in", perm.getHasPermOrgs());
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", filter.toArray(), "id")) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }
}
