/*
 * Reads and updates Revision rows, each scoped by site id, connection, revision type, owner or
 * primary key, and sums extract sizes per site. The re-encryption pass uses two methods in turn:
 * findNonMatchingRowsOfAssetKeyID picks rows still encrypted under another asset key, then
 * updateEncryptedAttribute swaps each row's secured attributes only if they still equal the old
 * snapshot. Each annotated public method builds a JoinPoint from a static part set up once in
 * ajc$preClinit. It passes its arguments through TransactionLoggerAspect and Spring's
 * AnnotationTransactionAspect, and its static aroundBody methods hold the query logic. Queries
 * that read JSON fields are native PostgreSQL SQL; the rest are JPQL.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionDao;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionExtractResult;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.domain.content.publishedconnections.entity.doc.SecuredConnectionAttributes;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for the revisions of published connections: the inflight (being edited), active and
 * historical states of a connection. Revisions are not numbered versions with stored files, so the
 * version lookups of published resource versions find nothing.
 */
@Repository
public class PublishedConnectionRevisionDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<Revision>
        implements IPublishedConnectionRevisionDao {
    /**
     * Static join point descriptions, one per method that goes through the aspects; ajc$preClinit
     * fills each once, and each is later passed to both Factory.makeJP and the transaction aspect.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;

    static {
        // Runs when the class loads, so the static parts are filled before any public method
        // builds its first join point; without it those fields would still be null on that call.
        ajc$preClinit();
    }


    /**
     * Gives the base DAO the entity class it is typed for, so its inherited helpers work on
     * Revision.
     */
    public PublishedConnectionRevisionDaoJpa() {
        super(Revision.class);
    }

    /**
     * Read-only and REQUIRED, so it joins a caller's transaction or opens one, and noRollbackFor
     * keeps a failure here from marking a shared transaction for rollback; the call goes through
     * TransactionLoggerAspect and its result is cast back to Revision.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Revision findByLuid(int siteId, String revisionLuid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, siteId, revisionLuid);
        return (Revision) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionRevisionDaoJpa$AjcClosure3(new Object[] {this, siteId, revisionLuid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Turns the string into a UUID first; a null string (NullPointerException) or a malformed one
     * such as "abc" (IllegalArgumentException) returns null, the same result callers get when no
     * row matches.
     */
    static final Revision findByLuid_aroundBody0(PublishedConnectionRevisionDaoJpa dao, int siteId, String revisionLuid, JoinPoint joinPoint) {
        final UUID luid;
        try {
            luid = UUID.fromString(revisionLuid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        // Binding luid to ?1 and siteId to ?2 keeps the lookup inside one site, so a valid luid
        // that belongs to another site also yields null.
        return dao.queryForTop1Result("SELECT r FROM Revision r WHERE r.luid = ?1 AND r.siteId = ?2", luid, siteId);
    }

    static final Revision findByLuid_aroundBody2(PublishedConnectionRevisionDaoJpa dao, int siteId, String revisionLuid, JoinPoint joinPoint) {
        return (Revision) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionRevisionDaoJpa$AjcClosure1(new Object[] {dao, siteId, revisionLuid, joinPoint}), ajc$tjp_0);
    }

    /**
     * Same read-only transactional path as findByLuid, keyed by the numeric primary key together
     * with the site.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Revision findById(int siteId, int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, siteId, id);
        return (Revision) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionRevisionDaoJpa$AjcClosure7(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Revision findById_aroundBody4(PublishedConnectionRevisionDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        // Parameter order differs from the other queries here: id is ?1 and siteId is ?2, so the
        // arguments must stay in this order.
        return dao.queryForTop1Result("SELECT r FROM Revision r WHERE r.id = ?1 AND r.siteId = ?2", id, siteId);
    }

    static final Revision findById_aroundBody6(PublishedConnectionRevisionDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return (Revision) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionRevisionDaoJpa$AjcClosure5(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Revision> listInflightRevisionsByPublishedConnectionLuidForUser(int siteId, UUID publishedConnectionLuid, int userId) {
        // With three arguments the join point takes them as an Object[] rather than as separate
        // parameters.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] {siteId, publishedConnectionLuid, userId});
        return (List<Revision>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionRevisionDaoJpa$AjcClosure11(new Object[] {this, siteId, publishedConnectionLuid, userId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Only INFLIGHT revisions of one connection owned by userId in the given site; ORDER BY r.id
     * keeps repeated calls listing them in the same order.
     */
    static final List<Revision> listInflightRevisionsByPublishedConnectionLuidForUser_aroundBody8(PublishedConnectionRevisionDaoJpa dao, int siteId, UUID publishedConnectionLuid, int userId, JoinPoint joinPoint) {
        return dao.queryForMultipleResults(
                "SELECT r FROM Revision r WHERE r.siteId = ?1 AND r.publishedConnection.luid = ?2 AND r.revisionType = ?3"
                        + " AND r.ownerId = ?4 ORDER BY r.id",
                siteId, publishedConnectionLuid, RevisionType.INFLIGHT, userId);
    }

    /**
     * Passes the call through AnnotationTransactionAspect with the static part for this method, as
     * the other transactional methods do.
     */
    static final List<Revision> listInflightRevisionsByPublishedConnectionLuidForUser_aroundBody10(PublishedConnectionRevisionDaoJpa dao, int siteId, UUID publishedConnectionLuid, int userId, JoinPoint joinPoint) {
        return (List<Revision>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionRevisionDaoJpa$AjcClosure9(new Object[] {dao, siteId, publishedConnectionLuid, userId, joinPoint}), ajc$tjp_2);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Revision> listInflightRevisionsByPublishedConnectionLuid(int siteId, UUID publishedConnectionLuid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, siteId, publishedConnectionLuid);
        return (List<Revision>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionRevisionDaoJpa$AjcClosure15(new Object[] {this, siteId, publishedConnectionLuid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same filter as the per-user query without the owner condition, so inflight revisions of
     * every user on that connection are listed.
     */
    static final List<Revision> listInflightRevisionsByPublishedConnectionLuid_aroundBody12(PublishedConnectionRevisionDaoJpa dao, int siteId, UUID publishedConnectionLuid, JoinPoint joinPoint) {
        return dao.queryForMultipleResults(
                "SELECT r FROM Revision r WHERE r.siteId = ?1 AND r.publishedConnection.luid = ?2 AND r.revisionType = ?3 ORDER BY r.id",
                siteId, publishedConnectionLuid, RevisionType.INFLIGHT);
    }

    static final List<Revision> listInflightRevisionsByPublishedConnectionLuid_aroundBody14(PublishedConnectionRevisionDaoJpa dao, int siteId, UUID publishedConnectionLuid, JoinPoint joinPoint) {
        return (List<Revision>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionRevisionDaoJpa$AjcClosure13(new Object[] {dao, siteId, publishedConnectionLuid, joinPoint}), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Revision findActiveRevisionForPublishedConnection(int siteId, int publishedConnectionId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, siteId, publishedConnectionId);
        return (Revision) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionRevisionDaoJpa$AjcClosure19(new Object[] {this, siteId, publishedConnectionId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Looks up by the connection's numeric id and the ACTIVE type; if more than one row were
     * ACTIVE, only the single top result comes back.
     */
    static final Revision findActiveRevisionForPublishedConnection_aroundBody16(PublishedConnectionRevisionDaoJpa dao, int siteId, int publishedConnectionId, JoinPoint joinPoint) {
        return dao.queryForTop1Result(
                "SELECT r FROM Revision r WHERE r.siteId = ?1 AND r.publishedConnection.id = ?2 AND r.revisionType = ?3",
                siteId, publishedConnectionId, RevisionType.ACTIVE);
    }

    /**
     * Routes the active-revision lookup through AnnotationTransactionAspect with its own static
     * part.
     */
    static final Revision findActiveRevisionForPublishedConnection_aroundBody18(PublishedConnectionRevisionDaoJpa dao, int siteId, int publishedConnectionId, JoinPoint joinPoint) {
        return (Revision) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionRevisionDaoJpa$AjcClosure17(new Object[] {dao, siteId, publishedConnectionId, joinPoint}), ajc$tjp_4);
    }

    @Override
    public Revision findActiveRevisionForPublishedConnection(int siteId, UUID publishedConnectionLuid) {
        return queryForTop1Result(
                "SELECT r FROM Revision r WHERE r.siteId = ?1 AND r.publishedConnection.luid = ?2 AND r.revisionType = ?3",
                siteId, publishedConnectionLuid, RevisionType.ACTIVE);
    }

    /**
     * Read-write with rollbackFor Exception, so any exception thrown inside, checked ones
     * included, rolls the transaction back; Conversions.booleanValue unboxes the aspect's Object
     * result.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean deleteById(int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, id);
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionRevisionDaoJpa$AjcClosure23(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Looks up by primary key alone, with no site check; a missing id returns false and removes
     * nothing, so callers can tell a no-op from a delete.
     */
    static final boolean deleteById_aroundBody20(PublishedConnectionRevisionDaoJpa dao, int id, JoinPoint joinPoint) {
        final Revision revision = dao.m_entityManager.find(Revision.class, id);
        if (revision == null) {
            return false;
        }
        // remove only schedules the delete; the row is deleted when the persistence context is
        // flushed or the transaction commits.
        dao.m_entityManager.remove(revision);
        return true;
    }

    /**
     * Sends the delete through AnnotationTransactionAspect so the read-write settings apply.
     */
    static final boolean deleteById_aroundBody22(PublishedConnectionRevisionDaoJpa dao, int id, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionRevisionDaoJpa$AjcClosure21(new Object[] {dao, id, joinPoint}), ajc$tjp_5));
    }

    /**
     * Revisions whose secured connection attributes are encrypted with another asset key than the
     * given one, at most batchSize of them.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Revision> findNonMatchingRowsOfAssetKeyID(Integer assetKeyId, Integer batchSize) {
        // Read-only like the lookups; batchSize may be null.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, assetKeyId, batchSize);
        return (List<Revision>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionRevisionDaoJpa$AjcClosure27(new Object[] {this, assetKeyId, batchSize, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Native SQL because the JSON field reads use PostgreSQL's ->> operator. A row qualifies only
     * when its assetKeyId is set, differs from the given one, and its content is non-empty. With
     * assetKeyId 7, a row under key 5 with content is returned, but rows under key 7, with no key,
     * or with empty content are not. A null assetKeyId makes the comparison never true in SQL, so
     * nothing is returned.
     */
    static final List<Revision> findNonMatchingRowsOfAssetKeyID_aroundBody24(PublishedConnectionRevisionDaoJpa dao, Integer assetKeyId, Integer batchSize, JoinPoint joinPoint) {
        final Query query = dao.m_entityManager.createNativeQuery(
                "SELECT r.* FROM published_connection_revisions r"
                        + " WHERE r.secured_connection_attributes ->> 'assetKeyId' IS NOT NULL"
                        + " AND CAST(r.secured_connection_attributes ->> 'assetKeyId' AS integer) <> :assetKeyId"
                        + " AND COALESCE(r.secured_connection_attributes ->> 'content', '') <> ''"
                        + " ORDER BY r.id", Revision.class)
                .setParameter("assetKeyId", assetKeyId);
        // A null batchSize means no limit; with ORDER BY r.id, once a batch has been updated to
        // the new key the next call returns the following rows.
        if (batchSize != null) {
            query.setMaxResults(batchSize);
        }
        // The native query returns a raw List, hence the unchecked cast to the entity list.
        @SuppressWarnings("unchecked")
        final List<Revision> revisions = query.getResultList();
        return revisions;
    }

    /**
     * Passes the batch query through AnnotationTransactionAspect under its read-only settings.
     */
    static final List<Revision> findNonMatchingRowsOfAssetKeyID_aroundBody26(PublishedConnectionRevisionDaoJpa dao, Integer assetKeyId, Integer batchSize, JoinPoint joinPoint) {
        return (List<Revision>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionRevisionDaoJpa$AjcClosure25(new Object[] {dao, assetKeyId, batchSize, joinPoint}), ajc$tjp_6);
    }

    /**
     * Replaces the secured connection attributes of a revision with the newly encrypted ones, only
     * while the revision still holds the old ones; returns whether it did.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean updateEncryptedAttribute(EncryptedAttribute newAttribute, EncryptedAttribute oldAttribute, Integer revisionId) {
        // Read-write; any exception rolls back the update.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] {newAttribute, oldAttribute, revisionId});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionRevisionDaoJpa$AjcClosure31(new Object[] {this, newAttribute, oldAttribute, revisionId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Works as a compare-and-set on the loaded entity. It returns false without writing when the
     * id is gone, the revision has no secured attributes, or the stored key or content no longer
     * equals oldAttribute. For example, with old key 5 and content "X", a row already moved to key
     * 7 is left alone. oldAttribute and newAttribute must be non-null, since both are read
     * unguarded.
     */
    static final boolean updateEncryptedAttribute_aroundBody28(PublishedConnectionRevisionDaoJpa dao, EncryptedAttribute newAttribute, EncryptedAttribute oldAttribute, Integer revisionId, JoinPoint joinPoint) {
        final Revision revision = dao.m_entityManager.find(Revision.class, revisionId);
        if (revision == null) {
            return false;
        }
        final SecuredConnectionAttributes attributes = revision.getSecuredConnectionAttributes();
        if (attributes == null
                || !Objects.equals(attributes.getAssetKeyId(), oldAttribute.getAssetKeyId())
                || !Objects.equals(attributes.getContent(), oldAttribute.getEncryptedText())) {
            return false;
        }
        // Key and content are set together so the stored ciphertext always matches the key id it
        // is recorded under.
        attributes.setAssetKeyId(newAttribute.getAssetKeyId());
        attributes.setContent(newAttribute.getEncryptedText());
        // Flushes inside the transaction so a failed write surfaces here, under rollbackFor,
        // rather than later at commit.
        dao.m_entityManager.flush();
        return true;
    }

    /**
     * Routes the update through AnnotationTransactionAspect so its rollback rules wrap the
     * compare-and-set.
     */
    static final boolean updateEncryptedAttribute_aroundBody30(PublishedConnectionRevisionDaoJpa dao, EncryptedAttribute newAttribute, EncryptedAttribute oldAttribute, Integer revisionId, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionRevisionDaoJpa$AjcClosure29(new Object[] {dao, newAttribute, oldAttribute, revisionId, joinPoint}), ajc$tjp_7));
    }

    /** Extract bytes of the active revisions, per site. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, Long> getStorageUsed(Set<Integer> siteIds) {
        // Read-only; returns a map keyed by site id.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, siteIds);
        return (Map<Integer, Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionRevisionDaoJpa$AjcClosure35(new Object[] {this, siteIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null or empty set returns an empty map without running the query, which also keeps an
     * empty IN list out of the SQL.
     */
    static final Map<Integer, Long> getStorageUsed_aroundBody32(PublishedConnectionRevisionDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        final Map<Integer, Long> storage = new HashMap<>();
        if (siteIds == null || siteIds.isEmpty()) {
            return storage;
        }
        final List<Revision> revisions = dao.m_entityManager.createQuery(
                "SELECT r FROM Revision r WHERE r.siteId IN (:siteIds) AND r.revisionType = :active", Revision.class)
                .setParameter("siteIds", siteIds)
                .setParameter("active", RevisionType.ACTIVE)
                .getResultList();
        // Sums in memory per site with merge, skipping null extract sizes. Sites with no active
        // revisions, or only null sizes, are absent from the map. For example, site 1 with sizes
        // 100 and 50 and site 2 with one null size give {1=150}.
        for (Revision revision : revisions) {
            final Long size = revision.getExtractSize();
            if (size != null) {
                storage.merge(revision.getSiteId(), size, Long::sum);
            }
        }
        return storage;
    }

    /**
     * Passes the storage sum through AnnotationTransactionAspect under its read-only settings.
     */
    static final Map<Integer, Long> getStorageUsed_aroundBody34(PublishedConnectionRevisionDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        return (Map<Integer, Long>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionRevisionDaoJpa$AjcClosure33(new Object[] {dao, siteIds, joinPoint}), ajc$tjp_8);
    }

    /**
     * Not site-scoped and not transactional here. It lists INFLIGHT revisions with updatedAt
     * strictly before the cutoff, converted with Date.from, which throws on a null Instant.
     */
    @Override
    public List<Revision> listAllInflightRevisionsNotUpdatedSince(Instant timeSinceLastUpdate) {
        return queryForMultipleResults(
                "SELECT r FROM Revision r WHERE r.revisionType = ?1 AND r.updatedAt < ?2 ORDER BY r.id",
                RevisionType.INFLIGHT, Date.from(timeSinceLastUpdate));
    }

    /**
     * A null site id tells listExtractResults to drop the site filter, so every site is included.
     */
    @Override
    public List<RevisionExtractResult> listAllExtractResults(PagingParams page) {
        return listExtractResults(null, page);
    }

    /**
     * Passes the site id so the site filter is added and bound.
     */
    @Override
    public List<RevisionExtractResult> listSiteExtractResults(int siteId, PagingParams page) {
        return listExtractResults(siteId, page);
    }

    /** Revisions that hold an extract result, with their connection, by revision id (each column named once, as Hibernate needs). */
    private List<RevisionExtractResult> listExtractResults(Integer siteId, PagingParams page) {
        // Selected column positions are read by index below: 0 extract id, 1 result version, 2
        // site, 3 revision id, 4 revision luid, 5 connection luid, 6 revision type. Both luids are
        // cast to text so they arrive as strings for UUID.fromString. Reordering these columns
        // requires matching changes to the indices.
        final Query query = m_entityManager.createNativeQuery(
                "SELECT r.system_properties ->> 'extractId' AS extract_id,"
                        + " CAST(r.system_properties ->> 'extractResultVersion' AS integer) AS extract_result_version,"
                        + " r.site_id, r.id, CAST(r.luid AS text) AS revision_luid, CAST(pc.luid AS text) AS pconn_luid, r.revision_type"
                        + " FROM published_connection_revisions r JOIN published_connections pc ON pc.id = r.published_connection_id"
                        + " WHERE r.system_properties ->> 'extractId' IS NOT NULL"
                        + " AND r.system_properties ->> 'extractResultVersion' IS NOT NULL"
                        + (siteId == null ? "" : " AND r.site_id = :siteId")
                        + " ORDER BY r.id");
        // Must stay paired with the conditional clause above, because JPA rejects binding a
        // parameter the query does not contain.
        if (siteId != null) {
            query.setParameter("siteId", siteId);
        }
        // A null page or null fields mean no offset or no limit. ORDER BY r.id keeps pages stable;
        // for example, startIndex 20 with maxItems 10 returns the 21st to 30th rows in id order.
        if (page != null && page.startIndex != null) {
            query.setFirstResult(page.startIndex);
        }
        if (page != null && page.maxItems != null) {
            query.setMaxResults(page.maxItems);
        }
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        final List<RevisionExtractResult> results = new ArrayList<>();
        // Numeric columns are read through Number since the driver's exact type may vary.
        // revision_type is used as an index into RevisionType.values(), so the stored numbers must
        // follow the enum's declaration order.
        for (Object[] row : rows) {
            results.add(RevisionExtractResult.newBuilder()
                    .withExtractId((String) row[0])
                    .withExtractResultId(((Number) row[1]).intValue())
                    .withSiteId(((Number) row[2]).intValue())
                    .withRevisionId(((Number) row[3]).intValue())
                    .withRevisionLuid(UUID.fromString((String) row[4]))
                    .withPconnLuid(UUID.fromString((String) row[5]))
                    .withRevisionType(RevisionType.values()[((Number) row[6]).intValue()])
                    .build());
        }
        return results;
    }

    // Revisions are not numbered versions with stored content: the version lookups find nothing.

    @Override
    public Revision findVersionByResourceIdAndVersionNumber(int siteId, int resourceId, int version) {
        return null;
    }

    @Override
    public List<Revision> findVersionsByResourceId(int siteId, int resourceId, int offset, int maxResults, boolean descendingOrder) {
        return Collections.emptyList();
    }

    /**
     * Does nothing for any site or resource and raises no error.
     */
    @Override
    public void deleteContentByResourceIdAndVersionNumber(int siteId, int resourceId, int versionNo) {
    }

    @Override
    public long getVersionCountForResource(int siteId, int resourceId) {
        return 0;
    }

    @Override
    public List<String> getAllVersionContentKeysByType(String resourceType) {
        return Collections.emptyList();
    }

    @Override
    public List<SosItemIdentifier> getAllVersionContentKeysByTypeWithSiteInfo(String resourceType) {
        return Collections.emptyList();
    }

    @Override
    public List<String> getAllVersionContentKeysBySiteAndType(int siteId, String resourceType) {
        return Collections.emptyList();
    }

    @Override
    public Revision findByVersionContentKeyAndType(String dataId, String resourceType) {
        return null;
    }

    /**
     * Leaves every revision on the site in place.
     */
    @Override
    public void deleteAllVersionsOnSite(int siteId) {
    }

    /**
     * No excess versions are removed, for any resource on the site.
     */
    @Override
    public void deleteExcessVersionsFromResources(int siteId, int maxLimit) {
    }

    @Override
    public void deleteExcessVersionsFromResource(int siteId, int maxLimit, int resourceId) {
    }

    /**
     * Returns zero, matching getVersionCountForResource above.
     */
    @Override
    public long getNumVersionsOverLimitOnSite(int siteId, int maxLimit) {
        return 0;
    }

    /**
     * Returns nothing for any SOS type list or start id, so batch walks over SOS items skip
     * revisions.
     */
    @Override
    public List<Revision> findBySosTypes(int startId, int batchSize, Date activityDate, Collection<String> sosTypes) {
        return Collections.emptyList();
    }

    /**
     * Builds one method-execution static part per aspect-routed method. Each signature string
     * lists the method name, declaring class, and colon-separated parameter types and names;
     * renaming such a method or changing its parameters needs the matching string here updated so
     * the join point still describes it.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("PublishedConnectionRevisionDaoJpa.java", PublishedConnectionRevisionDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionRevisionDaoJpa", "int:java.lang.String", "siteId:revisionLuid", "", "com.elverel.domain.content.publishedconnections.entity.Revision"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionRevisionDaoJpa", "int:int", "siteId:id", "", "com.elverel.domain.content.publishedconnections.entity.Revision"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "listInflightRevisionsByPublishedConnectionLuidForUser", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionRevisionDaoJpa", "int:java.util.UUID:int", "siteId:publishedConnectionLuid:userId", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "listInflightRevisionsByPublishedConnectionLuid", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionRevisionDaoJpa", "int:java.util.UUID", "siteId:publishedConnectionLuid", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findActiveRevisionForPublishedConnection", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionRevisionDaoJpa", "int:int", "siteId:publishedConnectionId", "", "com.elverel.domain.content.publishedconnections.entity.Revision"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteById", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionRevisionDaoJpa", "int", "id", "", "boolean"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findNonMatchingRowsOfAssetKeyID", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionRevisionDaoJpa", "java.lang.Integer:java.lang.Integer", "assetKeyId:batchSize", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateEncryptedAttribute", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionRevisionDaoJpa", "com.elverel.domain.user.auth.EncryptedAttribute:com.elverel.domain.user.auth.EncryptedAttribute:java.lang.Integer", "newAttribute:oldAttribute:revisionId", "", "boolean"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStorageUsed", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionRevisionDaoJpa", "java.util.Set", "siteIds", "", "java.util.Map"), 108);
    }
}
