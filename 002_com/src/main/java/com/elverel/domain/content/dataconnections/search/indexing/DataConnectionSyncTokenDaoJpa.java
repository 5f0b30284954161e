/*
 * Stores and reads per-site sync tokens for data connections in the shared content_sync_token
 * table, building on the generic JPA token DAO with the content type set to "dataconnection".
 * getSyncTokens pages through a site's data connections in id order and pairs each one with its
 * stored token. deleteOrphanedSyncTokens removes token rows whose data connection row is gone.
 * Both queries run on the inherited m_entityManager and filter by site id and by the content type
 * after ContentTypeCasing has cased it.
 */
package com.elverel.domain.content.dataconnections.search.indexing;

import com.vallalor.sites.SiteIdentifier;
import com.elverel.search.ContentTypeCasing;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.jpa.ContentSyncTokenDaoJpa;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tableau.content.sync.IOriginal;

@Component("unifieddatasource-sync-token-dao")
public class DataConnectionSyncTokenDaoJpa extends ContentSyncTokenDaoJpa {

    public DataConnectionSyncTokenDaoJpa() {
        // The content type name passed to the base DAO for this table's data connection rows.
        super("dataconnection");
    }

    /**
     * Joins the caller's transaction if there is one and starts a new one otherwise; any
     * exception, checked ones included, rolls it back.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteOrphanedSyncTokens(SiteIdentifier siteIdentifier) {
        {
            // An orphan is a token row for this type and site whose id has no row in
            // data_connections. The inner select locks those rows with FOR UPDATE in a fixed
            // order, content type then id, so concurrent runs take row locks in the same sequence.
            // The outer DELETE ... USING then removes exactly those rows, matched on both id and
            // content type.
            final Query query = m_entityManager.createNativeQuery(
                "DELETE FROM content_sync_token cst USING "
                    + "(SELECT inner_cst.id, inner_cst.content_type FROM content_sync_token inner_cst "
                    + "WHERE inner_cst.content_type=:contentType "
                    + "AND inner_cst.site_id=:siteId "
                    + "AND NOT EXISTS (SELECT 1 FROM data_connections WHERE id = inner_cst.id) "
                    + "AND site_id=:siteId "
                    + "ORDER BY inner_cst.content_type, inner_cst.id FOR UPDATE) orphans "
                    + "WHERE cst.id = orphans.id AND cst.content_type = orphans.content_type;"
            );
            query.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
            query.setParameter("siteId", siteIdentifier.getId());
            // The affected-row count is ignored, and a site with no orphans simply deletes
            // nothing.
            query.executeUpdate();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public IContentSyncTokenDao.IPageOfOriginals getSyncTokens(SiteIdentifier siteIdentifier, long startAt, int maxResults) {
        // The query starts from data_connections, so a connection with no token row comes back
        // with a null token, and tokens with no connection are left out.
        final Query query = m_entityManager.createNativeQuery(
            " SELECT c.id, w.sync_token "
                + " FROM data_connections c "
                + " LEFT OUTER JOIN content_sync_token w "
                + " ON c.id = w.id AND w.content_type = :contentType "
                + " WHERE c.site_id = :siteId AND c.id >= :id "
                + " ORDER BY c.id");
        // startAt is inclusive. For ids 5, 7 and 9 with startAt 7, the rows for 7 and 9 come back,
        // so a caller that passes the last id it saw gets that row again.
        query.setParameter("id", startAt);
        query.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
        query.setParameter("siteId", siteIdentifier.getId());
        // One extra row tells whether another page follows
        query.setMaxResults(maxResults + 1);

        final List<Object[]> resultList = query.getResultList();
        // With maxResults 10, up to 11 rows are read. If 11 come back, hasNext is true and limit
        // below drops the eleventh.
        final boolean hasNext = resultList.size() > maxResults;
        final List<IOriginal> items = resultList.stream()
            .map(o -> (Object[])o)
            .map(valuesArray -> {
                // The id column is read as an Integer and widened to long. The token may be null
                // because of the outer join.
                final long syncId = ((Integer)valuesArray[0]);
                final String syncToken = (String)valuesArray[1];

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
            })
            .limit(maxResults)
            .collect(Collectors.toList());
        // hasNext and items are fixed when the page is built, so the returned page never queries
        // again.
        return new IContentSyncTokenDao.IPageOfOriginals() {
            @Override
            public boolean hasNext() {
                return hasNext;
            }

            @Override
            public List<IOriginal> getItems() {
                return items;
            }
        };
    }

}
