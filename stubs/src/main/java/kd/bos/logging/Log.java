// Stand-in of the host platform: a logger.
package kd.bos.logging;

public interface Log {
    void error(Throwable error);

    void error(String message, Throwable error);
}
