package cc.velleza.zhongxing.s520watch.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A worker thread that runs taskBody over and over until it is terminated, or once when
 * runOnlyOnce is set. Running threads are found by name, so they can be stopped from elsewhere.
 */
public abstract class StoppableThread extends Thread {

    /** Undoes what a task set up; run when the thread is told to stop. */
    public interface Cleannable {
        void clean();
    }

    private static final Map<String, StoppableThread> RUNNING = new ConcurrentHashMap<>();

    private volatile boolean stopped;
    private volatile boolean runOnlyOnce;
    private volatile Cleannable cleannable;

    public StoppableThread(String name) {
        super(name);
    }

    protected abstract void taskBody() throws InterruptedException;

    public void setRunOnlyOnce(boolean runOnlyOnce) {
        this.runOnlyOnce = runOnlyOnce;
    }

    public void setCleannable(Cleannable cleannable) {
        this.cleannable = cleannable;
    }

    @Override
    public final void run() {
        RUNNING.put(getName(), this);
        try {
            do {
                taskBody();
            } while (!stopped && !runOnlyOnce && !isInterrupted());
        } catch (InterruptedException e) {
            // terminated while waiting
        } finally {
            RUNNING.remove(getName(), this);
        }
    }

    /** Stops the loop after the current pass: the task cleans up, and a waiting task wakes. */
    public void terminate() {
        stopped = true;
        Cleannable c = cleannable;
        if (c != null) {
            c.clean();
        }
        interrupt();
    }

    /** Terminates the running thread of that name, if there is one. */
    public static void stopThreadByName(String name) {
        StoppableThread thread = RUNNING.get(name);
        if (thread != null) {
            thread.terminate();
        }
    }
}
