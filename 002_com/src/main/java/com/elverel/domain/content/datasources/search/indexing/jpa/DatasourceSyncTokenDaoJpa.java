/*
 * Reads and removes per-datasource sync tokens in content_sync_token for one site. getSyncTokens
 * pages through the site's top-level datasources in id order, pairs each one with its token, or
 * with null when it has none, and reports whether more rows follow. deleteOrphanedSyncTokens
 * removes this content type's tokens whose datasource row no longer exists. That call runs under
 * TransactionLoggerAspect's long-running transaction tracking; its closure calls the Spring
 * transaction advice, whose closure in turn runs the SQL body, and the static join point built at
 * class load is shared along that chain.
 */
package com.elverel.domain.content.datasources.search.indexing.jpa;

import com.vallalor.sites.SiteIdentifier;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.search.ContentTypeCasing;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.jpa.ContentSyncTokenDaoJpa;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

import tableau.content.sync.IOriginal;

/**
 * Registered as the Spring component datasource-sync-token-dao; m_entityManager and m_contentType
 * are inherited from ContentSyncTokenDaoJpa, since they are not declared here.
 */
@SuppressWarnings("checkstyle:TypecastParenPad")
@Component("datasource-sync-token-dao")
public class DatasourceSyncTokenDaoJpa extends ContentSyncTokenDaoJpa {

    // Static join point describing the execution of deleteOrphanedSyncTokens.
    private static JoinPoint.StaticPart s_deleteOrphanedSyncTokensStaticPart;

    /**
     * Class initialization builds the static join point before any method runs, so
     * deleteOrphanedSyncTokens never reads it unset.
     */
    static
    {
        initJoinPoints();
    }

    public DatasourceSyncTokenDaoJpa()
    {
        // Passes the datasource content type name to the base class; queries bind it after
        // ContentTypeCasing.transform.
        super("datasource");
    }

    @Override
    public IContentSyncTokenDao.IPageOfOriginals getSyncTokens(SiteIdentifier siteIdentifier, long startingId, int batchSize)
    {
        // The left join keeps datasources that have no token, which come back with a null token.
        // startingId is inclusive, and parent_type IS NULL keeps only datasources without a
        // parent.
        final String sql = " SELECT ds.id, t.sync_token"
                + "  FROM datasources ds"
                + "  LEFT OUTER JOIN content_sync_token t"
                + "  ON ds.id = t.id AND t.content_type = :contentType"
                + "  WHERE ds.site_id = :siteId AND ds.id >= :id AND ds.parent_type IS NULL"
                + "  ORDER BY ds.id";

        Query query = m_entityManager.createNativeQuery(sql);
        query.setParameter("id", startingId);
        query.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
        query.setParameter("siteId", siteIdentifier.getId());

        // Fetch 1 more row than requested, so that a result set larger than the
        // requested size shows that there are more rows to fetch.
        query.setMaxResults(batchSize + 1);

        // Each row comes back as an Object array of id and token, in ascending id order.
        List results = query.getResultList();

        Function<Object[], IOriginal> convertToOriginal = (Object[] rs) -> {
            // The id column is cast to Integer and widened to long.
            final long syncId = ((Integer)rs[0]).longValue();
            final String syncToken = (String)rs[1];
            return new IOriginal() {
                @Override
                public long getSyncId()
                {
                    return syncId;
                }

                @Override
                public String getSyncToken()
                {
                    return syncToken;
                }
            };
        };

        // Example: batchSize 100 asks for 101 rows; if 101 arrive, next is true and limit keeps
        // only the first 100; if 60 arrive, next is false and all 60 are kept.
        final boolean next = results.size() > batchSize;
        final List items = (List)results.stream()
                .map((Object obj) -> (Object[])obj)
                .map(convertToOriginal)
                .limit((long)batchSize)
                .collect(Collectors.toList());

        // next and items are computed once, so the page is a fixed snapshot of this query.
        return new IContentSyncTokenDao.IPageOfOriginals() {
            @Override
            public boolean hasNext()
            {
                return next;
            }

            @Override
            public List<IOriginal> getItems()
            {
                return items;
            }
        };
    }

