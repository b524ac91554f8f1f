// Stand-in of the host platform: loggers that write to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return new Log() {
            @Override
            public void error(Throwable error) {
                error(String.valueOf(error), error);
            }

            @Override
            public void error(String message, Throwable error) {
                // Prints only the message and never the throwable's stack trace, unlike the
                // platform's logger, which records the exception with it.
                System.err.println("ERROR " + owner.getName() + ": " + message);
            }
        };
    }
}
