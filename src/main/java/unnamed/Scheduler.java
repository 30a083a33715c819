package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's one task scheduler. {@link #post} and {@link #schedule} run on a background
 * thread (callers move view work to the UI thread themselves); {@link #postDelayed} runs on the main looper.
 */
public class Scheduler {

    private static Scheduler instance;

    /**
     * Two threads serve both post and schedule, so two long-running tasks hold up every other
     * background task.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    /**
     * Keyed by the Runnable object itself. cancel only finds a task when it gets the same instance
     * that was passed to schedule.
     */
    private final Map<Runnable, Future<?>> tasks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
        }
        return instance;
    }

    public void post(Runnable r) {
        executor.execute(r);
    }

    public void postDelayed(Runnable r, long delayMs) {
        // Main-looper tasks are not recorded in tasks, so cancel has no effect on them.
        mainHandler.postDelayed(r, delayMs);
    }

    /** Runs r every periodMs, the first time after initialDelayMs. */
    public void schedule(Runnable r, long periodMs, long initialDelayMs) {
        // Cancelling first makes a second schedule call replace the earlier timing instead of
        // running the task twice.
        cancel(r);
        tasks.put(r, executor.scheduleAtFixedRate(r, initialDelayMs, periodMs, TimeUnit.MILLISECONDS));
    }

    public void cancel(Runnable r) {
        Future<?> f = tasks.remove(r);
        if (f != null) {
            // false lets a run already in progress finish; only later runs are stopped.
            f.cancel(false);
        }
    }
}
