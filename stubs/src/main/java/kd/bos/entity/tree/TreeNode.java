// Stand-in for the host platform's node of a tree (an org view's structure), by its id.
package kd.bos.entity.tree;

public class TreeNode {
    private final String id;

    public TreeNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
