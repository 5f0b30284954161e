/*
 * Reads and prunes the sync tokens stored in content_sync_token for views, picking rows by the
 * content type "view" given to the superclass. getSyncTokens walks a site's views in id order,
 * pairing each with its token or null, and reports whether more rows follow.
 * deleteOrphanedSyncTokens removes a site's tokens whose view row is gone. The logger closure
 * calls deleteOrphanedSyncTokensAdvised, which hands a transaction closure to the Spring
 * transaction aspect, and that closure runs deleteOrphanedSyncTokensBody.
 */
package com.elverel.domain.content.workbooks.search.jpa;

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
 * Search dao impl for views.
 */
@Component("view-sync-token-dao")
public class ViewSyncTokenDaoJpa
    extends ContentSyncTokenDaoJpa
{
    // Static join point of deleteOrphanedSyncTokens, shared by the logger and transaction aspects.
    private static JoinPoint.StaticPart s_deleteOrphanedSyncTokensJoinPoint;

    static
    {
        // Must run before any delete call, since deleteOrphanedSyncTokens and
        // deleteOrphanedSyncTokensAdvised both read the static join point set here.
        initJoinPoints();
    }

    public ViewSyncTokenDaoJpa()
    {
        // Stored by the superclass as m_contentType. Both queries pass it through
        // ContentTypeCasing.transform before comparing it with content_type.
        super( "view" );
    }

    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void deleteOrphanedSyncTokens( final SiteIdentifier siteIdentifier )
    {
        final JoinPoint joinPoint = Factory.makeJP( s_deleteOrphanedSyncTokensJoinPoint, this, this, siteIdentifier );
        // Both closures read this array by position: 0 is the DAO, 1 the site and 2 the join
        // point. Its order must match their casts.
        final Object[] state = new Object[] { this, siteIdentifier, joinPoint };
        // The logger aspect wraps the transactional delete to track long running transactions.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
            new ViewSyncTokenDaoJpaLoggerClosure( state ).linkClosureAndJoinPoint( 69648 ) );
    }

    /**
     * Get a page of view sync tokens starting from a given view id, ordered by view id.  Views that have no
     * sync token are still returned, with a null token.
     */
    @Override
    public IPageOfOriginals getSyncTokens( SiteIdentifier siteIdentifier, long startAtId, int limit )
    {
        // The left outer join keeps every view of the site even when it has no token row. The
        // content type test sits in the ON clause because in WHERE it would drop those null rows.
        // startAtId is inclusive.
        final Query query = m_entityManager.createNativeQuery( " SELECT c.id, w.sync_token "
            + " FROM views c "
            + " LEFT OUTER JOIN content_sync_token w "
            + " ON c.id = w.id AND w.content_type = :contentType "
            + " WHERE c.site_id = :siteId AND c.id >= :id "
            + " ORDER BY c.id" );
        query.setParameter( "id", startAtId );
        query.setParameter( "contentType", ContentTypeCasing.transform( m_contentType ) );
        query.setParameter( "siteId", siteIdentifier.getId() );
        // One extra row tells whether another page follows. With limit 50, up to 51 rows return; a
        // 51st row sets hasNext and only 50 become items. limit must be below Integer.MAX_VALUE,
        // or limit + 1 overflows to a negative count that JPA rejects.
        query.setMaxResults( limit + 1 );
        final List<?> resultList = query.getResultList();

        // Map the results to IOriginal objects.
        final Function<Object[], IOriginal> convertToOriginal = valuesArray -> {
            // The id column must come back as Integer, and is widened here to long; any other type
            // throws ClassCastException.
            final long syncId = (Integer) valuesArray[0];
            final String syncToken = (String) valuesArray[1];
            return new IOriginal()
            {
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

        final boolean next = resultList.size() > limit;
        final List<IOriginal> items = resultList.stream()
            .map( o -> (Object[]) o )
            .map( convertToOriginal )
            .limit( limit )
            .collect( Collectors.toList() );
        return new IContentSyncTokenDao.IPageOfOriginals()
        {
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
     * Deletes the sync tokens of this site whose view no longer exists.
     */
    static final void deleteOrphanedSyncTokensBody( final ViewSyncTokenDaoJpa dao, final SiteIdentifier siteIdentifier,
        final JoinPoint joinPoint )
    {
        final String contentTypeForQuery = ContentTypeCasing.transform( dao.m_contentType );

        // The inner select finds this site's tokens of this type with no matching views row and
        // locks them with FOR UPDATE in content_type, id order, so concurrent runs take their
        // locks in one sequence. The DELETE then matches rows on both id and content type.
        final Query query = dao.m_entityManager.createNativeQuery(
            "DELETE FROM content_sync_token cst USING "
            + "(SELECT inner_cst.id, inner_cst.content_type FROM content_sync_token inner_cst "
            + "WHERE inner_cst.content_type=:contentType AND inner_cst.site_id=:siteId "
            + "AND NOT EXISTS (SELECT 1 FROM views WHERE id = inner_cst.id) "
            + "AND site_id=:siteId "
            + "ORDER BY inner_cst.content_type, inner_cst.id FOR UPDATE) orphans "
            + "WHERE cst.id = orphans.id AND cst.content_type = orphans.content_type;" );
        query.setParameter( "contentType", contentTypeForQuery );
        query.setParameter( "siteId", siteIdentifier.getId() );
        query.executeUpdate();
    }

    /**
     * Runs the delete inside the Spring transaction aspect.
     */
    static final void deleteOrphanedSyncTokensAdvised( final ViewSyncTokenDaoJpa dao, final SiteIdentifier siteIdentifier,
        final JoinPoint joinPoint )
    {
        // The static join point gives the aspect the method whose @Transactional settings apply.
        // The body therefore joins or starts a transaction that rolls back on any Exception.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] { dao, siteIdentifier, joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c( dao,
            new ViewSyncTokenDaoJpaTransactionClosure( state ), s_deleteOrphanedSyncTokensJoinPoint );
    }

    private static void initJoinPoints()
    {
        final Factory factory = new Factory( "ViewSyncTokenDaoJpa.java", ViewSyncTokenDaoJpa.class );
        // Describes the public void method deleteOrphanedSyncTokens of this class, which takes a
        // SiteIdentifier; it must stay in step with that declaration.
        s_deleteOrphanedSyncTokensJoinPoint = factory.makeSJP( "method-execution",
            factory.makeMethodSig( "1", "deleteOrphanedSyncTokens",
                "com.elverel.domain.content.workbooks.search.jpa.ViewSyncTokenDaoJpa",
                "com.vallalor.sites.SiteIdentifier", "siteIdentifier", "", "void" ), 48 );
    }

}
