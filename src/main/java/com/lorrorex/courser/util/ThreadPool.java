/*
 * Runs submitted Runnables on a process-wide pool. execute appends to a shared linked list and
 * wakes a single dispatcher thread, which takes tasks from the front in FIFO mode or the back in
 * LIFO mode and hands each to a fixed-size ExecutorService. The list's own monitor guards every
 * queue access and the dispatcher's waiting. getInstance builds the pool lazily in FIFO mode with
 * four threads, and release tears it down so the next getInstance starts a fresh one.
 */
package com.lorrorex.courser.util;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    public static final int FIFO = 0;
    public static final int LIFO = 1;

    private static final int MIN_THREADS = 1;
    private static final int MAX_THREADS = 10;
    private static int DEFAULT_THREADS = 4;

    private static ThreadPool instance = null;
    private final String TAG = ThreadPool.class.getName();
    private int mode = FIFO;
    private int threadCount = DEFAULT_THREADS;
    private LinkedList<Runnable> taskQueue;
    private ExecutorService executor;
    private PoolWorker worker;

    private ThreadPool(int mode, int threadCount) {
        // Any mode other than FIFO becomes LIFO, and the thread count is clamped to 1 through 10,
        // so 0 gives 1 and 25 gives 10.
        this.mode = mode == FIFO ? FIFO : LIFO;
        this.threadCount = (threadCount < MIN_THREADS) ? MIN_THREADS : threadCount;
        if (this.threadCount > MAX_THREADS) {
            this.threadCount = MAX_THREADS;
        }
        this.executor = Executors.newFixedThreadPool(this.threadCount);
        this.taskQueue = new LinkedList<Runnable>();
        startWorker();
    }

    /**
     * Synchronised on the class object, which is the same lock release takes, so creation and
     * teardown never interleave.
     */
    public static synchronized ThreadPool getInstance() {
        if (ThreadPool.instance == null) {
            ThreadPool.instance = new ThreadPool(FIFO, DEFAULT_THREADS);
        }
        return ThreadPool.instance;
    }

    private Runnable pollTask() {
        Runnable task = null;
        synchronized (taskQueue) {
            if (taskQueue.size() > 0) {
                // LIFO takes the newest queued task first.
                task = mode == FIFO ? taskQueue.removeFirst() : taskQueue.removeLast();
            }
        }
        return task;
    }

    private void startWorker() {
        if (this.worker == null) {
            this.worker = new PoolWorker();
            this.worker.start();
        }
    }

    private void stopAll() {
        // Queued tasks are dropped before the executor's shutdownNow, which also interrupts
        // running tasks, and then the dispatcher is stopped.
        clearTasks();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (worker != null) {
            worker.stopWorker();
            worker = null;
        }

    }

    private void clearTasks() {
        if (this.taskQueue != null) {
            synchronized (taskQueue) {
                this.taskQueue.clear();
            }
        }
    }

    public void execute(Runnable task) {
        synchronized (this.taskQueue) {
            this.taskQueue.addLast(task);
            // Only one dispatcher waits on this monitor, so a single notify is enough to wake it.
            this.taskQueue.notify();
        }
    }

    public void release() {
        synchronized (ThreadPool.class) {
            if (instance != null) {
                instance.stopAll();
                instance = null;
            }
        }
    }

    private class PoolWorker extends Thread {
        private boolean isRuning = true;

        public void stopWorker() {
            // Interrupting wakes the dispatcher from its wait, after which the loop re-checks the
            // cleared flag.
            this.isRuning = false;
            try {
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (isRuning) {
                synchronized (taskQueue) {
                    // pollTask locks the same monitor again, which is allowed because Java
                    // monitors are reentrant. The dispatcher waits when the list is empty and
                    // otherwise passes the task on while still holding the lock.
                    Runnable task = pollTask();
                    if (task == null) {
                        try {
                            LogUtils.debug(TAG, "PoolWorker wait");
                            taskQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (executor != null) {
                            executor.execute(task);
                        }
                    }
                }
            }
        }
    }

}
