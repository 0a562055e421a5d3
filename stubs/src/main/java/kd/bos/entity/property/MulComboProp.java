// Stand-in for the host platform's multi-select combo field property.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
    public MulComboProp(String name) {
        super(name);
    }
}
