// Stand-in for the host platform's report filter: one item a filter field of the report form (its
// value as the filter panel holds it) and items the plug-ins add, plus the common filters (QFilters by
// name) that a report opened by another one may be given.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import standin.Forms;

public class FilterInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private Map<String, QFilter> commFilter = new HashMap<>();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /** The item of that name; null when there is none. */
    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value));
    }

    /** The value of an item as a boolean: false when there is no such item or no value. */
    public boolean getBoolean(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        Object value = item == null ? null : item.getValue();
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    /** The items that have a value (a record by its name and id). */
    @Override
    public String toString() {
        List<String> items = new ArrayList<>();
        for (FilterItemInfo item : filterItems) {
            Object v = item.getValue();
            String value = v instanceof Collection ? ((Collection<?>) v).stream().map(o -> Forms.text(o, true)).collect(Collectors.joining(", ", "[", "]")) : Forms.text(v, true);
            if (!value.isEmpty() && !"[]".equals(value) && !"false".equals(value)) {
                items.add(item.getPropName() + "=" + value);
            }
        }
        return "{" + String.join(", ", items) + "}";
    }

    public Map<String, QFilter> getCommFilter() {
        return commFilter;
    }

    public void setCommFilter(Map<String, QFilter> commFilter) {
        this.commFilter = commFilter;
    }
}
