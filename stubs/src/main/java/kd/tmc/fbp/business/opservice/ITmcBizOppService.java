// Replacement for the kd.tmc.fbp framework's business service of an operation.
package kd.tmc.fbp.business.opservice;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;

public interface ITmcBizOppService {

    List<String> getSelector();

    void process(DynamicObject[] dataEntities) throws KDException;

    void afterProcess(DynamicObject[] dataEntities) throws KDException;

    /** Hands the service the running operation's option and result. */
    void initialize(OperateOption option, OperationResult operationResult);
}
