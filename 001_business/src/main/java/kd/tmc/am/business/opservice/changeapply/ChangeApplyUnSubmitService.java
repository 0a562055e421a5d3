/*
 * Reverses the submit of a change bill: each account in the bill's account entries is reloaded
 * with only acctstatus, set back to NORMAL and saved. It mirrors the submit service, which sets
 * the same accounts to changing.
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
 * kd.tmc.am.business.opservice.changeapply.ChangeApplyUnSubmitService
 * 银行账户变更操作服务类
 */
public class ChangeApplyUnSubmitService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        // Only these names are returned. The header accountbank field is requested, but process
        // reads the accounts from entryentity2 alone.
        super.getSelector();
        List<String> selector = new ArrayList(30);
        selector.add(String.join(".", "accountbank"));
        selector.add(String.join(".", "applydate"));
        selector.add(String.join(".", "applyuser"));
        selector.add(String.join(".", "entryentity2","e_accountbank"));
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
            for (DynamicObject accountEntryEntity : accountEntryEntities) {
                // 获取银行账户
                DynamicObject bankAcct = accountEntryEntity.getDynamicObject("e_accountbank");
                // Loading only acctstatus keeps the saved object limited to the one field being
                // reset.
                bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(),
                        "am_accountbank","acctstatus");
                // 正常
                bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
                // Each account is saved separately, one call per row.
                SaveServiceHelper.save(new DynamicObject[]{bankAcct});
            }
        }
    }
}
