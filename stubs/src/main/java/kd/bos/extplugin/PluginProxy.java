// Stand-in for the host platform's extension plug-in proxy: the plug-ins registered for an extension
// point are the classes listed in the class-path resources META-INF/services/<extension point name>.
package kd.bos.extplugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {
    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        List<T> plugins = new ArrayList<>();
        try {
            for (URL url : Collections.list(PluginProxy.class.getClassLoader().getResources("META-INF/services/" + extPointName))) {
                try (InputStream in = url.openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                        if (!line.isBlank() && !line.trim().startsWith("#")) {
                            plugins.add(type.cast(Class.forName(line.trim()).getDeclaredConstructor().newInstance()));
                        }
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the plug-ins of " + extPointName, e);
        }
        return new PluginProxy<>(plugins);
    }

    /** Calls each registered plug-in and returns what each answers. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
