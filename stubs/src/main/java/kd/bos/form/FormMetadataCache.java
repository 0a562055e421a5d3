// Stand-in for the host platform's form metadata cache: a form's caption is its metadata's
// "caption", or its number when it has none.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import standin.Meta;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        String caption = Meta.get(formId).json.getString("caption");
        return new FormConfig(new LocaleString(caption == null ? formId : caption));
    }
}
