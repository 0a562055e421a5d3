// Stand-in for the host platform's page cache: texts kept by key for one page.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
