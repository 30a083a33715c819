/*
 * Runs an ActivityFinisher built with the given activity once 300 seconds pass without the
 * countdown being restarted. The constructor starts the first countdown. scheduleTimeout cancels
 * any pending task and starts a fresh one. shutdown cancels the task and stops the single worker,
 * after which the executor rejects any further scheduleTimeout call.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class IdleTimer {

    public final Activity activity;
    public final ScheduledExecutorService executor;
    public ScheduledFuture<?> timeoutTask;

    public IdleTimer(Activity activity) {
        // Daemon threads stop a pending timeout from keeping the JVM alive.
        this.executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
        this.timeoutTask = null;
        this.activity = activity;
        scheduleTimeout();
    }

    public final void cancelTimeout() {
        if (timeoutTask != null) {
            // Passing true interrupts the task if it has already started running.
            timeoutTask.cancel(true);
            timeoutTask = null;
        }
    }

    public void scheduleTimeout() {
        cancelTimeout();
        timeoutTask = executor.schedule(new ActivityFinisher(activity), 300, TimeUnit.SECONDS);
    }

    public void shutdown() {
        cancelTimeout();
        executor.shutdown();
    }

    public static final class DaemonThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }
    }
}
