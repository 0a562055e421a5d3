// Stand-in for the host platform's entity property interface.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The field's caption. */
    kd.bos.dataentity.entity.LocaleString getDisplayName();

    int getOrdinal();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);
}
