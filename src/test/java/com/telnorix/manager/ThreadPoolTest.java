/*
 * Checks that a pool worker survives a failing job and that interrupting a finished job leaves the
 * worker count unchanged.
 */
package com.telnorix.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ThreadPoolTest {

    /** A job that throws leaves its worker for the next job, and stopping a finished job starts no extra worker. */
    @Test
    void workerOutlivesAFailedJobAndAFinishedJobIsNotInterrupted() throws Exception {
        // One worker, so the second job runs only if that worker outlived the exception.
        ThreadPool pool = new ThreadPool(1);
        try {
            pool.submit(() -> {
                throw new IllegalStateException("filter failed");
            });
            CountDownLatch done = new CountDownLatch(1);
            Runnable job = done::countDown;
            pool.submit(job);
            assertTrue(done.await(5, TimeUnit.SECONDS));

            Thread[] workers = new Thread[1];
            // Grabs the single worker thread from the pool's group.
            pool.threadGroup.enumerate(workers);
            long end = System.currentTimeMillis() + 5000;
            // Waits up to five seconds for the worker to idle, so the job has surely finished.
            while (workers[0].getState() != Thread.State.WAITING && System.currentTimeMillis() < end)
                Thread.sleep(10);
            pool.interruptWorker(job);
            assertEquals(1, pool.threadGroup.activeCount());
        } finally {
            pool.shutdown();
        }
    }
}
