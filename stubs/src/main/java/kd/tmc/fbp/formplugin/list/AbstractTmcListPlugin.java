// Replacement for the kd.tmc.fbp framework's list plug-in base: the listed entity, its selected
// ids, the values chosen in the filter panel (kept in the page cache by field, as a JSON array) and
// the hook that narrows the lookup list of a filter field.
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public abstract class AbstractTmcListPlugin extends AbstractListPlugin {
    /** The platform's query (view) permission item. */
    private static final String QUERY_PERMISSION_ITEM = "47150e89000000ac";

    public String getDataEntityName() {
        return ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
    }

    public String getPermissionItem() {
        return QUERY_PERMISSION_ITEM;
    }

    public List<Long> getSelectedIdList() {
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow row : ((BillList) getControl("billlistap")).getSelectedRows()) {
            ids.add(((Number) row.getPrimaryKeyValue()).longValue());
        }
        return ids;
    }

    public List<Object> getPageFilterColumnCache(String filterField) {
        String values = getPageCache().get(filterField);
        return values == null ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(values));
    }

    /** Extra filters of a filter field's lookup list; null for none. */
    protected List<QFilter> addCustomFilterForFilterCol(String fieldName) {
        return null;
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        List<QFilter> filters = addCustomFilterForFilterCol(args.getFieldName());
        if (filters != null) {
            args.getQfilters().addAll(filters);
        }
    }
}
