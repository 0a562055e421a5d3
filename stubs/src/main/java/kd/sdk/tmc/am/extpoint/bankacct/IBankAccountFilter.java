// Stand-in for the host platform's SDK extension point of the bank account list's filters.
package kd.sdk.tmc.am.extpoint.bankacct;

import kd.bos.form.IFormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;

public interface IBankAccountFilter {
    void addIFilterColumn(FilterContainerInitArgs args, IFormView view);

    void setIFilters(SetFilterEvent e, IFormView view);
}
