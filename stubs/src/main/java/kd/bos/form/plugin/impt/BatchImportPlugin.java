// Stand-in for the host platform's import plug-in base; the runtime (standin.Imports) hands it the
// rows before they are saved.
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.entity.plugin.ImportLogger;

public abstract class BatchImportPlugin {
    protected ImportContext ctx;

    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /** Lets the runtime call the protected hook. */
    public final void runBeforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        beforeSave(billdatas, logger);
    }
}
