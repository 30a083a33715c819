package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.internal.Util;

/**
 * Điều phối các cuộc gọi HTTP bất đồng bộ (enqueue), tự giới hạn số request đồng thời.
 * Duy trì hàng đợi: mỗi cuộc gọi nằm trong một trong ba collection (ready/running/...).
 */
public final class Dispatcher {

    /** Số request tối đa chạy đồng thời. */
    public int maxRequests = 64;

    /** Số request tối đa mỗi host. */
    public int maxRequestsPerHost = 5;

    @Nullable
    public Runnable idleCallback;

    /** Thread pool thực thi. */
    @Nullable
    public ExecutorService executorService;

    /** Request chờ đến lượt. */
    public final Deque<RealCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();

    /** Request đang chạy. */
    public final Deque<RealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();

    /** Request đồng bộ đang chạy. */
    public final Deque<RealCall> runningSyncCalls = new ArrayDeque<>();

    public Dispatcher() {
    }

    /** Đưa request bất đồng bộ vào hàng đợi và chạy ngay nếu có slot trống. */
    public synchronized void enqueue(RealCall.AsyncCall call) {
        // A call runs immediately only if both the global limit and its host's limit have room.
        // Otherwise it waits in readyAsyncCalls until promoteCalls moves it.
        if (runningAsyncCalls.size() < maxRequests 
            && runningCallsForHost(call) < maxRequestsPerHost) {
            runningAsyncCalls.add(call);
            getExecutorService().execute(call);
        } else {
            readyAsyncCalls.add(call);
        }
    }

    /** Lấy (hoặc tạo) thread pool. */
    public synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            // Core size 0 and a SynchronousQueue mean the pool never queues work. Each task goes
            // to an idle thread or a new one, and idle threads exit after 60 s. Concurrency is
            // bounded by maxRequests and maxRequestsPerHost, not by the pool.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<>(), Util.threadFactory("OkHttp Dispatcher", false));
        }
        return executorService;
    }

    /**
     * Dọn dẹp call vừa xong khỏi hàng đợi.
     * @param promoteCalls có đẩy request sẵn sàng lên không
     */
    public final <T> void finished(Deque<T> calls, T call, boolean promoteCalls) {
        int runningCallsCount;
        Runnable idleCallback;
        
        synchronized (this) {
            // Finishing a call that is not in the deque, for example finishing it twice, throws an
            // AssertionError.
            if (!calls.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
            if (promoteCalls) {
                promoteCalls();
            }
            runningCallsCount = runningCallsCount();
            // The callback is read under the lock but run outside it, so it can call back into the
            // dispatcher without holding the monitor.
            idleCallback = this.idleCallback;
        }

        // Hết request nào => báo hiệu dispatcher đã nghỉ
        if (runningCallsCount == 0 && idleCallback != null) {
            idleCallback.run();
        }
    }

    /** Báo request bất đồng bộ đã xong. */
    public void finished(RealCall.AsyncCall call) {
        finished(runningAsyncCalls, call, true);
    }

    /** Đẩy một loạt request từ hàng đợi sẵn sàng sang đang chạy (nếu còn slot). */
    public final void promoteCalls() {
        if (runningAsyncCalls.size() >= maxRequests) {
            return;
        }
        if (readyAsyncCalls.isEmpty()) {
            return;
        }

        for (Iterator<RealCall.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
            RealCall.AsyncCall call = i.next();

            // A call whose host is at its limit stays queued, but the scan continues, so one busy
            // host does not hold back calls to other hosts.
            if (runningCallsForHost(call) < maxRequestsPerHost) {
                i.remove();
                runningAsyncCalls.add(call);
                getExecutorService().execute(call);
            }

            if (runningAsyncCalls.size() >= maxRequests) {
                return;
            }
        }
    }

    /** Số request hiện đang chạy. */
    public synchronized int runningCallsCount() {
        // Synchronous calls count toward idleness but not toward the maxRequests check in enqueue.
        return runningAsyncCalls.size() + runningSyncCalls.size();
    }

    /**
     * Đếm số request đang chạy tới cùng host với call.
     */
    public final int runningCallsForHost(RealCall.AsyncCall call) {
        int result = 0;
        for (RealCall.AsyncCall c : runningAsyncCalls) {
            // Web socket calls do not count toward the per-host limit. With 5 ordinary calls
            // running to one host, a new call to it waits.
            if (c.getCall().forWebSocket) continue;
            if (!c.host().equals(call.host())) continue;
            result++;
        }
        return result;
    }
}
