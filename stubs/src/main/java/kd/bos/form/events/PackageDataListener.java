// Stand-in for the host platform's listener of list cells as they are shown.
package kd.bos.form.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent evt);
}
