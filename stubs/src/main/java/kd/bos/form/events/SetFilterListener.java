// Stand-in for the host platform's listener that adds filters to a list control before its rows are read.
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(SetFilterEvent e);
}
