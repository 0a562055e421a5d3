// Stand-in for the host platform's front end: reads commands from a script or standard input, one a
// line, runs each the way the host would and prints its result (commands in README.md).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.executor.AbstractTask;

public final class Shell {

    /** One shell command: its argument text and where to print. */
    @FunctionalInterface
    public interface Command {
        void run(String args, PrintStream out) throws Exception;
    }

    public static final Map<String, Command> COMMANDS = new LinkedHashMap<>();

    static {
        COMMANDS.put("sql", Shell::sql);
        COMMANDS.put("user", Shell::user);
        COMMANDS.put("op", Shell::op);
        COMMANDS.put("import", Shell::importData);
        COMMANDS.put("call", EntryPoints::call);
        COMMANDS.put("transfer", EntryPoints::transfer);
        COMMANDS.put("task", Shell::task);
        COMMANDS.put("form", Forms::form);
        COMMANDS.put("list", Forms::list);
        COMMANDS.put("select", Forms::select);
        COMMANDS.put("set", Forms::set);
        COMMANDS.put("click", Forms::click);
        COMMANDS.put("f7", Forms::f7);
        COMMANDS.put("link", Forms::link);
        COMMANDS.put("answer", Forms::answer);
        COMMANDS.put("return", Forms::returnData);
        COMMANDS.put("show", Forms::show);
        COMMANDS.put("close", Forms::close);
        COMMANDS.put("print", Forms::print);
        COMMANDS.put("report", ReportView::report);
        COMMANDS.put("qing", Qing::qing);
    }

    private Shell() {
    }

    public static void main(String[] args) throws IOException {
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            run(in, System.out);
        }
    }

    /** Runs every command of the input; a failing command prints its error and the next one runs. */
    public static void run(BufferedReader in, PrintStream out) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            Command command = COMMANDS.get(parts[0]);
            try {
                if (command == null) {
                    throw new IllegalArgumentException("unknown command " + parts[0] + "; commands: " + COMMANDS.keySet());
                }
                command.run(parts.length > 1 ? parts[1] : "", out);
            } catch (Exception e) {
                out.println("error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
            }
        }
    }

    private static void sql(String statement, PrintStream out) {
        String verb = statement.split("\\s+", 2)[0].toLowerCase();
        if (!"select".equals(verb) && !"with".equals(verb)) {
            out.println(Database.execute(statement, null) + " row(s)");
            return;
        }
        List<String> lines = Database.query(statement, null, rs -> {
            List<String> result = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            List<String> header = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                header.add(md.getColumnLabel(i).toLowerCase());
            }
            result.add(String.join(" | ", header));
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.add(format(Database.value(rs.getObject(i))));
                }
                result.add(String.join(" | ", row));
            }
            return result;
        });
        lines.forEach(out::println);
        out.println((lines.size() - 1) + " row(s)");
    }

    private static void user(String args, PrintStream out) {
        String[] ids = args.trim().split("\\s+");
        RequestContext context = RequestContext.create(Long.parseLong(ids[0]), Long.parseLong(ids[1]));
        out.println("user " + context.getUserId() + ", org " + context.getOrgId());
    }

    /**
     * op entity opKey ids [var=value ...] [field:=value ...]: loads the records, sets the fields
     * (as an edit would) and runs the operation with the option variables.
     */
    private static void op(String args, PrintStream out) {
        String[] words = words(args);
        DynamicObject[] objs = Orm.load(words[0], words[2].split(","));
        OperateOption option = OperateOption.create();
        for (int i = 3; i < words.length; i++) {
            int set = words[i].indexOf(":=");
            if (set > 0) {
                for (DynamicObject obj : objs) {
                    obj.set(words[i].substring(0, set), value(words[i].substring(set + 2)));
                }
            } else {
                int eq = words[i].indexOf('=');
                option.setVariableValue(words[i].substring(0, eq), words[i].substring(eq + 1));
            }
        }
        out.println(Operations.execute(words[1], words[0], objs, option));
    }

    /** import entity json-file [option=value ...]: imports the file's rows (a JSON array). */
    private static void importData(String args, PrintStream out) throws IOException {
        String[] words = words(args);
        JSONArray rows = JSON.parseArray(Files.readString(Paths.get(words[1]), StandardCharsets.UTF_8));
        Imports.run(words[0], rows, pairs(words, 2)).forEach((row, result) -> out.println("row " + row + ": " + result));
    }

    /** task class [param=value ...]: runs a scheduled task as the scheduler does, in the current context. */
    private static void task(String args, PrintStream out) throws ReflectiveOperationException {
        String[] words = words(args);
        AbstractTask task = (AbstractTask) Class.forName(words[0]).getDeclaredConstructor().newInstance();
        task.execute(RequestContext.get(), pairs(words, 1));
        out.println("task " + words[0] + " done");
    }

    /** The name=value words from the given one on, as a map. */
    private static Map<String, Object> pairs(String[] words, int from) {
        Map<String, Object> pairs = new LinkedHashMap<>();
        for (int i = from; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            pairs.put(words[i].substring(0, eq), words[i].substring(eq + 1));
        }
        return pairs;
    }

    /** The words of a command's arguments; a word may be quoted ("a b" or key="a b"). */
    public static String[] words(String args) {
        List<String> words = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:[^\\s\"]|\"[^\"]*\")+").matcher(args);
        while (m.find()) {
            words.add(m.group().replace("\"", ""));
        }
        return words.toArray(new String[0]);
    }

    /** A value typed in the shell: "null" is null. */
    private static Object value(String text) {
        return "null".equals(text) ? null : text;
    }

    /** A value as the shell prints it: dates without a time of day as yyyy-MM-dd, amounts without trailing zeros. */
    public static String format(Object v) {
        if (v instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(v);
    }
}
