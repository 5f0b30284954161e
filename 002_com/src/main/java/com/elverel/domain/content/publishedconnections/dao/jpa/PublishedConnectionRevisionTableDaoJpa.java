/*
 * Looks up the revision table that belongs to a given published connection table within the active
 * revision of one site, using a JPQL join from RevisionTable to its revision.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionTableDao;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;

import java.util.UUID;

import org.springframework.stereotype.Repository;

@Repository
public class PublishedConnectionRevisionTableDaoJpa extends BaseDaoJpa<RevisionTable> implements
        IPublishedConnectionRevisionTableDao {
    
    public PublishedConnectionRevisionTableDaoJpa() {
        super(RevisionTable.class);
    }
    
    @Override
    public RevisionTable findActiveRevisionTableForPublishedConnectionTable(int siteId, UUID tableLuid) {
        // Parameter ?3 appears twice, so the revision table and its revision must both carry the
        // given site id; the order ?1, ?2, ?3 must match the argument order passed below.
        final String revisionTableQuery = "SELECT rt "
                                          + "FROM RevisionTable rt INNER JOIN rt.revision r "
                                          + "WHERE rt.publishedConnectionTableLuid = ?1 AND r.revisionType = ?2 AND rt.siteId = ?3 AND r.siteId = ?3";
        // The arguments go in positional order: tableLuid binds ?1, RevisionType.ACTIVE binds ?2,
        // and siteId binds ?3.
        return this.queryForSingleResult(revisionTableQuery, tableLuid, RevisionType.ACTIVE, siteId);
    }
    
}
