/*
 * Runs on unaudit of restricted-funds manager bills and, for lift bills, gives the lifted amount
 * back to the source manager bill. onPreparePropertys loads the type, bill numbers, amounts and
 * dates. endOperationTransaction finds each lift bill's source by bill number, adds this lift's
 * amount to its unrestricted amount and saves it, reversing what the audit step subtracted.
 * onAddValidators attaches the unaudit validator.
 */
package kd.tmc.am.opplugin.restrictedfunds;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.validate.restrictedfunds.RestrictedFundsManagerUnAuditValidator;

/**
 * @Description:反审核受限资金解除单 回加其来源受限资金管理单的未解除金额 金额大于零时清空实际解除日期
 */
public class RestrictedFundsManagerUnAuditOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These keys extend the loaded fields so endOperationTransaction can read type, source
        // number and this-time amount from each bill.
        List<String> keyList = e.getFieldKeys();
        keyList.add("businesstype");
        keyList.add("billno");
        keyList.add("srcbillno");
        keyList.add("thistimeunblockamt");
        keyList.add("unrestrictedamt");
        keyList.add("actualliftdate");
        keyList.add("liftdate");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dyObj : dataEntities) {
            String businessType = dyObj.getString("businesstype");
            // Only type "2" bills adjust a source bill; other types, and a null type, leave
            // everything unchanged.
            if ("2".equalsIgnoreCase(businessType)) {
                String srcBillNo = dyObj.getString("srcbillno");
                QFilter qFilter = new QFilter("billno", "=", srcBillNo);
                // The lookup matches the audit side: bill number equal to srcbillno and business
                // type "1".
                qFilter.and("businesstype", "=", "1");
                String selectField = "id,unrestrictedamt,actualliftdate";
                DynamicObject resultDt = BusinessDataServiceHelper.loadSingle("am_restrictedfundsmanager", selectField, qFilter.toArray());
                // A missing source bill means this lift bill changes nothing.
                if (resultDt != null) {
                    BigDecimal oriAmt = resultDt.getBigDecimal("unrestrictedamt");
                    BigDecimal thisSubstractAmt = dyObj.getBigDecimal("thistimeunblockamt");
                    // Example: a fully lifted source at 0 plus 300 gives 300; a source at 200 plus
                    // 300 gives 500. A null amount on either side throws here.
                    BigDecimal newValue = oriAmt.add(thisSubstractAmt);
                    resultDt.set("unrestrictedamt",newValue);
                    // Any positive remainder clears actualliftdate; a result of zero or below
                    // keeps the stored date.
                    if (newValue.signum() > 0){
                        resultDt.set("actualliftdate",null);
                    }
                    // Each source bill is saved separately, one save per lift bill in the loop.
                    SaveServiceHelper.save(new DynamicObject[]{resultDt});
                }
            }
        }


    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RestrictedFundsManagerUnAuditValidator());
    }
}
