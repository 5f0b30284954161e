/*
 * Bulk-deletes subscription messages by id with one JPQL DELETE through the entity manager
 * inherited from BaseDaoJpa, logs how many rows went, and returns that count.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.subscription.entity.SubscriptionMessage;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public final class SubscriptionMessageDaoJpa extends BaseDaoJpa<SubscriptionMessage>
        implements ISubscriptionMessageDao {

    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    public SubscriptionMessageDaoJpa() {
        super(SubscriptionMessage.class);
    }

    @Override
    public int deleteMessages(Collection<Integer> messagesIds) throws NotFoundException {
        // A null or empty id collection never reaches the database and yields 0.
        if (messagesIds != null && !messagesIds.isEmpty()) {
            // Flushing first matters because a bulk DELETE skips the persistence context, so
            // queued changes must reach the database before the rows are removed.
            m_entityManager.flush();
            int res = m_entityManager
                    .createQuery("DELETE FROM SubscriptionMessage sm WHERE sm.id IN (:messagesIds)")
                    .setParameter("messagesIds", messagesIds).executeUpdate();
            m_logger.info("Deleted {} messages", res);
            return res;
        }
        return 0;
    }

}
