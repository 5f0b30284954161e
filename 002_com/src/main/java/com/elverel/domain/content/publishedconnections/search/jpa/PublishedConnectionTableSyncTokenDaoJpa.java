/*
 * Keeps search sync tokens in step with the published_connection_tables table for one site, under
 * the bean name and content type "virtualconnectiontable", the type string
 * SearchablePublishedConnectionTable reports. deleteOrphanedSyncTokens removes token rows whose id
 * matches no table row. getSyncTokens returns one page of table ids, in ascending order from an
 * inclusive start id, each paired with its token or null. Both queries use the content type cased
 * by ContentTypeCasing.
 */
package com.elverel.domain.content.publishedconnections.search.jpa;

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

@Component("virtualconnectiontable-sync-token-dao")
public class PublishedConnectionTableSyncTokenDaoJpa extends ContentSyncTokenDaoJpa {

    public PublishedConnectionTableSyncTokenDaoJpa() {
        // Sets m_contentType in the superclass, which both queries below cast before binding.
        super("virtualconnectiontable");
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteOrphanedSyncTokens(SiteIdentifier siteIdentifier) {
        // A token is orphaned when published_connection_tables has no row with its id, whatever
        // that row's site. The orphans are locked FOR UPDATE in a fixed content_type, id order
        // before the outer delete removes the rows matching both keys.
        Query nativeQuery = m_entityManager.createNativeQuery(
                "DELETE FROM content_sync_token cst USING (SELECT inner_cst.id, inner_cst.content_type " +
                "FROM content_sync_token inner_cst " +
                "WHERE inner_cst.content_type=:contentType " +
                        "AND inner_cst.site_id=:siteId " +
                        "AND NOT EXISTS (SELECT 1 FROM published_connection_tables" +
                " WHERE id = inner_cst.id) " +
                        "AND site_id=:siteId "  +
                "ORDER BY inner_cst.content_type, inner_cst.id FOR UPDATE) orphans WHERE cst.id = orphans.id AND cst.content_type = orphans.content_type;");
        nativeQuery.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
        nativeQuery.setParameter("siteId", siteIdentifier.getId());

         // The update count is ignored. The transaction setting joins an existing transaction or
         // starts one, and it rolls back on checked exceptions too.
         nativeQuery.executeUpdate();
    }

    @Override
    public IContentSyncTokenDao.IPageOfOriginals getSyncTokens(SiteIdentifier siteIdentifier, long nextId, int pageSize) {
        // The outer join keeps tables without a token row, so their sync_token is null. Rows start
        // at nextId inclusive and are limited to the site.
        Query query = m_entityManager.createNativeQuery(" SELECT c.id, w.sync_token " +
                " FROM published_connection_tables c " +
                " LEFT OUTER JOIN content_sync_token w " +
                " ON c.id = w.id AND w.content_type = :contentType " +
                " WHERE c.site_id = :siteId AND c.id >= :id " +
                " ORDER BY c.id");
        query.setParameter("id", nextId);
        query.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
        query.setParameter("siteId", siteIdentifier.getId());
        // one extra row tells whether another page follows
        query.setMaxResults(pageSize + 1);
        final List results = query.getResultList();

        // For example, pageSize 20 with 21 rows gives hasNext true, and exactly 20 rows gives
        // false.
        final boolean hasNext = results.size() > pageSize;

        // limit(pageSize) removes the probe row, so a page holds at most pageSize items.
        final List<IOriginal> originals = (List<IOriginal>) results.stream()
                .map(o -> (Object[])o)
                .map((Function<Object[], IOriginal>) valuesArray -> {
                    // The id must arrive as an Integer, or the cast throws ClassCastException. It
                    // is then widened to long for getSyncId.
                    long primaryKey = ((Integer)valuesArray[0]).intValue();
                    String token = (String) valuesArray[1];
                    return new IOriginal() {
                        @Override
                        public long getSyncId() {
                            return primaryKey;
                        }

                        @Override
                        public String getSyncToken() {
                            return token;
                        }
                    };
                }).limit(pageSize)
                .collect(Collectors.toList());

        // The returned page only reads the values computed above and never queries the database
        // again.
        return new IContentSyncTokenDao.IPageOfOriginals() {
            @Override
            public boolean hasNext() {
                return hasNext;
            }

            @Override
            public List<IOriginal> getItems() {
                return originals;
            }
        };
    }

}
