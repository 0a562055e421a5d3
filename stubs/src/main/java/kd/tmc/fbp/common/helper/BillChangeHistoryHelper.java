// Replacement for the kd.tmc.fbp framework's helper of bill copies and revisions.
package kd.tmc.fbp.common.helper;

import kd.bos.form.IFormView;
import standin.FormView;

public class BillChangeHistoryHelper {

    /** Whether the form's entries come from the bill it was copied or revised from, so they must not be
     *  loaded again: a new bill made by the copy operation (the stand-in has no revisions). */
    public static boolean loadEntrysInfo(IFormView view) {
        return view instanceof FormView && ((FormView) view).isCopy();
    }
}
