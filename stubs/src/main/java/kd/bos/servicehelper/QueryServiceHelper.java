// Stand-in for the host platform's query service: flat rows of the selected paths.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Orm;
import standin.SqlDataSet;

/**
 * Each algoKey argument is ignored in this stub, unlike the platform, which uses it as the key
 * naming the query's DataSet.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Orm.query(entityName, selectFields, filters, null, 0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Orm.query(entityName, selectFields, filters, orderBys, 0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return Orm.query(entityName, selectFields, filters, orderBys, top);
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Orm.query(entityName, selectFields, filters, orderBys, 0);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Orm.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return Orm.exists(entityName, filters);
    }

    public static boolean exists(String entityName, Object pk) {
        return Orm.exists(entityName, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        List<Object> params = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String sql = Orm.selectSql(entityName, selectFields, filters, orderBys, top, params, names);
        return new SqlDataSet(sql, params, names);
    }
}
