package kd.tmc.am.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import standin.Meta;

/**
 * 界面相关的公共方法
 */
public class ViewUtils {

    /**
     * Whether other records reference the base-data row: every basedata or multi-basedata field (of
     * an entity or of its entries) that refers to the row's table is searched for the row's id.
     *
     * @return the number of the first entity found referencing the row, or "" when none does
     */
    public static String isRefrenced(DynamicObject baseData) {
        String table = Meta.get(baseData.getDataEntityType().getName()).table;
        for (Meta.Entity entity : Meta.all().values()) {
            for (Meta.Field field : entity.fields.values()) {
                Map<String, Meta.Field> fields = field.isEntry() ? field.fields : Map.of(field.name, field);
                for (Meta.Field f : fields.values()) {
                    String path = field.isEntry() ? field.name + "." + f.name : f.name;
                    if ((f.isBasedata() || f.isMulBasedata()) && Meta.exists(f.ref) && table.equals(Meta.get(f.ref).table)
                            && QueryServiceHelper.exists(entity.number, new QFilter[]{new QFilter(path, "=", baseData.getPkValue())})) {
                        return entity.number;
                    }
                }
            }
        }
        return "";
    }
}
