package com.telnorix.manager;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * A theadpool for scheduling tasks (in the form of jobs) to run on the pooled threads
 */

public class ThreadPool {

    private Logger logger = Logger.getLogger(getClass());
    final ThreadGroup threadGroup = new ThreadGroup("threadGroup");
    final Lock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();
    final LinkedList<Runnable> list = new LinkedList<Runnable>();
    private CountDownLatch inProgress;
    private volatile boolean running = true;
    private int currentIndex = 0;

    public ThreadPool(int poolSize) {
        for (int i=0; i<poolSize; i++) {
            new Worker(threadGroup, "ProcessThreadInPool("+Integer.toString(currentIndex++)+")").start();
        }
    }

    /**
     * Blocks until a job is queued; the loop re-checks emptiness because await can wake spuriously
     * or after another worker took the job.
     */
    private Runnable take()
            throws InterruptedException {
        lock.lock();

        try {
            while (list.isEmpty())
                condition.await();

            return list.removeFirst();
        } finally {
            lock.unlock();
        }
    }

    public void submit(Runnable job) {
        lock.lock();
        try {
            list.add(job);
            condition.signal(); // Let one waiting thread know we added a job
        } finally {
            lock.unlock();
        }

    }

    public int getRunQueueLength() {
        lock.lock();
        try {
            return list.size();
        } finally {
            lock.unlock();
        }
    }

    public void shutdown() {
        running = false;
        threadGroup.interrupt();
    }

    /**
     * Matches by equals on the job being run. A job still in the queue is not found and is not
     * removed. A new worker replaces the interrupted one so the pool keeps its size, and only the
     * first match is handled.
     */
    public void interruptWorker(Runnable job) {

        Thread[] groupList = new Thread[threadGroup.activeCount()];
        threadGroup.enumerate(groupList);

        for (int i=0; i<groupList.length; i++) {
            Worker worker = (Worker)groupList[i];
            if (worker != null && worker.getCurrentJob() != null && worker.getCurrentJob().equals(job))
            {
                worker.interrupt();
                new Worker(threadGroup, "ProcessThreadInPool("+Integer.toString(currentIndex++)+")").start(); //Replace the interrupted worker
                break; //we're done
            }
        }
    }

    private class Worker extends Thread {

        private volatile Runnable currentJob = null;

        public Worker(ThreadGroup group, String name) {
            super(group, name);
        }

        @Override
        public void run() {

            // The interrupt flag is checked only between jobs. A job that ignores interruption
            // runs to the end, and that worker then exits, since the replacement has already been
            // started. A job that throws ends only that job; the worker goes on with the next.
            while (running && !Thread.currentThread().isInterrupted()) { //Stops on shutdown or when interrupted
                try {
                    currentJob = take();
                    // This latch is shared by all workers, so each new job overwrites the previous
                    // one.
                    inProgress = new CountDownLatch(1);
                    try {
                        currentJob.run();
                    } finally {
                        currentJob = null; // An idle worker runs no job, so interruptWorker passes it by
                        inProgress.countDown();
                    }
                }
                catch (InterruptedException ex) {
                    logger.debug(ex);
                }
                catch (RuntimeException ex) {
                    logger.warn(ex, ex);
                }
            }
        }

        public Runnable getCurrentJob() {
            return currentJob;
        }
    }
}
