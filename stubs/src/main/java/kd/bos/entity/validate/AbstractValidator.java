// Stand-in for the host platform's operation validator: validate() checks dataEntities and adds
// errors (the record is left out of the operation) or warnings.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private String operateKey;
    private String entityKey;
    private final List<OperateErrorInfo> messages = new ArrayList<>();

    public abstract void validate();

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public List<OperateErrorInfo> getMessages() {
        return messages;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(new OperateErrorInfo(dataEntity.getBillPkId(), "Error", message, dataEntity.getDataEntityIndex()));
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(new OperateErrorInfo(dataEntity.getBillPkId(), "Warning", message, dataEntity.getDataEntityIndex()));
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }
}
