// Stand-in for the host platform's app parameter key (the app whose parameters are read).
package kd.bos.entity.param;

public class AppParam {
    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
