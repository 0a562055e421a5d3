// Stand-in for the host platform's metadata service: the entity metadata, read from the
// metadata/*.json files of every module on the class path (shape in DESIGN.md, "Data").
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class Meta {

    /** A field of an entity or of an entry: its type, the entity it refers to and, for entries, its own fields. */
    public static final class Field {
        public final String name;
        public final String type;
        public final String ref;
        public final String table;
        public final Map<String, Field> fields;
        /** The value of a new record ("default"), or null. */
        public final String defaultValue;
        /** Of an itemclass (flex basedata) field: the field of the same row that names its entity. */
        public String typeField;
        /** Of a combo field: its items ("items": {value: caption}), or null. */
        public JSONObject items;

        Field(String name, String type, String ref, String table, Map<String, Field> fields, String defaultValue) {
            this.name = name;
            this.type = type;
            this.ref = ref;
            this.table = table;
            this.fields = fields;
            this.defaultValue = defaultValue;
        }

        public boolean isEntry() {
            return "entry".equals(type);
        }

        public boolean isBasedata() {
            return "basedata".equals(type) || "itemclass".equals(type);
        }

        public boolean isMulBasedata() {
            return "mulbasedata".equals(type);
        }
    }

    /** An entity: its number, table, kind (bill, basedata, form, report), app and fields; json keeps the rest. */
    public static final class Entity {
        public final String number;
        public final String table;
        public final String type;
        public final String app;
        public final Map<String, Field> fields;
        public final JSONObject json;

        Entity(String number, String table, String type, String app, Map<String, Field> fields, JSONObject json) {
            this.number = number;
            this.table = table;
            this.type = type;
            this.app = app;
            this.fields = fields;
            this.json = json;
        }
    }

    private static Map<String, Entity> entities;
    private static List<String> scripts;

    private Meta() {
    }

    public static synchronized Map<String, Entity> all() {
        if (entities == null) {
            load();
        }
        return entities;
    }

    public static Entity get(String number) {
        Entity entity = all().get(number);
        if (entity == null) {
            throw new IllegalArgumentException("no metadata for entity " + number);
        }
        return entity;
    }

    public static boolean exists(String number) {
        return all().containsKey(number);
    }

    /** The schema SQL files beside the metadata, in name order. */
    public static synchronized List<String> scripts() {
        all();
        return scripts;
    }

    private static void load() {
        Map<String, String> files = new TreeMap<>();
        try {
            Enumeration<URL> dirs = Meta.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                list(dirs.nextElement(), files);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, JSONObject> raw = new LinkedHashMap<>();
        List<String> sql = new ArrayList<>();
        for (Map.Entry<String, String> file : files.entrySet()) {
            if (file.getKey().endsWith(".sql")) {
                sql.add(file.getValue());
                continue;
            }
            JSONObject json = JSON.parseObject(file.getValue(), Feature.OrderedField);
            if (raw.put(json.getString("number"), json) != null) {
                throw new IllegalStateException("entity " + json.getString("number") + " is described twice");
            }
        }
        Map<String, Entity> result = new LinkedHashMap<>();
        for (String number : raw.keySet()) {
            result.put(number, entity(number, raw));
        }
        entities = Collections.unmodifiableMap(result);
        scripts = sql;
    }

    /** An entity with "base" takes the table and fields of its base entity, then adds its own. */
    private static Entity entity(String number, Map<String, JSONObject> raw) {
        JSONObject json = raw.get(number);
        Map<String, Field> fields = new LinkedHashMap<>();
        String table = json.getString("table");
        String base = json.getString("base");
        if (base != null) {
            Entity baseEntity = entity(base, raw);
            fields.putAll(baseEntity.fields);
            table = table == null ? baseEntity.table : table;
        }
        table = table == null ? "t_" + number : table;
        fields.putAll(fields(table, json.getJSONObject("fields")));
        String app = json.getString("app");
        app = app == null ? number.substring(0, Math.max(0, number.indexOf('_'))) : app;
        return new Entity(number, table, json.getString("type"), app, Collections.unmodifiableMap(fields), json);
    }

    private static Map<String, Field> fields(String table, JSONObject json) {
        Map<String, Field> fields = new LinkedHashMap<>();
        if (json == null) {
            return fields;
        }
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String name = e.getKey();
            if (e.getValue() instanceof String) {
                fields.put(name, new Field(name, (String) e.getValue(), null, null, null, null));
                continue;
            }
            JSONObject f = (JSONObject) e.getValue();
            String type = f.getString("type");
            String own = f.getString("table");
            own = own == null ? table + "_" + name : own;
            Map<String, Field> sub = "entry".equals(type) ? fields(own, f.getJSONObject("fields")) : null;
            boolean hasTable = "entry".equals(type) || "mulbasedata".equals(type);
            Field field = new Field(name, type, f.getString("ref"), hasTable ? own : null, sub, f.getString("default"));
            field.typeField = f.getString("typefield");
            field.items = f.getJSONObject("items");
            fields.put(name, field);
        }
        return fields;
    }

    private static void list(URL dir, Map<String, String> files) throws IOException {
        if ("jar".equals(dir.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) dir.openConnection();
            connection.setUseCaches(false);
            JarFile jar = connection.getJarFile();
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (name.startsWith("metadata/") && (name.endsWith(".json") || name.endsWith(".sql"))) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        add(files, name, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
            return;
        }
        Path path;
        try {
            path = Paths.get(dir.toURI());
        } catch (Exception e) {
            throw new IOException(e);
        }
        try (Stream<Path> stream = Files.list(path)) {
            for (Path p : (Iterable<Path>) stream::iterator) {
                String name = p.getFileName().toString();
                if (name.endsWith(".json") || name.endsWith(".sql")) {
                    add(files, name, Files.readString(p));
                }
            }
        }
    }

    private static void add(Map<String, String> files, String name, String text) {
        String key = name.substring(name.lastIndexOf('/') + 1);
        // two schema files of the same name in two modules are both kept
        while (files.containsKey(key)) {
            key = "+" + key;
        }
        files.put(key, text);
    }
}
