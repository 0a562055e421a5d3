// Stand-in for the host platform's multi-language text field property: holds an OrmLocaleValue
// (a text set is its zh_CN value); the database keeps the zh_CN text.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp(String name) {
        super(name, OrmLocaleValue.class, null);
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof OrmLocaleValue) {
            return value;
        }
        OrmLocaleValue text = new OrmLocaleValue();
        if (value instanceof java.util.Map) {
            ((java.util.Map<?, ?>) value).forEach((k, v) -> text.put(String.valueOf(k), String.valueOf(v)));
        } else {
            text.setLocaleValue(value.toString());
        }
        return text;
    }
}
