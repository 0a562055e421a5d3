// Stand-in for the host platform's log factory: info, warnings and errors go to standard error.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void write(String level, Object message) {
                System.err.println(level + " " + name + ": " + message);
            }

            @Override
            public void info(String message) {
                write("INFO", message);
            }

            @Override
            public void info(String format, Object... args) {
                write("INFO", format + " " + java.util.Arrays.toString(args));
            }

            @Override
            public void warn(String message) {
                write("WARN", message);
            }

            @Override
            public void error(String message) {
                write("ERROR", message);
            }

            @Override
            public void error(Throwable e) {
                write("ERROR", e);
            }

            @Override
            public void error(String message, Throwable e) {
                write("ERROR", message + " " + e);
            }

            // Debug messages are dropped in this stub, unlike the platform's logger, which writes
            // them when its debug level is on.
            @Override
            public void debug(String message) {
            }
        };
    }
}
