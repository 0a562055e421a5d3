/*
 * Wraps a ListShowParameter and changes it in place to set up a simple list view. The constructor
 * sets the form ID to bos_list when none is set. Filters are replaced, not appended, and org
 * isolation is switched off when setFilters is used. Script plugins go into the form config's
 * plugin list, which getOrCreateFormConfig loads from FormMetadataCache on first use and attaches
 * to the parameter. Class-name plugins go through addCustPlugin instead. The merge-row user option
 * and the open style copied from a parent view complete the setup.
 */
package kd.tmc.am.report.bankacct.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * ClassName: LspWapper <br/>
 * 功能：ListShowParameter 的包装类<br/>
 * 用途：快速构建一个简单查询界面<br/>
 */
public class LspWapper {
    /**
     * The wrapped parameter; every setter here writes straight to it, so the caller's object
     * carries all changes.
     */
    private ListShowParameter lsp;

    public LspWapper(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Throws ClassCastException if the event's show parameter is not a ListShowParameter.
        this((ListShowParameter) beforeF7SelectEvent.getFormShowParameter());
    }

    public LspWapper(ListShowParameter fsp) {
        lsp = fsp;
        //默认使用bos_list作为表单ID
        if (lsp.getFormId() == null) {
            lsp.setFormId("bos_list");
        }
    }

    /**
     * Only this entry point turns org isolation off; calling coverFilters directly leaves the
     * isolation setting as it was.
     */
    public void setFilters(QFilter... filters) {
        //不进行组织隔离
        lsp.setIsolationOrg(false);
        coverFilters(filters);
    }

    public void coverFilters(QFilter... filters) {
        coverFilters(Arrays.asList(filters));
    }

    public void coverFilters(List<QFilter> filters) {
        // Replaces the whole QFilter list; filters set earlier on the parameter are dropped.
        lsp.getListFilterParameter().setQFilters(filters);
    }

    /**
     * 清除原有的插件(不用动态表单注册)
     */
    public void clearPlugins() {
        final List<Plugin> plugins =
                getOrCreateFormConfig().getPlugins();
        // Empties the plugin list of the attached form config; call it before registerScript to
        // make the script the only plugin there.
        plugins.clear();
    }

    /**
     * 注册Plugin具体路径(java代码形式)
     */
    public void registerScript(String script) {
        final List<Plugin> plugins =
                getOrCreateFormConfig().getPlugins();
        Plugin p = new Plugin();
        p.setClassName(script);
        p.setType(1);
        plugins.add(p);
    }

    /**
     * 注册插件
     */
    public void registerPlugin(Class<? extends AbstractListPlugin> plugin) {
        // Adds to the parameter's custom plugin list, not to the form config's plugin list that
        // registerScript and clearPlugins edit.
        lsp.addCustPlugin(plugin.getName());
    }

    /**
     * 注册插件
     */
    public void registerPlugin(String classFullName) {
        lsp.addCustPlugin(classFullName);
    }

    /**
     * The config is looked up by form ID, so it depends on the form ID set in the constructor.
     * Once attached, later calls reuse the same config, and its plugin list, instead of reloading
     * it.
     */
    private FormConfig getOrCreateFormConfig() {
        FormConfig formConfig = lsp.getFormConfig();
        if (formConfig == null) {
            formConfig = FormMetadataCache.getFormConfig(lsp.getFormId());
            lsp.setFormConfig(formConfig);
        }
        return formConfig;
    }

    /**
     * The bill form ID acts as the entity key when the current user's list options are read.
     */
    private String getEntityKey() {
        return lsp.getBillFormId();
    }

    public void setMergeRow(boolean mergeRow) {
        // The current user ID is parsed as a long, so a non-numeric ID throws here. Options are
        // read for that user and entity and seeded with the form config's list user option; only
        // mergeRow is overridden before the result is set on the parameter.
        final Map<String, Object> listUserOptions = ParameterHelper.getListOptions(
                Long.parseLong(
                        RequestContext.get()
                                .getUserId()),
                this.getEntityKey(),
                getOrCreateFormConfig().getListUserOption(),
                null);
        ListUserOption listUserOption = new ListUserOption(listUserOptions);
        listUserOption.setMergeRow(mergeRow);
        lsp.setListUserOption(listUserOption);
    }

    public void setStyleWithParentView(IFormView parentView) {
        // Show type comes from the parent's form config, while target key and app ID come from the
        // parent's show parameter.
        ShowType showType = parentView.getFormShowParameter()
                .getFormConfig()
                .getShowType();
        lsp.getOpenStyle().setTargetKey(parentView.getFormShowParameter().getOpenStyle().getTargetKey());
        lsp.getOpenStyle().setShowType(showType);
        lsp.setAppId(parentView.getFormShowParameter().getAppId());
        lsp.setHasRight(true);
    }
}
