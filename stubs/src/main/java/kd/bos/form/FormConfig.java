// Stand-in for the host platform's form configuration: the form's caption, its plug-ins, its list
// options and the way it is shown.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private final LocaleString caption;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Object> listUserOption = new HashMap<>();
    private ShowType showType;

    public FormConfig(LocaleString caption) {
        this.caption = caption;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public Map<String, Object> getListUserOption() {
        return listUserOption;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
