// Stand-in for the host platform's data model of a form: the record the form edits. A value set
// through it fires the form plug-ins' propertyChanged (standin.FormModel).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObject getDataEntity();

    /** The record; the stand-in's record always holds its entries. */
    DynamicObject getDataEntity(boolean includeEntry);

    /** The property of a head or entry field; null when the form has none. */
    IDataEntityProperty getProperty(String name);

    /** The row of the entry the user works on. */
    int getEntryCurrentRowIndex(String entryName);

    DynamicObject getEntryRowEntity(String entryName, int row);

    DynamicObjectCollection getEntryEntity(String entryName);

    MainEntityType getDataEntityType();

    void setDataChanged(boolean dataChanged);

    int createNewEntryRow(String entryName);

    void deleteEntryData(String entryName);

    /** Values set between beginInit and endInit fire no events. */
    void beginInit();

    void endInit();
}
