// Stand-in for the host platform's simple (single value) property.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicSimpleProperty extends DynamicProperty {
    private Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType);
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public Object createDefault(DynamicObject owner) {
        return defaultValue;
    }

    @Override
    public Object convert(Object value) {
        Class<?> type = getPropertyType();
        if (value == null || type == null || type == Object.class || type.isInstance(value)) {
            return value;
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        String text = value.toString().trim();
        if (type == String.class) {
            return value.toString();
        }
        if (type == Boolean.class) {
            // a text that is no boolean (a print plug-in's display text) is kept as it is
            return value instanceof Number ? ((Number) value).intValue() != 0 : "1".equals(text) || "true".equalsIgnoreCase(text) ? Boolean.TRUE
                    : text.isEmpty() || "0".equals(text) || "false".equalsIgnoreCase(text) ? Boolean.FALSE : value;
        }
        if (text.isEmpty() || "null".equals(text)) {
            return defaultValue;
        }
        if (type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
        }
        if (type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == Date.class) {
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException("not a date: " + text, e);
            }
        }
        return value;
    }
}
