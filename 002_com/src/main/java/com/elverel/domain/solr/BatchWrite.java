package com.elverel.domain.solr;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Batches up writes of a set of items. Can call add() on each item which
 * automatically writes out a batch once it is full, so that a long list of
 * items isn't held in memory and can be instead streamed
 * 
 * Assume that the batch will be closed out by a final call to flush()
 *
 * @param <T>
 */
public class BatchWrite<T> {

    private int m_batchSize;
    private IBatchWriter<T> m_batchWriter;
    private List<T> m_currentBatch = Lists.newLinkedList();
    
    public BatchWrite(int batchSize, IBatchWriter<T> writer) {
        Preconditions.checkArgument(batchSize > 0, "batchSize must be larger than 0");
        Preconditions.checkArgument(writer != null, "writer must not be null");
        
        m_batchSize = batchSize;
        m_batchWriter = writer;
    }
    
    public void flush() {
        // The writer never receives an empty list, so a second flush in a row writes nothing.
        if (!m_currentBatch.isEmpty()) {
            m_batchWriter.writeBatch(m_currentBatch);
            // A fresh list rather than clear(), so later add() calls never change the list already
            // handed to the writer.
            m_currentBatch = Lists.newLinkedList();
        }
    }
    
    public void add(T item) {
        m_currentBatch.add(item);
        // Every batch written from add() holds exactly batchSize items. Only flush() writes a
        // smaller remainder, so the last items stay unwritten unless the caller flushes at the
        // end.
        if (needsFlush()) {
            flush();
        }
    }
    
    private boolean needsFlush() {
        return (m_currentBatch.size() >= m_batchSize);
    }
    
    public interface IBatchWriter<T> {
        /**
         * Operate on the batch of items
         */
        void writeBatch(List<T> items);
    }
}
