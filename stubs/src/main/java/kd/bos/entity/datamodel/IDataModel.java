// Stand-in for the host platform's data model of a form: the record the form edits. A value set
// through it fires the form plug-ins' propertyChanged (standin.FormModel).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObject getDataEntity();

    /** The type of the record the form edits. */
    default MainEntityType getDataEntityType() {
        return (MainEntityType) getDataEntity().getDataEntityType();
    }

    DynamicObject getEntryRowEntity(String entryName, int row);

    int createNewEntryRow(String entryName);

    void deleteEntryData(String entryName);

    /** Values set between beginInit and endInit fire no events. */
    void beginInit();

    void endInit();
}