    /**
     * Deletes the datasource sync tokens of the given site whose datasource no longer exists.
     *
     * @param siteIdentifier The site whose orphaned sync tokens are deleted.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteOrphanedSyncTokens(SiteIdentifier siteIdentifier)
    {
        // Builds the runtime join point from the static part, with this as both caller and target
        // and the site as the only argument.
        JoinPoint joinPoint = Factory.makeJP(s_deleteOrphanedSyncTokensStaticPart, this, this, siteIdentifier);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // The order here matters: the closures read index 0 as the DAO, 1 as the site and 2 as the
        // join point.
        Object[] state = new Object[] { this, siteIdentifier, joinPoint };
        // Runs the transactional body under the long-running transaction tracker.
        aspect.trackLongRunningTransaction(
                new DeleteOrphanedSyncTokensTransactionalClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Holds the actual delete; it is reached only through DeleteOrphanedSyncTokensBodyClosure,
     * inside the transaction set up by deleteOrphanedSyncTokensTransactional.
     */
    static final void deleteOrphanedSyncTokensBody(DatasourceSyncTokenDaoJpa dao, SiteIdentifier siteIdentifier,
            JoinPoint joinPoint)
    {
        // The subquery picks this content type's tokens for the site whose id has no datasources
        // row and locks them with FOR UPDATE in content_type then id order; the outer DELETE
        // removes exactly those rows by id and content type.
        final String sql = "DELETE FROM content_sync_token cst USING "
            + "(SELECT inner_cst.id, inner_cst.content_type "
            + "FROM content_sync_token inner_cst "
            + "WHERE inner_cst.content_type=:contentType "
            + "AND inner_cst.site_id=:siteId "
            + "AND NOT EXISTS (SELECT 1 FROM datasources WHERE id = inner_cst.id) "
            + "AND site_id=:siteId "
            + "ORDER BY inner_cst.content_type, inner_cst.id "
            + "FOR UPDATE) orphans "
            + "WHERE cst.id = orphans.id "
            + "AND cst.content_type = orphans.content_type;";

        Query query = dao.m_entityManager.createNativeQuery(sql);
        query.setParameter("contentType", ContentTypeCasing.transform(dao.m_contentType));
        query.setParameter("siteId", siteIdentifier.getId());
        // A JPA update query needs an active transaction, and the surrounding Spring advice
        // supplies it.
        query.executeUpdate();
    }

    /**
     * Middle step of the chain: wraps the body in DeleteOrphanedSyncTokensBodyClosure and passes
     * it to AnnotationTransactionAspect's around advice with the shared static part, so the delete
     * runs in a transaction that rolls back on any Exception.
     */
    static final void deleteOrphanedSyncTokensTransactional(DatasourceSyncTokenDaoJpa dao,
            SiteIdentifier siteIdentifier, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] { dao, siteIdentifier, joinPoint };
        // Runs the body inside the Spring transaction advice.
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao,
                new DeleteOrphanedSyncTokensBodyClosure(state), s_deleteOrphanedSyncTokensStaticPart);
    }

    private static void initJoinPoints()
    {
        Factory factory = new Factory("DatasourceSyncTokenDaoJpa.java", DatasourceSyncTokenDaoJpa.class);
        // Describes the execution of deleteOrphanedSyncTokens, with its declaring class, single
        // SiteIdentifier parameter and void return; deleteOrphanedSyncTokens and the transaction
        // advice both use this static part.
        s_deleteOrphanedSyncTokensStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteOrphanedSyncTokens",
                        "com.elverel.domain.content.datasources.search.indexing.jpa.DatasourceSyncTokenDaoJpa",
                        "com.vallalor.sites.SiteIdentifier", "siteIdentifier", "", "void"), 32);
    }
}
