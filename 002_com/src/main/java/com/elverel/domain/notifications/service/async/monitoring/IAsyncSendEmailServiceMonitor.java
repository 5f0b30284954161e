package com.elverel.domain.notifications.service.async.monitoring;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This is an interface for monitors of an
 * IAsyncSendEmailService
 */
public interface IAsyncSendEmailServiceMonitor {

    /**
     * This is a class to capture time duration. First
     * instantiate the class to take the first time, The use methods
     * saveQueueDurationTime and getElapsedTimeInMilliseconds to
     * capture time for the duration of the queue and time since first
     * capture respectively. This class will store the times internally and
     * get them back via the getter methods getQueueDurationTimeInMilliseconds
     * and getElapsedTimeInMilliseconds respectively.
     */
    public class TimeDuration {

        public long startNanoTime;
        /**
         * Stays 0 until saveQueueDurationTime is called.
         */
        public long queueDurationInMilliseconds;

        /**
         * Constructor
         */
        public TimeDuration() {
            // Both durations are measured from this instant, so create the object when the email
            // is queued.
            startNanoTime = getSystemNanoTime();
        }

        /**
         * Every reading goes through this method, so a subclass overriding it controls all
         * measured times.
         */
        public long getSystemNanoTime() {
            return System.nanoTime();
        }

        /**
         * @return the time in milliseconds since the
         *         initial record time that this class was instantiated.
         */
        public long getElapsedTimeInMilliseconds() {
            // Computed on each call and keeps growing, so call it when sending ends. Truncates:
            // 1,999,999 ns gives 1 ms. It includes queue time: dequeued at 40 ms and finished at
            // 100 ms gives 100, not 60.
            long elapsedNanoTime = getSystemNanoTime() - startNanoTime;
            return TimeUnit.NANOSECONDS.toMillis(elapsedNanoTime);
        }

        /**
         * Stores the queue duration by removing the elapsed time
         * from now and the initial captured time.
         */
        public void saveQueueDurationTime() {
            // Overwrites any earlier value, so only the last call counts; call it when the email
            // leaves the queue.
            long elapsedNanoTime = getSystemNanoTime() - startNanoTime;
            queueDurationInMilliseconds = TimeUnit.NANOSECONDS.toMillis(elapsedNanoTime);
        }

        /**
         * @return the queue duration time in milliseconds.
         */
        protected long getQueueDurationTimeInMilliseconds() {
            return queueDurationInMilliseconds;
        }
    }

    /**
     * @return a deactivated monitor.
     */
    static IAsyncSendEmailServiceMonitor deactivated() {
        // Returns a new no-op instance on every call.
        return new IAsyncSendEmailServiceMonitor() {
            @Override
            public void monitorSendEmailServiceHealth(ThreadPoolExecutor workerPool) {
                // These intentionally do nothing.
            }

            @Override
            public void monitorSendEmailSuccess(TimeDuration duration) {
                // These intentionally do nothing.
            }

            @Override
            public void monitorSendEmailFailure(TimeDuration duration) {
                // These intentionally do nothing.
            }
        };
    }

    /**
     * @param executor The thread pool executor to monitor.
     */
    public void monitorSendEmailServiceHealth(ThreadPoolExecutor executor);

    /**
     * Called when an email has been sent successfully.
     * 
     * @param duration A container that holds Time taken for send of email and how long it stayed in the
     *            queue
     */
    public void monitorSendEmailSuccess(TimeDuration duration);

    /**
     * Called when sending an email has failed.
     * 
     * @param duration A container that holds Time taken for send of email and how long it stayed in the
     *            queue
     */
    public void monitorSendEmailFailure(TimeDuration duration);

}
