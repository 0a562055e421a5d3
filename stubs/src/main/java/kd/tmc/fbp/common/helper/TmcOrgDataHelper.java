// Replacement for the kd.tmc.fbp framework's org helper: the enabled fund orgs and legal-person orgs the
// user may use, the check of a function permission on an org, the current org and the accounting org of
// a fund org.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TmcOrgDataHelper {

    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entityNum, String permItemId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : getAuthorizedBankOrg(userId, appId, entityNum, permItemId, false)) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }

    /** The enabled legal-person orgs (an org pattern whose type is not 3, no legal person) the user may use. */
    public static List<Long> getAuthorizedAccountLegalOrgId(Long userId, String appId, String entityNum, String permItemId) {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId);
        QFilter filter = new QFilter("enable", "=", "1").and("orgpattern.patterntype", "!=", "3").and("orgpattern", "!=", 0L);
        if (!perm.hasAllOrgPerm()) {
            filter.and("id", "in", perm.getHasPermOrgs());
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id", filter.toArray(), "id")) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }

    /** The fund orgs the user may use (id, number, name), by id; disabled ones too when asked. */
    public static DynamicObjectCollection getAuthorizedBankOrg(Long userId, String appId, String entityNum, String permItemId, boolean isIncludeDisable) {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId);
        QFilter filter = new QFilter("fisbankroll", "=", Boolean.TRUE);
        if (!isIncludeDisable) {
            filter.and("enable", "=", "1");
        }
        if (!perm.hasAllOrgPerm()) {
            filter.and("id", "in", perm.getHasPermOrgs());
        }
        DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "id, number, name", filter.toArray(), "id");
        return new DynamicObjectCollection(EntityMetadataCache.getDataEntityType("bos_org"), null, Arrays.asList(orgs));
    }

    /** Throws when the user has not the function permission on the org. */
    public static void checkFunctionPermission(String appId, long userId, long orgId, String entityNum, String permItemId) {
        if (PermissionServiceHelper.checkFunctionPermission(appId, userId, orgId, entityNum, permItemId) != 1) {
            throw new KDBizException("no permission " + permItemId + " of " + entityNum + " on org " + orgId);
        }
    }

    public static long getCurrentOrgId() {
        return RequestContext.get().getOrgId();
    }

    /** The accounting org of a fund org: the org itself or its nearest superior that keeps accounts; null when none does. */
    public static DynamicObject getAccountOrgByFundsOrg(DynamicObject fundsOrg) {
        try {
            return BusinessDataServiceHelper.loadSingle(OrgServiceHelper.getToOrg("fisbankroll", "fisaccounting", fundsOrg.getLong("id"), 0L), "bos_org");
        } catch (KDBizException e) {
            return null;
        }
    }
}
