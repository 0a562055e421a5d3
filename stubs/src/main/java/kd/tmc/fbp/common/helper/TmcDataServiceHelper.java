// Replacement for the kd.tmc.fbp framework's data service helper, over the host's services.
package kd.tmc.fbp.common.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName, selectProperties);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return BusinessDataServiceHelper.loadSingle(pk, type);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, selectProperties, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entityName, selectProperties, filters);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy, top);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return BusinessDataServiceHelper.load(pkArray, type);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache(entityName, filters);
    }

    public static boolean exists(Object pk, String entityName) {
        return QueryServiceHelper.exists(entityName, pk);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }

    public static Object[] save(DynamicObject[] dataEntities) {
        return SaveServiceHelper.save(dataEntities);
    }

    public static boolean isFromDatabase(DynamicObject dataEntity) {
        return dataEntity.isFromDatabase();
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return DB.execute(route, sql, params);
    }

    /** New rows of the multi-basedata property of the object, one per value. */
    public static DynamicObjectCollection generateMultiPropValue(DynamicObject dataEntity, String propName, DynamicObject[] values) {
        MulBasedataProp prop = (MulBasedataProp) dataEntity.getDataEntityType().getProperty(propName);
        DynamicObjectCollection rows = new DynamicObjectCollection(prop.getDynamicCollectionItemPropertyType(), dataEntity);
        for (DynamicObject value : values) {
            rows.addNew().set("fbasedataid", value);
        }
        return rows;
    }
}
