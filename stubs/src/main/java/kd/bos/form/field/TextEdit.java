// Stand-in for the host platform's text field editor (a click on it reaches its click listeners).
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
