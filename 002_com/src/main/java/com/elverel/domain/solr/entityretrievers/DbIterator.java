package com.elverel.domain.solr.entityretrievers;

import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.List;

/**
 * This class provides an iterator for items derived from the database. When iterating
 * through the items, and we find we need more rows from the database, we use 
 * the id of the last returned item to retrieve the next rows from the database. 
 *
 * @param <T> the entity we wish to iterate over
 */
public class DbIterator<T extends ISearchServiceItem> {
    

    /**
     * @param retriever - provides the code necessary to retrieve the entities for a specified range of entity ids
     * @param core - the core to get the entity from
     * @param batchSize - the amount of rows to retrieve from the database at a time
     */
    public DbIterator(IAuthenticatedUser user, EntityRetriever<T> retriever,  Core core, int batchSize) {
        m_user = user;
        m_core = core;
        m_batchSize = batchSize;
        m_entityRetriever = retriever;
    }

    /**
     * Returns the first item on the first call, otherwise the next T.
     * @return null if we've iterated over the last item.
     */
    public T next() {
        // this is actually the first time we try to get a value
        if (m_curBatchSize == -1) {
            // The first fetch passes the initial m_id of -1 as the start id.
            m_entities = m_entityRetriever.retrieve(m_user, m_core, m_id, m_batchSize);
            m_curBatchSize = m_entities.size();
        }
        
        // After a short batch has been used up, every further call returns null without fetching
        // again.
        if (m_pos >= m_curBatchSize ) {
            // a batch smaller than batchSize means there are no more rows.
            if (m_curBatchSize < m_batchSize) {
                return null;
            }
            // A full batch may have more rows behind it, so the next batch is fetched from the
            // last returned id. For example, batchSize 100 over exactly 200 rows needs a third,
            // empty fetch to end.
            if (m_curBatchSize == m_batchSize) {               
                m_entities = m_entityRetriever.retrieve(m_user, m_core, m_id, m_batchSize);
                m_pos = 0;
                m_curBatchSize = m_entities.size();
                if (m_curBatchSize == 0) {
                    return null;
                }
            }
        }

        T entity = m_entities.get(m_pos);
        // The next fetch starts from this id, so retrieve must return only ids after idstart, in
        // ascending order. Otherwise items repeat or are skipped.
        m_id = entity.getId();

        m_pos++;
        return entity;
    }
    
    private int m_pos = 0;
    /**
     * -1 marks that no batch has been fetched yet.
     */
    private int m_curBatchSize = -1;

    private int m_id = -1;
    private List<T> m_entities;

    private final IAuthenticatedUser m_user;
    private final EntityRetriever<T> m_entityRetriever;
    private final int m_batchSize;
    private final Core m_core;
}
