package kd.tmc.am.business.opservice.closeacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * description 关闭单撤销提交
 */
public class BankAcctCloseUnsubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("acctstatus");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Reverses close submit: the accounts go from closing back to normal and are saved in one
        // batch. Internal accounts set to closing at submit are not reset here.
        List<DynamicObject> bankAccts = new ArrayList<>(dataEntities.length);
        for (DynamicObject closeBill : dataEntities) {
            DynamicObject bankAcct = closeBill.getDynamicObject("accountbank");
            bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), bankAcct.getDynamicObjectType());
            //  正常
            bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
            bankAccts.add(bankAcct);
        }
        SaveServiceHelper.save(bankAccts.toArray(new DynamicObject[0]));
    }
}
