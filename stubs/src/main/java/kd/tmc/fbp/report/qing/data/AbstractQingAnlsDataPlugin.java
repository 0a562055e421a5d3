// Replacement for the kd.tmc.fbp framework's analysis (qing) data plug-in base: a subclass gives the
// columns, the data for the analysis's parameters and the display of a cell; the host's analysis
// data source (standin.Qing) calls them through the public members.
package kd.tmc.fbp.report.qing.data;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractQingAnlsDataPlugin extends AbstractFormPlugin {

    /** Each column: key, caption, QingFieldType number, hidden. */
    protected abstract List<Object[]> getColumnItems();

    protected abstract DataSet getDataSet(Map<String, Object> paramMap);

    protected Object translateCellDisplay(String field, Object value, Row row) {
        return value;
    }

    /** The entity of the analysis: the form the plug-in runs in. */
    protected String getEntityName() {
        return getModel().getDataEntityType().getName();
    }

    public List<Object[]> columns() {
        return getColumnItems();
    }

    public DataSet data(Map<String, Object> paramMap) {
        return getDataSet(paramMap);
    }

    public Object display(String field, Object value, Row row) {
        return translateCellDisplay(field, value, row);
    }

    public String entityName() {
        return getEntityName();
    }
}
