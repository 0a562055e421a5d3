// Replacement for the kd.tmc.fbp framework's operation helper: runs the operation and throws its
// errors as a business exception when it fails.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import standin.Operations;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return check(Operations.execute(operationKey, entityNumber, dataEntities, option));
    }

    public static OperationResult execOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
        return check(Operations.execute(operationKey, entityNumber, pkIds, option));
    }

    private static OperationResult check(OperationResult result) {
        if (!result.isSuccess()) {
            throw new KDBizException(Operations.errorText(result));
        }
        return result;
    }
}
