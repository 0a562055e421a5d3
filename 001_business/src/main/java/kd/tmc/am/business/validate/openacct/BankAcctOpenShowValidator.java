/*
 * Guards the action that shows the bank account of an opening application. It adds the fields it
 * reads to the parent's selector, then flags every selected row when more than one row is
 * selected, or flags a single row whose bill status is not the review value.
 */
package kd.tmc.am.business.validate.openacct;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * @description: 开户申请查看银行账户校验器
 */
public class BankAcctOpenShowValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Starts from the parent's field list so its base fields stay loaded, and adds billstatus,
        // which validate reads.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("bankaccountnumber");
        return selector;
    }

    /**
     * Exactly one application is shown, and only once it is complete (reviewed).
     */
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            // With two or more rows selected, each row gets the multiple-data error and its status
            // is never checked; with exactly one row, only the status is checked.
            if (dataEntities.length > 1) {
                addErrorMessage(data, amBizResource.getOpenacctShowacctMultdata());
            } else if (!BillStatusEnum.REVIEW.getValue().equals(data.getDataEntity().getString("billstatus"))) {
                addErrorMessage(data, amBizResource.getOpenacctShowacctStatuserror());
            }
        }
    }
}
