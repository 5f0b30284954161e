package com.elverel.cluster.storage;

import com.google.common.base.Preconditions;

/**
 * Retains a rolling buffer of samples representing I/O metrics from a single drive at approximately
 * fixed time intervals. Can be used to calculate averaged rolling statistics over a given period.
 */
public class DiskIORollingAverage {

    /**
     * Ring buffer of per-interval deltas. m_index is the next slot to write and wraps to 0, so
     * once the buffer is full the oldest slot is overwritten. Not synchronized; DiskIOMonitor
     * calls it under its own lock.
     */
    private final DataPoint[] m_data;
    /**
     * Last raw cumulative reading, kept even when its delta was skipped, so the next delta starts
     * from it.
     */
    private DataPoint m_prevCumulative;
    private int m_index;

    public DiskIORollingAverage(final int depth /* sample buffer size */) {
        Preconditions.checkArgument(depth >= 10, "depth < 10");
        m_data = new DataPoint[depth];
    }

    /**
     * Called with new cumulative values at some fixed time interval.
     */
    public boolean record(long reads, long readBytes, long writes, long writeBytes, double queue) {
        // Negative inputs throw IllegalArgumentException, so callers must map sentinel values
        // before calling.
        Preconditions.checkArgument(reads >= 0L, "reads < 0");
        Preconditions.checkArgument(readBytes >= 0L, "readBytes < 0");
        Preconditions.checkArgument(writes >= 0L, "writes < 0");
        Preconditions.checkArgument(writeBytes >= 0L, "writeBytes < 0");
        Preconditions.checkArgument(queue >= 0.0, "queue < 0");
        // assume that values are ever increasing, except when the counter wraps around,
        // or is reset for some other reason. handle the former by computing delta with
        // previous cumulative counters if delta is positive, skip data if delta is
        // negative. this is not guaranteed to be free of false positives, but does
        // usually treat counter resets as a skip instead of treating them as a huge
        // I/O spike. worst case is a false positive averaging error, not a catastrophic one
        boolean success = true;
        // Wall-clock time, so a clock jump moves samples into or out of a calculate() window.
        final long timestamp = System.currentTimeMillis();
        final DataPoint cumulative = new DataPoint(reads, readBytes, writes, writeBytes, queue, timestamp);
        // The first call only stores the baseline. Nothing enters the buffer, yet it still returns
        // true.
        if (m_prevCumulative != null) {
            // Example: previous reads 100 and now 130 stores 30. A reset from 500 to 20 gives
            // -480, so the whole sample is skipped and 20 becomes the new baseline.
            reads -= m_prevCumulative.m_reads;
            readBytes -= m_prevCumulative.m_readBytes;
            writes -= m_prevCumulative.m_writes;
            writeBytes -= m_prevCumulative.m_writeBytes;
            if (reads < 0L || readBytes < 0L || writes < 0L || writeBytes < 0L) {
                // skip all of these
                success = false;
            } else {
                // Existing slots are overwritten in place rather than reallocated. Queue is stored
                // as given, not as a delta.
                DataPoint dataPoint = m_data[m_index];
                if (dataPoint == null) {
                    dataPoint = new DataPoint(reads, readBytes, writes, writeBytes, queue, timestamp);
                    m_data[m_index] = dataPoint;
                } else {
                    dataPoint.update(reads, readBytes, writes, writeBytes, queue, timestamp);
                }
                m_index += 1;
                if (m_index >= m_data.length) {
                    m_index = 0;
                }
                success = true;
            }
        }
        m_prevCumulative = cumulative;
        return success;
    }

    /**
     * Calculates the averages since the window in milliseconds. For example, a window of 60000L
     * will calculate the average for the past minute. If no sufficient data is present to calculate
     * an average, zero will be returned.
     */
    public Averages calculate(final long window) {
        // Example: at time 1,000,000 a window of 60,000 uses points stamped 940,000 or later. A
        // window larger than the current epoch time gives a negative bound and throws.
        Preconditions.checkArgument(window >= 0L, "window < 0");
        return calculateAbsolute(System.currentTimeMillis() - window);
    }

    /**
     * Calculates the averages since the absolute millisecond timestamp. If no sufficient data is present
     * to calculate an average, zero will be returned.
     */
    public Averages calculateAbsolute(final long bound) {
        Preconditions.checkArgument(bound >= 0L, "bound < 0");
        long totalReads = 0L;
        long totalReadBytes = 0L;
        long totalWrites = 0L;
        long totalWriteBytes = 0L;
        double totalQueue = 0.0;
        int samples = 0;
        // Slots never written are null and skipped. Only depth points exist, so a window longer
        // than depth times the sample interval still averages at most depth points.
        for (DataPoint dataPoint : m_data) {
            if (dataPoint != null && dataPoint.m_timestamp >= bound) {
                totalReads += dataPoint.m_reads;
                totalReadBytes += dataPoint.m_readBytes;
                totalWrites += dataPoint.m_writes;
                totalWriteBytes += dataPoint.m_writeBytes;
                totalQueue += dataPoint.m_queue;
                samples += 1;
            }
        }
        // Averages are per sample, so with one-second samples they read as per-second rates. With
        // no matching points the result is 0.0 rather than NaN.
        final double avgReads = (samples == 0) ? 0.0 : (double) totalReads / (double) samples;
        final double avgReadBytes = (samples == 0) ? 0.0 : (double) totalReadBytes / (double) samples;
        final double avgWrites = (samples == 0) ? 0.0 : (double) totalWrites / (double) samples;
        final double avgWriteBytes = (samples == 0) ? 0.0 : (double) totalWriteBytes / (double) samples;
        final double avgQueue = (samples == 0) ? 0 : totalQueue / (double) samples;
        return new Averages(avgReads, avgReadBytes, avgWrites, avgWriteBytes, avgQueue);
    }

    /**
     * Immutable result of calculate().
     */
    public static class Averages {
        private final double m_reads;
        private final double m_readBytes;
        private final double m_writes;
        private final double m_writeBytes;
        private final double m_queue;

        public Averages(final double reads, final double readBytes, final double writes, final double writeBytes, final double queue) {
            m_reads = reads;
            m_readBytes = readBytes;
            m_writes = writes;
            m_writeBytes = writeBytes;
            m_queue = queue;
        }

        public double getReads() {
            return m_reads;
        }

        public double getReadBytes() {
            return m_readBytes;
        }

        public double getWrites() {
            return m_writes;
        }

        public double getWriteBytes() {
            return m_writeBytes;
        }

        public double getQueue() {
            return m_queue;
        }
    }

    /**
     * Mutable so that buffer slots can be reused through update().
     */
    private static class DataPoint {
        long m_reads;
        long m_readBytes;
        long m_writes;
        long m_writeBytes;
        double m_queue;
        long m_timestamp;

        DataPoint(final long reads, final long readBytes, final long writes, final long writeBytes, final double queue, final long timestamp) {
            update(reads, readBytes, writes, writeBytes, queue, timestamp);
        }

        void update(final long reads, final long readBytes, final long writes, final long writeBytes, final double queue, final long timestamp) {
            m_reads = reads;
            m_readBytes = readBytes;
            m_writes = writes;
            m_writeBytes = writeBytes;
            m_queue = queue;
            m_timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "DataPoint{" +
                    "m_reads=" + m_reads +
                    ", m_readBytes=" + m_readBytes +
                    ", m_writes=" + m_writes +
                    ", m_writeBytes=" + m_writeBytes +
                    ", m_queue=" + m_queue +
                    ", m_timestamp=" + m_timestamp +
                    '}';
        }
    }

}
