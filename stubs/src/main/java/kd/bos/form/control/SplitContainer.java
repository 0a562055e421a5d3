// Stand-in for the host platform's split container: which of its panels are hidden.
package kd.bos.form.control;

import java.util.LinkedHashSet;
import java.util.Set;

public class SplitContainer extends Control {
    private final Set<SplitDirection> hiddenPanels = new LinkedHashSet<>();

    public void hidePanel(SplitDirection direction, boolean hide) {
        if (hide) {
            hiddenPanels.add(direction);
        } else {
            hiddenPanels.remove(direction);
        }
    }

    public Set<SplitDirection> getHiddenPanels() {
        return hiddenPanels;
    }
}
