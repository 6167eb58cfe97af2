/*
 * Keeps one process-wide fixed thread pool behind a lazily created singleton; callers reach it
 * through getInstance and hand Runnables to submitRunnable, which queues them while every thread
 * is busy.
 */
package com.lorvelix.qdmobile.commonlibrary.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background jobs on one shared thread pool.
 */
public final class JobManager {

    /**
     * At least two threads: one core gives 2, eight cores give 8.
     */
    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static volatile JobManager sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "JobManager-" + mCount.incrementAndGet());
            // Jobs never keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    });

    private JobManager() {
    }

    public static JobManager getInstance() {
        if (sInstance == null) {
            synchronized (JobManager.class) {
                // The second null check inside the lock, together with the volatile field, lets
                // two racing callers still create only one instance.
                if (sInstance == null) {
                    sInstance = new JobManager();
                }
            }
        }
        return sInstance;
    }

    public void submitRunnable(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
