/*
 * Splits one strategy list between two bill forms. Opened for am_strategy, it shows only
 * strategies with isinnerstrategy false; for any other bill form, it shows only those with it
 * true.
 */
package kd.tmc.am.formplugin.strategy;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

public class BankAcctStrategyList extends AbstractTmcDataBaseList {

	@Override
	public void setFilter(SetFilterEvent e) {
		String formId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
		e.getQFilters().add(new QFilter("isinnerstrategy","=",!"am_strategy".equals(formId)));
	}
}
