// Replacement for the kd.tmc.fbp framework's business service base: process runs in the operation's
// transaction before the host writes the records, afterProcess after it.
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService implements ITmcBizOppService {
    protected OperationResult operationResult;
    private OperateOption option;

    @Override
    public List<String> getSelector() {
        return new ArrayList<>();
    }

    @Override
    public abstract void process(DynamicObject[] dataEntities) throws KDException;

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void initialize(OperateOption option, OperationResult operationResult) {
        this.option = option;
        this.operationResult = operationResult;
    }

    protected Map<String, String> getOperationVariable() {
        return option == null ? new HashMap<>() : option.getVariables();
    }
}
