// Stand-in for the host platform's event before the lookup list of a list's filter field opens.
package kd.bos.form.field.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent {
    private final String fieldName;
    private final List<QFilter> qfilters;

    public BeforeFilterF7SelectEvent(String fieldName, List<QFilter> qfilters) {
        this.fieldName = fieldName;
        this.qfilters = qfilters;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
