// Stand-in for the host platform's flex basedata (item class) field editor.
package kd.bos.form.field;

public class ItemClassEdit extends BasedataEdit {
}
