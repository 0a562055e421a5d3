/*
 * Marks every strategy newly created on this form as an inner strategy by setting isinnerstrategy
 * to true.
 */
package kd.tmc.am.formplugin.strategy;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;

public class InnerBankAcctStrategyEdit extends AbstractBasePlugIn {
	@Override
	public void afterCreateNewData(EventObject e) {
		this.getModel().setValue("isinnerstrategy", true);
	}

}
