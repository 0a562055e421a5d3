// Stand-in for the host platform's form view: what a form, bill or list plug-in asks of the page it
// is attached to (standin.FormView records what it shows).
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    void showForm(FormShowParameter parameter);

    FormShowParameter getFormShowParameter();

    String getPageId();

    IDataModel getModel();

    IPageCache getPageCache();

    <T> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer duration);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void updateView(String key);

    void updateView(String key, int row);

    /** Shows the form's data again: a bill's read again, a list's rows, a report as it is. */
    void refresh();

    void invokeOperation(String operateKey);

    void invokeOperation(String operateKey, OperateOption option);

    void returnDataToParent(Object data);

    void close();
}
