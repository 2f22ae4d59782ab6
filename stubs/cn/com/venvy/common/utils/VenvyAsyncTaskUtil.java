/*
 * Stand-in for the cn.com.venvy SDK's VenvyAsyncTaskUtil: runs work on a background thread and
 * gives its result, or its exception, to the callback on the main thread. cancel(tag) stops the
 * tasks started under that tag; their callbacks then hear onCancelled only.
 */
package cn.com.venvy.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VenvyAsyncTaskUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, List<Task<?>>> TASKS = new HashMap<>();

    public interface IDoAsyncTask<P, R> {
        R doAsyncTask(P... params) throws Exception;
    }

    public interface IAsyncCallback<R> {
        void onPreExecute();

        void onPostExecute(R result);

        void onCancelled();

        void onException(Exception e);
    }

    /** onPreExecute runs at once on the calling thread, the work on a background thread. */
    @SafeVarargs
    public static <P, R> void doAsyncTask(String tag, final IDoAsyncTask<P, R> work, IAsyncCallback<R> callback,
                                          final P... params) {
        final Task<R> task = new Task<>(tag, callback);
        synchronized (TASKS) {
            List<Task<?>> tagged = TASKS.get(tag);
            if (tagged == null) {
                tagged = new ArrayList<>();
                TASKS.put(tag, tagged);
            }
            tagged.add(task);
        }
        callback.onPreExecute();
        task.future = EXECUTOR.submit(() -> {
            try {
                final R result = work.doAsyncTask(params);
                MAIN.post(() -> {
                    if (task.finish()) {
                        task.callback.onPostExecute(result);
                    }
                });
            } catch (final Exception e) {
                MAIN.post(() -> {
                    if (task.finish()) {
                        task.callback.onException(e);
                    }
                });
            }
        });
    }

    public static void cancel(String tag) {
        List<Task<?>> tagged;
        synchronized (TASKS) {
            tagged = TASKS.remove(tag);
        }
        if (tagged == null) {
            return;
        }
        for (final Task<?> task : tagged) {
            task.cancelled = true;
            if (task.future != null) {
                task.future.cancel(true);
            }
            MAIN.post(task.callback::onCancelled);
        }
    }

    private static final class Task<R> {
        final String tag;
        final IAsyncCallback<R> callback;
        volatile Future<?> future;
        volatile boolean cancelled;

        Task(String tag, IAsyncCallback<R> callback) {
            this.tag = tag;
            this.callback = callback;
        }

        /** Forgets the task; false when it was cancelled. */
        boolean finish() {
            synchronized (TASKS) {
                List<Task<?>> tagged = TASKS.get(tag);
                if (tagged != null) {
                    tagged.remove(this);
                    if (tagged.isEmpty()) {
                        TASKS.remove(tag);
                    }
                }
            }
            return !cancelled;
        }
    }
}
