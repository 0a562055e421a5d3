// Stand-in for the host platform's system parameter service: an app's parameter values per org,
// read from the seeded bos_appparameter table; null when the org has no value.
package kd.bos.servicehelper.parameter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamServiceHelper {

    public static Object getAppParameter(String appId, Long orgId, String name) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_appparameter", "value", new QFilter[]{
                new QFilter("app", "=", appId), new QFilter("org", "=", orgId), new QFilter("name", "=", name)});
        return row == null ? null : row.get("value");
    }

    /** The parameters of many orgs at once; no job here reaches it. */
    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam appParam, List<Long> orgIds) {
        throw new UnsupportedOperationException("batch app parameters");
    }
}
