// Stand-in for the host platform's user field editor: a basedata editor over bos_user.
package kd.bos.form.field;

public class UserEdit extends BasedataEdit {
}
