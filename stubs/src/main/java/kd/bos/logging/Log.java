/* Stand-in for the host platform's logger: messages with {} placeholders filled from the arguments. */
package kd.bos.logging;

public interface Log {

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
