/*
 * Prepares the save of a restricted-funds manager bill by loading ten fields and attaching the
 * save validator; this class changes no data itself.
 */
package kd.tmc.am.opplugin.restrictedfunds;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.tmc.am.business.validate.restrictedfunds.RestrictedFundsManagerSaveValidator;

/**
 * 受限资金管理单保存操作插件
 */
public class RestrictedFundsManagerSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Appending these keys to the framework's field list makes the properties available on the
        // bills the validator receives, including source bill number and unrestricted amount.
        List<String> keyList = e.getFieldKeys();
        keyList.add("businesstype");
        keyList.add("billstatus");
        keyList.add("restrictedamt");
        keyList.add("restrictedfundstype");
        keyList.add("org");
        keyList.add("businessdate");
        keyList.add("bankacct");
        keyList.add("unrestrictedamt");
        keyList.add("currency");
        keyList.add("srcbillno");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RestrictedFundsManagerSaveValidator());
    }
}
