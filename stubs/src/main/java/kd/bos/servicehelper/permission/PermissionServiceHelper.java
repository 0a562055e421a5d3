// Stand-in for the host platform's permission service, which cannot be had: the current user may
// use every org of the org table (bos_org), and nothing else.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", null)) {
            orgs.add(org.getLong("id"));
        }
        return new HasPermOrgResult(true, orgs);
    }

    /** 1 when the org exists, else 0. */
    public static int checkPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        return checkFunctionPermission(appId, userId, orgId, entityNum, permItemId);
    }

    /** 1 when the org exists, else 0 (the org dimension is the only one). */
    public static int checkPermission(long userId, String dimType, long orgId, String appId, String entityNum, String permItemId) {
        return checkFunctionPermission(appId, userId, orgId, entityNum, permItemId);
    }

    /** 1 when the org exists, else 0. */
    public static int checkFunctionPermission(String appId, long userId, long orgId, String entityNum, String permItemId) {
        return QueryServiceHelper.exists("bos_org", new QFilter[]{new QFilter("id", "=", orgId)}) ? 1 : 0;
    }
}
