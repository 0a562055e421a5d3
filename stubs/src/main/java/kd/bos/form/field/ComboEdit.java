// Stand-in for the host platform's combo field editor: the items set at run time (null: the field's own).
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems;

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
