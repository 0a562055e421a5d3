// Stand-in for the host platform's open style of a form to show.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    private String targetKey;
    private String inlineStyleCss;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public String getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(String inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
