/* Stand-in for the host platform's log factory: loggers that write to stderr. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        String name = cls.getSimpleName();
        return new Log() {
            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            public void error(String msg, Throwable t) {
                write("ERROR", msg + " {}", new Object[]{t});
            }

            public void error(Throwable t) {
                write("ERROR", "{}", new Object[]{t});
            }

            private void write(String level, String msg, Object[] args) {
                StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
                int from = 0;
                int i = 0;
                for (int at; args != null && i < args.length && (at = msg.indexOf("{}", from)) >= 0; from = at + 2) {
                    sb.append(msg, from, at).append(args[i++]);
                }
                System.err.println(sb.append(msg.substring(from)));
            }
        };
    }
}
