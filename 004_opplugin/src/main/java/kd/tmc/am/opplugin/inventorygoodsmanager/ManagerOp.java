/*
 * Widens the fields loaded for the operation to most of the goods record, including status,
 * organisation, keeper, dates, number, name, object and associated types, bill info, enable and
 * status flags, manifest id, description, permission and attachment. No validator or business
 * service is registered here.
 */
package kd.tmc.am.opplugin.inventorygoodsmanager;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class ManagerOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // A key that is added more than once is simply added to the list again; nothing here
        // removes repeats.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("goodstatus");
        fieldKeys.add("adoptionstatus");
        fieldKeys.add("org");
        fieldKeys.add("keeper");
        fieldKeys.add("startdate");
        fieldKeys.add("enddate");
        fieldKeys.add("number");
        fieldKeys.add("goodsname");
        fieldKeys.add("objecttype");
        fieldKeys.add("associatedtype");
        fieldKeys.add("billinfo");
        fieldKeys.add("enable");
        fieldKeys.add("status");
        fieldKeys.add("manifestid");
        fieldKeys.add("description");
        fieldKeys.add("objecttype");

        fieldKeys.add("permission");
        fieldKeys.add("keeper");
        fieldKeys.add("goodstatus");

        fieldKeys.add("attachment");
    }

    /**
     * Only delegates to the base class, so the transaction start adds no logic of its own.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
    }
}
