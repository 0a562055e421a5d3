// Replacement for the kd.tmc.fbp framework's coding rule helper: the next number of an entity, its
// number prefix (the part after the app) followed by a six-digit sequence of that entity.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Database;

public class CodeRuleHelper {

    public static String generateNumber(String entityNumber, DynamicObject dataEntity, String orgId, String ruleId) {
        String sequence = "seq_" + entityNumber;
        Database.execute("CREATE SEQUENCE IF NOT EXISTS " + sequence, null);
        long next = Database.query("SELECT NEXT VALUE FOR " + sequence, null, rs -> {
            rs.next();
            return rs.getLong(1);
        });
        return entityNumber.substring(entityNumber.indexOf('_') + 1).toUpperCase() + String.format("%06d", next);
    }
}
