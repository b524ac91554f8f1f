// Stand-in of the host platform: runs a task once on a daemon thread that carries the caller's request context.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public class ThreadPools {
    public static void executeOnceIncludeRequestContext(String name, Runnable task, String appId) {
        RequestContext context = RequestContext.get();
        Thread thread = new Thread(() -> {
            RequestContext.set(context);
            task.run();
        }, name);
        thread.setDaemon(true);
        thread.start();
    }
}
