/*
 * Reads and cleans sync tokens for table assets with native SQL on the inherited entity manager.
 * getSyncTokens pages through a site's tables by ascending id and pairs each table with its stored
 * token, if it has one. deleteOrphanedSyncTokens removes tokens whose table row no longer exists.
 * Both queries filter by site and by the inherited content type after ContentTypeCasing.transform,
 * so they touch only this content type's tokens.
 */
package com.elverel.domain.content.tables.search.jpa;

import com.vallalor.sites.SiteIdentifier;
import com.elverel.search.ContentTypeCasing;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.jpa.ContentSyncTokenDaoJpa;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tableau.content.sync.IOriginal;

@Component("table-sync-token-dao")
public class TableSyncTokenDaoJpa extends ContentSyncTokenDaoJpa {

    public TableSyncTokenDaoJpa() {
        // Hands the table content type name to the base class.
        super("table");
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteOrphanedSyncTokens(final SiteIdentifier siteIdentifier) {
        // The inner select locks the orphan rows with FOR UPDATE in a fixed content_type, id
        // order, so concurrent deletions take their locks in the same sequence. The outer DELETE
        // ... USING then removes the matching rows.
        Query q = m_entityManager.createNativeQuery(
                "DELETE FROM content_sync_token cst " +
                "USING (SELECT inner_cst.id, inner_cst.content_type " +
                       "FROM content_sync_token inner_cst " +
                       "WHERE inner_cst.content_type=:contentType " +
                       "AND inner_cst.site_id=:siteId " +
                       "AND NOT EXISTS " +
                            "(SELECT 1 FROM table_assets WHERE id = inner_cst.id) " +
                       "AND site_id=:siteId " +
                       "ORDER BY inner_cst.content_type, inner_cst.id " +
                       "FOR UPDATE) orphans " +
                "WHERE cst.id = orphans.id " +
                "AND cst.content_type = orphans.content_type;");
        q.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
        q.setParameter("siteId", siteIdentifier.getId());
        q.executeUpdate();
    }

    @Override
    public IContentSyncTokenDao.IPageOfOriginals getSyncTokens(
            final SiteIdentifier siteIdentifier,
            long startAtId,
            final int limit) {
        // The left outer join keeps tables that have no token yet, and for those tables the sync
        // token column comes back null.
        Query q = m_entityManager.createNativeQuery(
                " SELECT c.id, w.sync_token " +
                " FROM table_assets c " +
                " LEFT OUTER JOIN content_sync_token w " +
                " ON c.id = w.id AND w.content_type = :contentType " +
                " WHERE c.site_id = :siteId AND c.id >= :id " +
                " ORDER BY c.id");

        // startAtId is inclusive, so the table whose id equals startAtId is part of this page.
        q.setParameter("id", startAtId);
        q.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
        q.setParameter("siteId", siteIdentifier.getId());
        // One extra row tells whether another page follows
        q.setMaxResults(limit + 1);

        // If limit is Integer.MAX_VALUE, limit + 1 wraps to a negative value, and setMaxResults
        // rejects it with IllegalArgumentException.
        List<?> rows = q.getResultList();

        Function<Object[], IOriginal> convertToOriginal = (Object[] o) -> {
            // The id column must arrive as an Integer, and any other numeric type fails this cast
            // with ClassCastException; the value is then widened to long.
            final long syncId = ((Integer)o[0]).intValue();
            final String syncToken = (String)o[1];

            return new IOriginal() {
                @Override
                public long getSyncId() {
                    return syncId;
                }

                @Override
                public String getSyncToken() {
                    return syncToken;
                }
            };
        };

        // Example: with limit 20 and 21 rows fetched, next becomes true and the first 20 items are
        // kept; 20 or fewer rows means this is the last page.
        final boolean next = rows.size() > limit;

        // limit(limit) drops the extra lookahead row, so items never holds more than limit
        // entries.
        final List<IOriginal> items = rows
                .stream()
                .map(o -> (Object[])o)
                .map(convertToOriginal)
                .limit(limit)
                .collect(Collectors.toList());

        return new IContentSyncTokenDao.IPageOfOriginals() {
            @Override
            public boolean hasNext() {
                return next;
            }

            @Override
            public List<IOriginal> getItems() {
                return items;
            }
        };
    }
}
