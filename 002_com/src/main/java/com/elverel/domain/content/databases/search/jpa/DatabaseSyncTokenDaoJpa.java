package com.elverel.domain.content.databases.search.jpa;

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
 * This class is responsible for implementing {@code IContentSyncTokenDao} interface for the content type: Databases.
 */
@Component(value = "database-sync-token-dao")
public class DatabaseSyncTokenDaoJpa extends ContentSyncTokenDaoJpa
{
    /**
     * Static join-point descriptor for deleteOrphanedSyncTokens. It is built once and handed to
     * both the logging advice and the transaction advice.
     */
    private static JoinPoint.StaticPart deleteOrphanedSyncTokensStaticPart;

    static {
        // Must run before any call to deleteOrphanedSyncTokens, because both advice chains read
        // the static part set here.
        initJoinPoints();
    }

    /**
     * Constructor that sets the type of content to use in interactions with persistence layer
     */
    public DatabaseSyncTokenDaoJpa() {
        // The content type key is passed through ContentTypeCasing.transform before it is bound as
        // :contentType in both queries.
        super("database");
    }

    /**
     * Order of execution is logger advice, then transaction advice, then the delete body. Any
     * exception, checked or not, rolls the transaction back.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteOrphanedSyncTokens(SiteIdentifier siteIdentifier)
    {
        // The join point carries this as both the executing and the target object, and the site id
        // as its only argument.
        JoinPoint joinPoint = Factory.makeJP(deleteOrphanedSyncTokensStaticPart, this, this, siteIdentifier);
        TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
        // State order is dao, site id, join point. Both closures read these slots by position, so
        // the order must not change.
        Object[] state = new Object[] { this, siteIdentifier, joinPoint };
        // The transaction logger wraps the transactional execution of the delete
        loggerAspect.trackLongRunningTransaction(
                new DeleteOrphanedSyncTokensTransactionClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * This method makes a native query to the database for a list of Databases that includes the id of the database
     * as well as the syncToken for the database in the content_sync_token table.
     *
     * @param startAtId long that is the id to begin filtering at
     * @param limit int that is the maximum number of items to return
     * @return A page of IOriginal objects that contain the syncToken and id for the queried databases
     */
    @Override
    public IContentSyncTokenDao.IPageOfOriginals getSyncTokens(SiteIdentifier siteIdentifier, long startAtId, int limit) {
        // The left outer join keeps databases that have no token row; for them sync_token comes
        // back null. Ordering by id makes paging by startAtId stable, and the bound is inclusive.
        String query = " SELECT c.id, w.sync_token "
            + " FROM database_assets c "
            + " LEFT OUTER JOIN content_sync_token w "
            + " ON c.id = w.id AND w.content_type = :contentType "
            + " WHERE c.site_id = :siteId AND c.id >= :id "
            + " ORDER BY c.id";

        Query originalsQuery = m_entityManager.createNativeQuery(query);
        originalsQuery.setParameter("id", startAtId);
        originalsQuery.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
        originalsQuery.setParameter("siteId", siteIdentifier.getId());
        // One row past the limit is fetched only to learn whether another page exists. With limit
        // 100 the query asks for 101 rows; getting 101 sets hasNext and returns the first 100.
        originalsQuery.setMaxResults(limit + 1);

        List<Object> results = originalsQuery.getResultList();

        Function<Object[], IOriginal> converter = objectForm -> {
            // The id column must come back as Integer; it is widened to long here. Any other
            // numeric type fails the cast.
            final long syncId = ((Integer)objectForm[0]).intValue();
            final String syncToken = (String)objectForm[1];
            return new IOriginal() {
                @Override
                public long getSyncId() { return syncId; }

                @Override
                public String getSyncToken() { return syncToken; }
            };
        };

        final boolean hasNext = results.size() > limit;

        // The limit drops the extra probe row, so items never holds more than limit entries.
        final List<IOriginal> items = results.stream()
                .map(object -> (Object[])object)
                .map(converter)
                .limit(limit)
                .collect(Collectors.toList());

        return new IContentSyncTokenDao.IPageOfOriginals() {
            @Override
            public boolean hasNext() { return hasNext; }

            @Override
            public List<IOriginal> getItems() { return items; }
        };
    }

    /**
     * Deletes this content type's token rows on the site whose id has no row in database_assets.
     * FOR UPDATE with a fixed ORDER BY locks the orphan rows in the same order in every run before
     * they are deleted, so concurrent runs take their locks in the same sequence. DELETE ... USING
     * is PostgreSQL syntax.
     */
    static final void deleteOrphanedSyncTokensBody(DatabaseSyncTokenDaoJpa dao, SiteIdentifier siteIdentifier,
            JoinPoint joinPoint)
    {
        Query deleteQuery = dao.m_entityManager.createNativeQuery("DELETE FROM content_sync_token cst USING (" +
                "SELECT inner_cst.id, inner_cst.content_type FROM content_sync_token inner_cst " +
                "WHERE inner_cst.content_type=:contentType " +
                "AND inner_cst.site_id=:siteId " +
                "AND NOT EXISTS " +
                "(SELECT 1 FROM database_assets " +
                "WHERE id = inner_cst.id) " +
                "AND site_id=:siteId " +
                "ORDER BY inner_cst.content_type, inner_cst.id " +
                "FOR UPDATE) orphans " +
                "WHERE cst.id = orphans.id AND cst.content_type = orphans.content_type;");

        deleteQuery.setParameter("contentType", ContentTypeCasing.transform(dao.m_contentType));
        deleteQuery.setParameter("siteId", siteIdentifier.getId());
        deleteQuery.executeUpdate();
    }

    /**
     * Hands the delete body to Spring's annotation transaction advice. That advice opens a
     * transaction or joins the current one, as REQUIRED directs, and commits or rolls back around
     * it.
     */
    static final void deleteOrphanedSyncTokensTransactional(DatabaseSyncTokenDaoJpa dao, SiteIdentifier siteIdentifier,
            JoinPoint joinPoint)
    {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] { dao, siteIdentifier, joinPoint };
        // Runs the delete body inside the Spring transaction advice
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao,
                new DeleteOrphanedSyncTokensAroundClosure(state), deleteOrphanedSyncTokensStaticPart);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("DatabaseSyncTokenDaoJpa.java", DatabaseSyncTokenDaoJpa.class);
        deleteOrphanedSyncTokensStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteOrphanedSyncTokens",
                "com.elverel.domain.content.databases.search.jpa.DatabaseSyncTokenDaoJpa",
                "com.vallalor.sites.SiteIdentifier", "siteIdentifier", "", "void"), 44);
    }
}
