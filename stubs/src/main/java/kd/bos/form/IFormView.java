// Stand-in for the host platform's form view, as far as the code calls it.
package kd.bos.form;

public interface IFormView {
    void showForm(FormShowParameter parameter);
}
