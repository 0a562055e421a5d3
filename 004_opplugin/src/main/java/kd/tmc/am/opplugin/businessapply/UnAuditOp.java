/*
 * When validators are added for this operation, attaches a BusinessApplyUnAuditValidator. Each
 * business application is then checked against, and may have deleted, its am_holdgoodsinfos rows
 * during validation.
 */
package kd.tmc.am.opplugin.businessapply;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.tmc.am.business.validate.businessapply.BusinessApplyUnAuditValidator;

/**
 *反审核
 */
public class UnAuditOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys();
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new BusinessApplyUnAuditValidator());
	}

}
