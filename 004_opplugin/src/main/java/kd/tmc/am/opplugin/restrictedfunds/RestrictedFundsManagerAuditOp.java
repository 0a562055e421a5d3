/*
 * Runs on audit of restricted-funds manager bills and, for lift bills, rewrites the outstanding
 * amount on the source manager bill they point to. onPreparePropertys makes sure the type, bill
 * numbers, amounts and dates are loaded. endOperationTransaction then looks up each lift bill's
 * source by bill number, subtracts this lift's amount from its unrestricted amount and saves it.
 * onAddValidators attaches the audit validator to the operation.
 */
package kd.tmc.am.opplugin.restrictedfunds;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.validate.restrictedfunds.RestrictedFundsManagerAuditValidator;

/**
 * @Description:审核受限资金解除单 扣减其来源受限资金管理单的未解除金额 扣减至零时 实际解除日期 = 解除日期
 */
public class RestrictedFundsManagerAuditOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The keys are appended to the framework's field list so endOperationTransaction can read
        // type, source number, this-time amount and lift date from each bill.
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
            // Only type "2" bills touch a source bill; other types pass through unchanged, and a
            // null type simply fails equalsIgnoreCase.
            if ("2".equalsIgnoreCase(businessType)) {
                String srcBillNo = dyObj.getString("srcbillno");
                // The source is matched by its bill number equal to this bill's srcbillno and must
                // itself be of type "1".
                QFilter qFilter = new QFilter("billno", "=", srcBillNo);
                qFilter.and("businesstype", "=", "1");
                String selectField = "id,unrestrictedamt,actualliftdate";
                // Only id, unrestrictedamt and actualliftdate are loaded, so only these are read
                // from or written to resultDt.
                DynamicObject resultDt = BusinessDataServiceHelper.loadSingle("am_restrictedfundsmanager", selectField, qFilter.toArray());
                // When no source bill matches, nothing is changed for this lift bill.
                if (resultDt != null) {
                    BigDecimal oriAmt = resultDt.getBigDecimal("unrestrictedamt");
                    BigDecimal thisSubstractAmt = dyObj.getBigDecimal("thistimeunblockamt");
                    // Example: source unrestricted 1000 minus this time 300 gives 700; a later
                    // lift of 700 gives 0. A null amount on either side throws here.
                    BigDecimal newValue = oriAmt.subtract(thisSubstractAmt);
                    Date liftDate = dyObj.getDate("liftdate");
                    resultDt.set("unrestrictedamt",newValue);
                    // signum() treats 0 and 0.00 alike as zero; a negative result leaves
                    // actualliftdate as it was.
                    if (newValue.signum() == 0){
                        resultDt.set("actualliftdate",liftDate);
                    }
                    // One save is issued per lift bill, each holding just its source bill.
                    SaveServiceHelper.save(new DynamicObject[]{resultDt});
                }
            }
        }


    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RestrictedFundsManagerAuditValidator());
    }
}
