/*
 * Guards deletion of restricted-funds type records by loading their number, name, enable flag and
 * restricted-funds type, then adding the delete validator; no data is changed here.
 */
package kd.tmc.am.opplugin.restrictedfunds;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.tmc.am.business.validate.restrictedfunds.RestrictedFundsTypeDeleteValidator;

/**
 * @Description:受限资金类型删除操作插件
 */
public class RestrictedFundsTypeDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The listed keys are appended so these properties are present on the records the
        // validator checks.
        List<String> keyList = e.getFieldKeys();
        keyList.add("number");
        keyList.add("name");
        keyList.add("enable");
        keyList.add("restrictedfundstype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RestrictedFundsTypeDeleteValidator());
    }
}
