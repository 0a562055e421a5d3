// Stand-in for the host platform's event when a list's filter panel is set up.
package kd.bos.form.events;

public class FilterContainerInitArgs {
}
