// Stand-in for the host platform's common filter column of a list's filter panel: the field it filters.
package kd.bos.filter;

public class CommonFilterColumn {
    private final String fieldName;

    public CommonFilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
