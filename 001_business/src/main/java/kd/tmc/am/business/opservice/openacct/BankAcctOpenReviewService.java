/*
 * Marks open-account applications as reviewed. Each bill's status becomes REVIEW and the batch is
 * saved in one call; billstatus is selected so that it is loaded for the write.
 */
package kd.tmc.am.business.opservice.openacct;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * description 银行账户开户申请复核服务：复核后开户申请完成
 */
public class BankAcctOpenReviewService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("billstatus", BillStatusEnum.REVIEW.getValue());
        }
        SaveServiceHelper.save(dataEntities);
    }
}
