/*
 * Marks every bank account listed in the account entries of each submitted change bill as
 * changing. Each account is reloaded with only its acctstatus field, updated and saved on its own.
 */
package kd.tmc.am.business.opservice.changeapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * kd.tmc.am.business.opservice.changeapply.ChangeApplySubmitService
 * 银行账户变更操作服务类
 */
public class ChangeApplySubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Only these names are returned; the list from super.getSelector() is not used.
        super.getSelector();
        List<String> selector = new ArrayList(30);
        selector.add(String.join(".", "entryentity2", "e_accountbank"));
        selector.add(String.join(".", "applydate"));
        selector.add(String.join(".", "applyuser"));
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
            for (DynamicObject accountEntryEntity : accountEntryEntities) {
                // 获取银行账户
                DynamicObject bankAcct = accountEntryEntity.getDynamicObject("e_accountbank");
                // Reloads the account by key with just acctstatus, so the object that is saved
                // carries only that field.
                bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(),
                        "am_accountbank","acctstatus");
                // 变更中
                bankAcct.set("acctstatus", BankAcctStatusEnum.CHANGING.getValue());
                // One save call per account row, so a bill with many accounts makes as many calls.
                SaveServiceHelper.save(new DynamicObject[]{bankAcct});
            }
        }

    }
}
