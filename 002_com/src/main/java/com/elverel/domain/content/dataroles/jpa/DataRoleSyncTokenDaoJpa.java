/*
 * Handles sync tokens for data roles with native SQL over the data_roles and content_sync_token
 * tables. getSyncTokens returns one page of data role ids, each paired with its token if one
 * exists. deleteOrphanedSyncTokens removes this site's tokens of this content type whose data role
 * row is gone. The delete goes through TransactionLoggerAspect first, then Spring's transaction
 * aspect, then the SQL body, using the static join point part that the static initializer fills.
 */
package com.elverel.domain.content.dataroles.jpa;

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

@SuppressWarnings({"cast", "unused"})
@Component("datarole-sync-token-dao")
public class DataRoleSyncTokenDaoJpa extends ContentSyncTokenDaoJpa {

    public DataRoleSyncTokenDaoJpa() {
        // The queries below bind the transformed m_contentType as :contentType, so both methods
        // act on the same token rows.
        super("datarole");
    }

    // REQUIRED joins the caller's transaction or starts a new one, and any Exception rolls it
    // back.
    @Transactional(
        rollbackFor = Exception.class,
        propagation = Propagation.REQUIRED
    )
    public void deleteOrphanedSyncTokens(final SiteIdentifier siteIdentifier) {
        final JoinPoint joinPoint = Factory.makeJP(deleteOrphanedSyncTokensJp, this, this, siteIdentifier);
        final TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // AjcClosure3 reads the instance, site and join point from these slots.
        final Object[] args = new Object[3];
        args[0] = this;
        args[1] = siteIdentifier;
        args[2] = joinPoint;
        // 69648 are the AspectJ closure flags for this join point
        aspect.trackLongRunningTransaction(new DataRoleSyncTokenDaoJpa$AjcClosure3(args).linkClosureAndJoinPoint(69648));
    }

    @Override
    public IContentSyncTokenDao.IPageOfOriginals getSyncTokens(final SiteIdentifier siteIdentifier,
                                                  final long startAtId, final int limit) {
        // The left outer join keeps data roles that have no token, with a null sync_token.
        // startAtId is inclusive here (>=).
        final String sql =
                " SELECT c.id, w.sync_token " +
                " FROM data_roles c " +
                " LEFT OUTER JOIN content_sync_token w " +
                " ON c.id = w.id AND w.content_type = :contentType " +
                " WHERE c.site_id = :siteId AND c.id >= :id " +
                " ORDER BY c.id";

        final Query query = m_entityManager.createNativeQuery(sql);
        query.setParameter("id", startAtId);
        query.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
        query.setParameter("siteId", siteIdentifier.getId());
        query.setMaxResults(limit + 1);  // return one extra record to determine hasNext()
        final List<?> results = query.getResultList();

        final Function<Object[], IOriginal> convertToOriginal = valuesArray -> {
            // The id column must come back as an Integer: the (int) cast unboxes it, and the value
            // widens to long.
            final long syncId = (int) valuesArray[0];
            // Null when no token row matched the join.
            final String syncToken = (String) valuesArray[1];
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

        // Example: with limit 100, up to 101 rows are fetched; if 101 arrive, next is true and
        // limit() below drops the extra row. With limit 0, one row is fetched and only decides
        // hasNext.
        final boolean next = results.size() > limit;
        final List<IOriginal> items = (List<IOriginal>) results.stream()
                // Elements in results are Object[] but since JPA doesn't give types I can't know this
                // However I know it so I am going to cast
                .map(o -> (Object[]) o)
                .map(convertToOriginal)
                .limit(limit)
                .collect(Collectors.toList());

        // The page captures next and items, so every call returns the same values.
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

    // Delete body run inside the transaction: it removes content_sync_token rows for this content
    // type and site whose id has no data_roles row.
    static final void deleteOrphanedSyncTokens_aroundBody0(DataRoleSyncTokenDaoJpa jpa, SiteIdentifier siteIdentifier, JoinPoint inv) {
        // Locks the orphaned rows in a fixed order before deleting them
        final String sql = "DELETE FROM content_sync_token cst USING " +
            "(SELECT inner_cst.id, inner_cst.content_type " +
            "FROM content_sync_token inner_cst " +
            "WHERE inner_cst.content_type=:contentType AND " +
            "inner_cst.site_id=:siteId AND " +
            "NOT EXISTS (SELECT 1 FROM data_roles WHERE id = inner_cst.id) AND " +
            "site_id=:siteId " +
            "ORDER BY inner_cst.content_type, inner_cst.id " +
            "FOR UPDATE) orphans " +
            "WHERE cst.id = orphans.id AND cst.content_type = orphans.content_type;";
        final Query query = jpa.m_entityManager.createNativeQuery(sql);
        query.setParameter("contentType", ContentTypeCasing.transform(jpa.m_contentType));
        query.setParameter("siteId", siteIdentifier.getId());
        // executeUpdate needs an active transaction, which the transaction aspect supplies. The
        // returned row count is ignored.
        query.executeUpdate();
    }

    // Runs the delete inside the transaction aspect.
    static final void deleteOrphanedSyncTokens_aroundBody2(DataRoleSyncTokenDaoJpa jpa, SiteIdentifier siteIdentifier, JoinPoint inv) {
        Object[] args = new Object[3];
        args[0] = jpa;
        args[1] = siteIdentifier;
        args[2] = inv;
        // The transaction advice uses deleteOrphanedSyncTokensJp to find the REQUIRED,
        // roll-back-on-Exception settings.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(jpa, new DataRoleSyncTokenDaoJpa$AjcClosure1(args), deleteOrphanedSyncTokensJp);
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("DataRoleSyncTokenDaoJpa.java", DataRoleSyncTokenDaoJpa.class);
        // Describes deleteOrphanedSyncTokens by name, declaring type, parameter type and name, and
        // void return.
        deleteOrphanedSyncTokensJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteOrphanedSyncTokens", "com.elverel.domain.content.dataroles.jpa.DataRoleSyncTokenDaoJpa", "com.vallalor.sites.SiteIdentifier", "siteIdentifier", "", "void"), 48);
    }

    static {
        ajc$preClinit();
    }

    // Declared after the static block but has no initializer, so the value ajc$preClinit assigns
    // is kept.
    private static JoinPoint.StaticPart deleteOrphanedSyncTokensJp;
}
