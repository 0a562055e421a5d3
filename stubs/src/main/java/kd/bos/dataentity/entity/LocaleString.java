// Stand-in for the host platform's multi-language text: texts by locale; the stand-in runs in zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;
    public static final String CURRENT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        return get(CURRENT);
    }

    public void setLocaleValue(String value) {
        put(CURRENT, value);
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue() == null ? "" : getLocaleValue();
    }
}
