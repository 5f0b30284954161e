package com.elverel.domain.solr;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Utility class to read items in an iterative approach, one batch at a time.
 * The last item read is handed to the reader to fetch the following batch.
 *
 * @param <T>
 */
public class BatchRead<T> {

    /**
     * Must be above 0, as the constructor checks; a batch shorter than this is taken as the last
     * one.
     */
    private int m_batchSize;
    private IBatchReader<T> m_batchReader;
    
    private T m_lastReadItem = null;
    /**
     * Starts at -1 so the first next() increments it to 0.
     */
    private int m_currentBatchIndex = -1;
    private List<T> m_currentBatch = null;
    
    private int m_itemsReadCount = 0;
    private int m_iteratedCount = 0;
    
    public BatchRead(int batchSize, T initialItemValue, IBatchReader<T> reader) {
        Preconditions.checkArgument(batchSize > 0, "batchSize must be greater than 0");
        Preconditions.checkArgument(reader != null, "reader must not be null");
        
        m_batchSize = batchSize;
        m_batchReader = reader;
        m_lastReadItem = initialItemValue;
    }
    
    /**
     *
     * @return null in case the reader returns a null batch of items
     */
    public T next() {
        m_currentBatchIndex++;
        
        // A new batch is only read when the previous one was full
        if (needsRefresh()) {
            // The cursor is the last item returned, or the initial value before any item has been
            // returned. The reader resumes after it.
            m_currentBatch = m_batchReader.readNextBatch(m_lastReadItem);
            if (m_currentBatch != null) {
                m_itemsReadCount+=m_currentBatch.size();
            }
            m_currentBatchIndex = 0;
        }
        
        // a batch can be null or empty, in which case there is no 'next'
        if ((m_currentBatch == null) || m_currentBatch.isEmpty()) {
            return null;
        } else if (m_currentBatchIndex >= m_currentBatch.size()) {
            // reached end of batch
            return null;
        } else {
            m_iteratedCount++;
            m_lastReadItem = m_currentBatch.get(m_currentBatchIndex);
            return m_lastReadItem;
        }
    }
    
    /**
     * Counts items fetched from the reader. This can exceed getIteratedCount when the caller stops
     * before draining a batch.
     */
    public int getReadCount() {
        return m_itemsReadCount;
    }

    public int getIteratedCount() {
        return m_iteratedCount;
    }
    
    /**
     * For example, with size 3 and batches [a,b,c] then [d], the fourth call reads after c and the
     * fifth returns null without reading. An empty batch also stops further reads. A null batch
     * leaves the batch unset, so every later call asks the reader again.
     */
    private boolean needsRefresh() {
        return (m_currentBatch == null) || ((m_currentBatchIndex >= m_currentBatch.size()) && (m_currentBatch.size() == m_batchSize));
    }
    
    
    public interface IBatchReader<T> {
        /**
         * Use the lastRead item value to restart reading the next batch of items
         * @param lastRead indicates how to read for next batch of items. the initial item value for the first batch
         * @return null or Empty list if there are no more items to read. iterator will not return any more values afterwards
         */
        List<T> readNextBatch(T lastRead);
    }
}
