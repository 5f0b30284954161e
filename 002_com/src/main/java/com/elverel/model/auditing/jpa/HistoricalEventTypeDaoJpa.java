/*
 * Repository for HistoricalEventType that adds nothing to BaseDaoJpa; its constructor only passes
 * the entity class.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.model.auditing.dao.IHistoricalEventTypeDao;
import com.elverel.model.auditing.entity.HistoricalEventType;

import org.springframework.stereotype.Repository;

@Repository
public class HistoricalEventTypeDaoJpa extends BaseDaoJpa<HistoricalEventType> implements IHistoricalEventTypeDao {

    public HistoricalEventTypeDaoJpa() {
        super(HistoricalEventType.class);
    }
}
