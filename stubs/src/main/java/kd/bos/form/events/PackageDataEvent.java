// Stand-in for the host platform's event for one cell of a list row as it is shown: the source is
// the column, and its shown value may be replaced.
package kd.bos.form.events;

import java.util.EventObject;

public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private Object formatValue;

    public PackageDataEvent(Object source, Object formatValue) {
        super(source);
        this.formatValue = formatValue;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
