// Stand-in for the host platform's plug-in registration of a form: its class name and kind (1: a
// Java class).
package kd.bos.entity.plugin;

public class Plugin {
    private String className;
    private int type;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
