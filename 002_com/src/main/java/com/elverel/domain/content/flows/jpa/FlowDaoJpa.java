/*
 * Provides JPA data access for flows. It covers lookups by id, site, project, owner, luid and the
 * SOS ids of a flow's data, reduced data, graph image and thumbnail, plus counts, per-site storage
 * sums, embedded-credential rekeying and extract-encryption state changes. Each transactional
 * public method builds a JoinPoint from its ajc$tjp_ descriptor and hands a closure over this, its
 * arguments and that join point to TransactionLoggerAspect.trackLongRunningTransaction. A paired
 * static aroundBody method passes a further closure to Spring's AnnotationTransactionAspect around
 * advice, and another aroundBody method holds the actual query on m_entityManager. The descriptors
 * are filled once by ajc$preClinit in the first static initializer, and the state-changing methods
 * flush the persistence context before their bulk JPQL updates.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionQueries;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.google.common.collect.ImmutableMap;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for published flows, also serving as the server content DAO for FLOW content. The
 * flow document, its reduced form, graph image and thumbnail are stored in SOS under their ids; the
 * extract encryption state of a flow follows the site's extract encryption setting.
 */
@Repository
public class FlowDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<Flow> implements IFlowDao, IServerContentDao {
    /**
     * Static join-point descriptors, one for each transactional public method, each read by that
     * method's wrapper when it builds its JoinPoint and again by its aroundBody method when it
     * calls the transaction advice. They stay null until ajc$preClinit has run, so a new method
     * needs its own field here and its own entry there.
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
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;

    static {
        // Static initializers run in text order, so every ajc$tjp_ field is filled before
        // PENDING_STATES and the call descriptor below are set.
        ajc$preClinit();
    }


    /** Pending states, which the extract encryption jobs move on. */
    private static final List<Integer> PENDING_STATES = Arrays.asList(ExtractEncryptionState.PendingEncryption.value(),
            ExtractEncryptionState.PendingDecryption.value(), ExtractEncryptionState.PendingRekey.value());

    /** Join point of the call from findBySiteIdAndLuid to findByLuid, handed to the transaction logger. */
    private static final JoinPoint.StaticPart ajc$tjp_findByLuidCall;

    static {
        // Builds the one method-call descriptor, used by findBySiteIdAndLuid; the others in
        // ajc$preClinit describe method executions. It records siteId and luid as the parameter
        // names and Flow as the return type of the findByLuid call.
        Factory factory = new Factory("FlowDaoJpa.java", FlowDaoJpa.class);
        ajc$tjp_findByLuidCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "findByLuid",
                "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:java.lang.String", "siteId:luid", "",
                "com.elverel.domain.content.flows.entity.Flow"), 90);
    }

    /**
     * Hands Flow.class to the base DAO as its entity type.
     */
    public FlowDaoJpa() {
        super(Flow.class);
    }

    /**
     * Runs a JPQL query whose only parameter is :ids and returns the rows typed as type, so the
     * jpql passed in must use exactly that name. A null or empty ids collection returns a new
     * empty list without creating a query, which also keeps an empty IN list out of the SQL.
     */
    private static <R> List<R> inQuery(FlowDaoJpa dao, String jpql, Class<R> type, Collection<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(jpql, type).setParameter("ids", ids).getResultList();
    }

    /**
     * Runs a JPQL query selecting one string column. siteId is bound only when non-null, so
     * callers pass null exactly when their query text has no :siteId and a value when it does. A
     * mismatch either way fails at bind or execution time.
     */
    private static List<String> strings(FlowDaoJpa dao, String jpql, Integer siteId) {
        final TypedQuery<String> query = dao.m_entityManager.createQuery(jpql, String.class);
        if (siteId != null) {
            query.setParameter("siteId", siteId);
        }
        return query.getResultList();
    }

    /**
     * Looks flows up by primary key; ids with no flow are simply absent from the result. The
     * public body only builds a JoinPoint from ajc$tjp_0 and returns what the tracker returns,
     * cast to the declared type; the query is in findByIds_aroundBody0.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findByIds(Collection<Integer> ids) {
        // The JoinPoint carries this as both this and target and ids as its single argument; the
        // closure array carries the same values for the tracked call.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, ids);
        // The value handed to linkClosureAndJoinPoint is the same in every wrapper except
        // findBySiteIdAndLuid.
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure3(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The null and empty cases come from inQuery. Example: ids [7, 3, 9] where flow 9 does not
     * exist yield flows 3 and 7, in that order, because of ORDER BY f.id.
     */
    static final List<Flow> findByIds_aroundBody0(FlowDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return inQuery(dao, "SELECT f FROM Flow f WHERE f.id IN (:ids) ORDER BY f.id", Flow.class, ids);
    }

    /**
     * Passes a closure over dao, ids and the join point, together with ajc$tjp_0, to
     * AnnotationTransactionAspect's around advice, which applies the read-only REQUIRED
     * transaction declared on findByIds.
     */
    static final List<Flow> findByIds_aroundBody2(FlowDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure1(new Object[] {dao, ids, joinPoint}), ajc$tjp_0);
    }

    /**
     * Returns the flow with this primary key, or null when there is none, as EntityManager.find
     * does. The site is not checked, unlike findBySiteIdAndId.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Flow findById(int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, id);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure7(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Flow findById_aroundBody4(FlowDaoJpa dao, int id, JoinPoint joinPoint) {
        return dao.m_entityManager.find(Flow.class, id);
    }

    static final Flow findById_aroundBody6(FlowDaoJpa dao, int id, JoinPoint joinPoint) {
        return (Flow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure5(new Object[] {dao, id, joinPoint}), ajc$tjp_1);
    }

    /**
     * Returns a flow only when both its site and its id match, so an id from another site gives no
     * flow. siteId binds ?1 and id binds ?2 in the positional query run by queryForTop1Result.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Flow findBySiteIdAndId(int siteId, int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, siteId, id);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure11(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Flow findBySiteIdAndId_aroundBody8(FlowDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT f FROM Flow f WHERE f.siteId = ?1 AND f.id = ?2", siteId, id);
    }

    static final Flow findBySiteIdAndId_aroundBody10(FlowDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return (Flow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure9(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_2);
    }

    /** Ids above startId of the flows owned by the users, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxItems) {
        // With three or more arguments the join point takes them as an Object array instead of
        // separate parameters; the ints are boxed on the way in.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] {userIds, startId, maxItems});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure15(new Object[] {this, userIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Keyset paging: pass the last id of the previous page as startId, and an id below every flow
     * id for the first page, because ids are compared with >. Example: owners {4, 5} owning flows
     * 10, 12, 15 and 20, with startId 12 and maxItems 2, give [15, 20]. A null or empty owner list
     * returns empty without a query.
     */
    static final List<Integer> findIdsOwnedByUserIds_aroundBody12(FlowDaoJpa dao, Collection<Integer> userIds, int startId, int maxItems, JoinPoint joinPoint) {
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT f.id FROM Flow f WHERE f.ownerId IN (:userIds) AND f.id > :startId ORDER BY f.id", Integer.class)
                .setParameter("userIds", userIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Integer> findIdsOwnedByUserIds_aroundBody14(FlowDaoJpa dao, Collection<Integer> userIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure13(new Object[] {dao, userIds, startId, maxItems, joinPoint}), ajc$tjp_3);
    }

    /**
     * Filters the given ids down to those naming a flow in this site, dropping ids that are
     * missing or belong to another site.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getExistingResourceIds(int siteId, Collection<Integer> resourceIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, siteId, resourceIds);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure19(new Object[] {this, siteId, resourceIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The query has no ORDER BY, so the ids come back in database order and not in input order. A
     * null or empty list returns an empty list at once.
     */
    static final List<Integer> getExistingResourceIds_aroundBody16(FlowDaoJpa dao, int siteId, Collection<Integer> resourceIds, JoinPoint joinPoint) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery("SELECT f.id FROM Flow f WHERE f.siteId = :siteId AND f.id IN (:ids)", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", resourceIds)
                .getResultList();
    }

    static final List<Integer> getExistingResourceIds_aroundBody18(FlowDaoJpa dao, int siteId, Collection<Integer> resourceIds, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure17(new Object[] {dao, siteId, resourceIds, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getCountBySiteId(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, siteId);
        // The tracker returns Object, so the boxed count is unwrapped to long with
        // Conversions.longValue; the aroundBody pair below does the same with the transaction
        // advice's result.
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure23(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final long getCountBySiteId_aroundBody20(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // queryForCount runs the COUNT with siteId bound to ?1.
        return dao.queryForCount("SELECT COUNT(f) FROM Flow f WHERE f.siteId = ?1", siteId);
    }

    static final long getCountBySiteId_aroundBody22(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure21(new Object[] {dao, siteId, joinPoint}), ajc$tjp_5));
    }

    /** The site's flows above startId, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findBySitePaged(int siteId, int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] {siteId, startId, maxItems});
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure27(new Object[] {this, siteId, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * queryForNResults takes the limit before the positional values: siteId fills ?1 and startId
     * fills ?2. Example: site flows 3, 8, 11 and 14 with startId 8 and maxItems 2 give flows 11
     * and 14.
     */
    static final List<Flow> findBySitePaged_aroundBody24(FlowDaoJpa dao, int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        return dao.queryForNResults("SELECT f FROM Flow f WHERE f.siteId = ?1 AND f.id > ?2 ORDER BY f.id", maxItems, siteId, startId);
    }

    static final List<Flow> findBySitePaged_aroundBody26(FlowDaoJpa dao, int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure25(new Object[] {dao, siteId, startId, maxItems, joinPoint}), ajc$tjp_6);
    }

    /**
     * Builds the list query from the caller's filter, sorts and paging with
     * FilterSortPageQueryBuilder, and API field names are translated by FlowFieldMapper.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> getFlows(FilterParams filter, List<SortOrderClause> sorts, PagingParams paging) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] {filter, sorts, paging});
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure43(new Object[] {this, filter, sorts, paging, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Flow> getFlows_aroundBody40(FlowDaoJpa dao, FilterParams filter, List<SortOrderClause> sorts, PagingParams paging, JoinPoint joinPoint) {
        // The alias given to select and fromEntity must stay flow, because every path in
        // FlowFieldMapper begins with flow.
        return new FilterSortPageQueryBuilder()
                .select("flow")
                .fromEntity(Flow.class.getName(), "flow")
                .withFieldMapper(new FlowFieldMapper())
                .withFiltering(filter)
                .withSorting(sorts)
                .withPaging(paging)
                .buildTypedQuery(Flow.class, dao.m_entityManager)
                .getResultList();
    }

    static final List<Flow> getFlows_aroundBody42(FlowDaoJpa dao, FilterParams filter, List<SortOrderClause> sorts, PagingParams paging, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure41(new Object[] {dao, filter, sorts, paging, joinPoint}), ajc$tjp_7);
    }

    /** A page (by offset) of the flows the user owns in the site, by id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findByOwnerAndSitePaged(int userId, int siteId, int startIndex, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {userId, siteId, startIndex, maxItems});
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure47(new Object[] {this, userId, siteId, startIndex, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Pages by position and not by key: startIndex counts rows to skip in id order, so flows added
     * or removed between calls can shift rows across pages. userId binds ?1 and siteId binds ?2.
     */
    static final List<Flow> findByOwnerAndSitePaged_aroundBody44(FlowDaoJpa dao, int userId, int siteId, int startIndex, int maxItems, JoinPoint joinPoint) {
        return dao.queryForMultipleResultsPaged(startIndex, maxItems,
                "SELECT f FROM Flow f WHERE f.ownerId = ?1 AND f.siteId = ?2 ORDER BY f.id", userId, siteId);
    }

    static final List<Flow> findByOwnerAndSitePaged_aroundBody46(FlowDaoJpa dao, int userId, int siteId, int startIndex, int maxItems, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure45(new Object[] {dao, userId, siteId, startIndex, maxItems, joinPoint}), ajc$tjp_8);
    }

    /**
     * Lists the data id of every flow in every site, skipping flows that have none.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllDataIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure55(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllDataIds_aroundBody52(FlowDaoJpa dao, JoinPoint joinPoint) {
        // No site filter, so strings gets null and binds no :siteId.
        return strings(dao, "SELECT f.dataId FROM Flow f WHERE f.dataId IS NOT NULL", null);
    }

    static final List<String> getAllDataIds_aroundBody54(FlowDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure53(new Object[] {dao, joinPoint}), ajc$tjp_9);
    }

    /**
     * Pairs each non-null data id with the site of its flow, for callers that address SOS items
     * per site.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<SosItemIdentifier> getAllDataIdsWithSiteInfo() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this);
        return (List<SosItemIdentifier>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure59(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<SosItemIdentifier> getAllDataIdsWithSiteInfo_aroundBody56(FlowDaoJpa dao, JoinPoint joinPoint) {
        // sosItems does the work; f.dataId is the path it selects and tests for NULL.
        return sosItems(dao, "f.dataId");
    }

    static final List<SosItemIdentifier> getAllDataIdsWithSiteInfo_aroundBody58(FlowDaoJpa dao, JoinPoint joinPoint) {
        return (List<SosItemIdentifier>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure57(new Object[] {dao, joinPoint}), ajc$tjp_10);
    }

    /**
     * Lists the reduced data id of every flow in every site, skipping flows that have none.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllReducedDataIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure63(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllReducedDataIds_aroundBody60(FlowDaoJpa dao, JoinPoint joinPoint) {
        return strings(dao, "SELECT f.reducedDataId FROM Flow f WHERE f.reducedDataId IS NOT NULL", null);
    }

    static final List<String> getAllReducedDataIds_aroundBody62(FlowDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure61(new Object[] {dao, joinPoint}), ajc$tjp_11);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<SosItemIdentifier> getAllReducedDataIdsWithSiteInfo() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this);
        return (List<SosItemIdentifier>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure67(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same as the data-id variant, but it selects f.reducedDataId.
     */
    static final List<SosItemIdentifier> getAllReducedDataIdsWithSiteInfo_aroundBody64(FlowDaoJpa dao, JoinPoint joinPoint) {
        return sosItems(dao, "f.reducedDataId");
    }

    static final List<SosItemIdentifier> getAllReducedDataIdsWithSiteInfo_aroundBody66(FlowDaoJpa dao, JoinPoint joinPoint) {
        return (List<SosItemIdentifier>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure65(new Object[] {dao, joinPoint}), ajc$tjp_12);
    }

    /**
     * Selects idPath and f.siteId and turns each row into a SosItemIdentifier for the site's
     * SosSiteContext. row[0] is the id and row[1] the site id, matching the SELECT order. idPath
     * is joined into the query text rather than bound, so it must be a Flow path such as f.dataId.
     */
    private static List<SosItemIdentifier> sosItems(FlowDaoJpa dao, String idPath) {
        return dao.m_entityManager.createQuery(
                "SELECT " + idPath + ", f.siteId FROM Flow f WHERE " + idPath + " IS NOT NULL", Object[].class)
                .getResultList()
                .stream()
                .map(row -> new SosItemIdentifier(new SosSiteContext((Integer) row[1]), (String) row[0]))
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllReducedDataIds(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, siteId);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure71(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllReducedDataIds_aroundBody68(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Site-scoped variant, so the non-null siteId is bound to :siteId by strings.
        return strings(dao, "SELECT f.reducedDataId FROM Flow f WHERE f.reducedDataId IS NOT NULL AND f.siteId = :siteId", siteId);
    }

    static final List<String> getAllReducedDataIds_aroundBody70(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure69(new Object[] {dao, siteId, joinPoint}), ajc$tjp_13);
    }

    /**
     * Returns the flow whose reduced data id matches.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Flow findByReducedDataId(String reducedDataId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, reducedDataId);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure75(new Object[] {this, reducedDataId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Flow findByReducedDataId_aroundBody72(FlowDaoJpa dao, String reducedDataId, JoinPoint joinPoint) {
        // ORDER BY f.id fixes which row comes first when several flows share the reduced data id.
        return dao.queryForTop1Result("SELECT f FROM Flow f WHERE f.reducedDataId = ?1 ORDER BY f.id", reducedDataId);
    }

    static final Flow findByReducedDataId_aroundBody74(FlowDaoJpa dao, String reducedDataId, JoinPoint joinPoint) {
        return (Flow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure73(new Object[] {dao, reducedDataId, joinPoint}), ajc$tjp_14);
    }

    /** Flows have no repository URL of their own, so none matches one. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Flow findByRepositoryUrl(String repositoryUrl, Integer excludeBackgrounderId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, repositoryUrl, excludeBackgrounderId);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure81(new Object[] {this, repositoryUrl, excludeBackgrounderId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Ignores both arguments, excludeBackgrounderId included, and returns null without a query;
     * the tracking and the transaction advice still wrap the call.
     */
    static final Flow findByRepositoryUrl_aroundBody78(FlowDaoJpa dao, String repositoryUrl, Integer excludeBackgrounderId, JoinPoint joinPoint) {
        return null;
    }

    static final Flow findByRepositoryUrl_aroundBody80(FlowDaoJpa dao, String repositoryUrl, Integer excludeBackgrounderId, JoinPoint joinPoint) {
        return (Flow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure79(new Object[] {dao, repositoryUrl, excludeBackgrounderId, joinPoint}), ajc$tjp_15);
    }

    /**
     * Returns the flow whose data id matches; ORDER BY f.id fixes which row comes first if several
     * share it.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Flow findByDataId(String dataId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, dataId);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure85(new Object[] {this, dataId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Flow findByDataId_aroundBody82(FlowDaoJpa dao, String dataId, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT f FROM Flow f WHERE f.dataId = ?1 ORDER BY f.id", dataId);
    }

    static final Flow findByDataId_aroundBody84(FlowDaoJpa dao, String dataId, JoinPoint joinPoint) {
        return (Flow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure83(new Object[] {dao, dataId, joinPoint}), ajc$tjp_16);
    }

    /** The project's flows above startId, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findByProjectPaged(int projectId, int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, new Object[] {projectId, startId, maxItems});
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure89(new Object[] {this, projectId, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Keyset paging within one project, with no site filter: projectId binds ?1 and startId binds
     * ?2, and at most maxItems flows come back in id order.
     */
    static final List<Flow> findByProjectPaged_aroundBody86(FlowDaoJpa dao, int projectId, int startId, int maxItems, JoinPoint joinPoint) {
        return dao.queryForNResults("SELECT f FROM Flow f WHERE f.projectId = ?1 AND f.id > ?2 ORDER BY f.id", maxItems, projectId, startId);
    }

    static final List<Flow> findByProjectPaged_aroundBody88(FlowDaoJpa dao, int projectId, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure87(new Object[] {dao, projectId, startId, maxItems, joinPoint}), ajc$tjp_17);
    }

    /**
     * Takes the luid as text, so callers holding a UUID go through findBySiteIdAndLuid, which
     * converts it back to a string.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Flow findByLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, siteId, luid);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure93(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null or malformed luid returns null instead of throwing: UUID.fromString throws
     * NullPointerException on null and IllegalArgumentException on bad text, and both are caught.
     * The parsed UUID binds ?1 against f.luidUUID and siteId binds ?2, so a luid from another site
     * also finds nothing.
     */
    static final Flow findByLuid_aroundBody90(FlowDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        final UUID luidUuid;
        try {
            luidUuid = UUID.fromString(luid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        return dao.queryForTop1Result("SELECT f FROM Flow f WHERE f.luidUUID = ?1 AND f.siteId = ?2", luidUuid, siteId);
    }

    static final Flow findByLuid_aroundBody92(FlowDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (Flow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure91(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_18);
    }

    /** The call from findBySiteIdAndLuid, run by its closure. */
    static final Flow findByLuid_aroundBody76(FlowDaoJpa ajc$this, FlowDaoJpa target, int siteId, String luid, JoinPoint joinPoint) {
        // Calls findByLuid on target, this instance, so the call passes through findByLuid's own
        // tracking and transaction advice instead of going straight to its query.
        return target.findByLuid(siteId, luid);
    }

    @Override
    public Flow findBySiteIdAndLuid(int siteId, UUID luid) {
        final String luidString = luid == null ? null : luid.toString();
        // Conversions.intObject boxes siteId for the join point's arguments. The join point
        // describes the call to findByLuid and not this method's execution, and the closure gets
        // this twice, as caller and as target.
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_findByLuidCall, this, this, Conversions.intObject(siteId), luidString);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new FlowDaoJpa$AjcClosure77(new Object[] {this, this, siteId, luidString, callJoinPoint}).linkClosureAndJoinPoint(4112));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findByLuids(int siteId, List<UUID> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, siteId, luids);
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure97(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Matches within one site only. Luids that match nothing are skipped, so the result can be
     * shorter than the input, and it is ordered by id and not by input order. A null or empty list
     * returns empty without a query.
     */
    static final List<Flow> findByLuids_aroundBody94(FlowDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT f FROM Flow f WHERE f.siteId = :siteId AND f.luidUUID IN (:luids) ORDER BY f.id", Flow.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    static final List<Flow> findByLuids_aroundBody96(FlowDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure95(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_19);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, siteId, luids);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure101(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same filter as findByLuids but selects only ids. Example: luids for flows 12 and 5 plus one
     * unknown luid give [5, 12].
     */
    static final List<Integer> findIdsByLuids_aroundBody98(FlowDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT f.id FROM Flow f WHERE f.siteId = :siteId AND f.luidUUID IN (:luids) ORDER BY f.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    static final List<Integer> findIdsByLuids_aroundBody100(FlowDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure99(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_20);
    }

    /** Ids above startId of the flows in the projects, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByProjectIds(Collection<Integer> projectIds, int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, new Object[] {projectIds, startId, maxItems});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure105(new Object[] {this, projectIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The project ids alone decide the match, with no site filter. Example: projects {2, 3}
     * holding flows 4, 9 and 13, with startId 4 and maxItems 10, give [9, 13]. A null or empty
     * project list returns empty without a query.
     */
    static final List<Integer> findIdsByProjectIds_aroundBody102(FlowDaoJpa dao, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT f.id FROM Flow f WHERE f.projectId IN (:ids) AND f.id > :startId ORDER BY f.id", Integer.class)
                .setParameter("ids", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Integer> findIdsByProjectIds_aroundBody104(FlowDaoJpa dao, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure103(new Object[] {dao, projectIds, startId, maxItems, joinPoint}), ajc$tjp_21);
    }

    /** The site's flows in the projects above startId, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findByProjectIdsPaged(int siteId, Collection<Integer> projectIds, int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, new Object[] {siteId, projectIds, startId, maxItems});
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure109(new Object[] {this, siteId, projectIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Both the site and the project list must match. An empty or null project list returns empty
     * and does not widen to all of the site's flows.
     */
    static final List<Flow> findByProjectIdsPaged_aroundBody106(FlowDaoJpa dao, int siteId, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT f FROM Flow f WHERE f.siteId = :siteId AND f.projectId IN (:ids) AND f.id > :startId ORDER BY f.id", Flow.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Flow> findByProjectIdsPaged_aroundBody108(FlowDaoJpa dao, int siteId, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure107(new Object[] {dao, siteId, projectIds, startId, maxItems, joinPoint}), ajc$tjp_22);
    }

    /** Flows whose embedded credentials are encrypted with another asset key, at most batchSize. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findNonMatchingRowsOfAssetKeyID(Integer assetKeyId, Integer batchSize) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, assetKeyId, batchSize);
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure113(new Object[] {this, assetKeyId, batchSize, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Flow> findNonMatchingRowsOfAssetKeyID_aroundBody110(FlowDaoJpa dao, Integer assetKeyId, Integer batchSize, JoinPoint joinPoint) {
        // Flows with no key id, or with null or empty embedded text, never match, so only rows
        // holding embedded text under a different key come back, in id order and at most
        // batchSize. Once updateEmbedded has set a row's key to assetKeyId, that row stops
        // matching. A null assetKeyId makes the <> test unknown in SQL, so nothing matches.
        return dao.queryForNResults(
                "SELECT f FROM Flow f WHERE f.assetKeyId IS NOT NULL AND f.assetKeyId <> ?1 AND f.embedded IS NOT NULL AND f.embedded <> ''"
                        + " ORDER BY f.id", batchSize, assetKeyId);
    }

    static final List<Flow> findNonMatchingRowsOfAssetKeyID_aroundBody112(FlowDaoJpa dao, Integer assetKeyId, Integer batchSize, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure111(new Object[] {dao, assetKeyId, batchSize, joinPoint}), ajc$tjp_23);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public int getCountByProjects(List<Integer> projectIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, projectIds);
        // Conversions.intValue unwraps the tracker's boxed result to the declared int.
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure117(new Object[] {this, projectIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Returns 0 for null or empty input without querying. The COUNT comes back as Long and is
     * narrowed with intValue.
     */
    static final int getCountByProjects_aroundBody114(FlowDaoJpa dao, List<Integer> projectIds, JoinPoint joinPoint) {
        if (projectIds == null || projectIds.isEmpty()) {
            return 0;
        }
        return dao.m_entityManager.createQuery("SELECT COUNT(f) FROM Flow f WHERE f.projectId IN (:ids)", Long.class)
                .setParameter("ids", projectIds)
                .getSingleResult().intValue();
    }

    static final int getCountByProjects_aroundBody116(FlowDaoJpa dao, List<Integer> projectIds, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure115(new Object[] {dao, projectIds, joinPoint}), ajc$tjp_24));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Flow findByProjectIdAndName(Integer projectId, String name) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, projectId, name);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure121(new Object[] {this, projectId, name, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * projectId binds ?1 and name binds ?2; the comparison is plain equality, and ORDER BY f.id
     * fixes which flow comes first when names repeat.
     */
    static final Flow findByProjectIdAndName_aroundBody118(FlowDaoJpa dao, Integer projectId, String name, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT f FROM Flow f WHERE f.projectId = ?1 AND f.name = ?2 ORDER BY f.id", projectId, name);
    }

    static final Flow findByProjectIdAndName_aroundBody120(FlowDaoJpa dao, Integer projectId, String name, JoinPoint joinPoint) {
        return (Flow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure119(new Object[] {dao, projectId, name, joinPoint}), ajc$tjp_25);
    }

    /**
     * Replaces the embedded credentials of a flow with the newly encrypted ones, only while the
     * flow still holds the old ones; returns the rows changed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int updateEmbedded(EncryptedAttribute newEmbedded, EncryptedAttribute oldEmbedded, Integer flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, new Object[] {newEmbedded, oldEmbedded, flowId});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure125(new Object[] {this, newEmbedded, oldEmbedded, flowId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int updateEmbedded_aroundBody122(FlowDaoJpa dao, EncryptedAttribute newEmbedded, EncryptedAttribute oldEmbedded, Integer flowId, JoinPoint joinPoint) {
        // Flushes first, because a JPQL bulk UPDATE goes straight to the database: unflushed
        // changes to the same flow would be missed by it or written over it later. Managed Flow
        // instances that are already loaded are not refreshed by the update.
        dao.m_entityManager.flush();
        // Compare-and-set: the row changes only while it still holds the old ciphertext and the
        // old key id, so a concurrent rewrite makes this return 0 instead of being overwritten.
        // The key test becomes IS NULL when the old key is null, because = against a NULL column
        // never matches. Example: old key null and new key 5 give f.assetKeyId IS NULL, and a
        // match sets the key to 5 and returns 1.
        final Query query = dao.m_entityManager.createQuery(
                "UPDATE Flow f SET f.embedded = :newData, f.assetKeyId = :newKeyId WHERE f.id = :id AND f.embedded = :oldData AND "
                        + (oldEmbedded.getAssetKeyId() == null ? "f.assetKeyId IS NULL" : "f.assetKeyId = :oldKeyId"))
                .setParameter("newData", newEmbedded.getEncryptedText())
                .setParameter("newKeyId", newEmbedded.getAssetKeyId())
                .setParameter("oldData", oldEmbedded.getEncryptedText())
                .setParameter("id", flowId);
        // :oldKeyId exists in the query text only when the old key is non-null, so it is bound
        // under exactly that condition; binding it otherwise fails as an unknown parameter.
        if (oldEmbedded.getAssetKeyId() != null) {
            query.setParameter("oldKeyId", oldEmbedded.getAssetKeyId());
        }
        return query.executeUpdate();
    }

    static final int updateEmbedded_aroundBody124(FlowDaoJpa dao, EncryptedAttribute newEmbedded, EncryptedAttribute oldEmbedded, Integer flowId, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure123(new Object[] {dao, newEmbedded, oldEmbedded, flowId, joinPoint}), ajc$tjp_26));
    }

    /** Rows of flow id, owner id, project id, project owner id, project locked. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, contentIds);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure129(new Object[] {this, contentIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Object[]> fetchStructureInfo_aroundBody126(FlowDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        // A null or empty set returns an empty list without a query.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Native SQL against the flows and projects tables, not JPQL. The LEFT JOIN keeps flows
        // with no project, whose two project columns are then null. There is no ORDER BY, and
        // column Java types come from the JDBC driver, so numeric columns are best read through
        // Number.
        final Query query = dao.m_entityManager.createNativeQuery(
                "SELECT f.id, f.owner_id, f.project_id, p.owner_id AS project_owner_id, p.controlled_permissions_enabled"
                        + " FROM flows f LEFT JOIN projects p ON p.id = f.project_id WHERE f.id IN (:contentIds)");
        // The Set is bound as one collection parameter for the IN list.
        query.setParameter("contentIds", contentIds);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        return rows;
    }

    static final List<Object[]> fetchStructureInfo_aroundBody128(FlowDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure127(new Object[] {dao, contentIds, joinPoint}), ajc$tjp_27);
    }

    /**
     * Lists the graph image id of every flow in every site, skipping flows that have none.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllGraphImageIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure133(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllGraphImageIds_aroundBody130(FlowDaoJpa dao, JoinPoint joinPoint) {
        return strings(dao, "SELECT f.graphImageId FROM Flow f WHERE f.graphImageId IS NOT NULL", null);
    }

    static final List<String> getAllGraphImageIds_aroundBody132(FlowDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure131(new Object[] {dao, joinPoint}), ajc$tjp_28);
    }

    /** Rows of [graph image id, site id]. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> getAllGraphImageIdsWithSiteInfo() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure137(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Object[]> getAllGraphImageIdsWithSiteInfo_aroundBody134(FlowDaoJpa dao, JoinPoint joinPoint) {
        // Unlike the data-id variants, these rows come back raw as Object[] and not as
        // SosItemIdentifier; index 0 is the id and index 1 the site id.
        return dao.m_entityManager.createQuery(
                "SELECT f.graphImageId, f.siteId FROM Flow f WHERE f.graphImageId IS NOT NULL", Object[].class).getResultList();
    }

    static final List<Object[]> getAllGraphImageIdsWithSiteInfo_aroundBody136(FlowDaoJpa dao, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure135(new Object[] {dao, joinPoint}), ajc$tjp_29);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllGraphImageIds(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this, siteId);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure141(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllGraphImageIds_aroundBody138(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Site-scoped variant; the non-null siteId is bound by strings.
        return strings(dao, "SELECT f.graphImageId FROM Flow f WHERE f.graphImageId IS NOT NULL AND f.siteId = :siteId", siteId);
    }

    static final List<String> getAllGraphImageIds_aroundBody140(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure139(new Object[] {dao, siteId, joinPoint}), ajc$tjp_30);
    }

    /**
     * Returns the flow using this graph image id; ORDER BY f.id fixes which comes first if several
     * share it.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Flow findByGraphImageId(String graphImageId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, graphImageId);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure145(new Object[] {this, graphImageId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Flow findByGraphImageId_aroundBody142(FlowDaoJpa dao, String graphImageId, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT f FROM Flow f WHERE f.graphImageId = ?1 ORDER BY f.id", graphImageId);
    }

    static final Flow findByGraphImageId_aroundBody144(FlowDaoJpa dao, String graphImageId, JoinPoint joinPoint) {
        return (Flow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure143(new Object[] {dao, graphImageId, joinPoint}), ajc$tjp_31);
    }

    /**
     * Lists the thumbnail id of every flow in every site, skipping flows that have none.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllThumbnailIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure149(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllThumbnailIds_aroundBody146(FlowDaoJpa dao, JoinPoint joinPoint) {
        return strings(dao, "SELECT f.thumbnailId FROM Flow f WHERE f.thumbnailId IS NOT NULL", null);
    }

    static final List<String> getAllThumbnailIds_aroundBody148(FlowDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure147(new Object[] {dao, joinPoint}), ajc$tjp_32);
    }

    /** Rows of [thumbnail id, site id]. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> getAllThumbnailIdsWithSiteInfo() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure153(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Object[]> getAllThumbnailIdsWithSiteInfo_aroundBody150(FlowDaoJpa dao, JoinPoint joinPoint) {
        // Raw rows as with the graph-image variant: index 0 is the thumbnail id and index 1 the
        // site id.
        return dao.m_entityManager.createQuery(
                "SELECT f.thumbnailId, f.siteId FROM Flow f WHERE f.thumbnailId IS NOT NULL", Object[].class).getResultList();
    }

    static final List<Object[]> getAllThumbnailIdsWithSiteInfo_aroundBody152(FlowDaoJpa dao, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure151(new Object[] {dao, joinPoint}), ajc$tjp_33);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllThumbnailIds(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, siteId);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure157(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllThumbnailIds_aroundBody154(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Site-scoped variant; the non-null siteId is bound by strings.
        return strings(dao, "SELECT f.thumbnailId FROM Flow f WHERE f.thumbnailId IS NOT NULL AND f.siteId = :siteId", siteId);
    }

    static final List<String> getAllThumbnailIds_aroundBody156(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure155(new Object[] {dao, siteId, joinPoint}), ajc$tjp_34);
    }

    /**
     * Returns the flow using this thumbnail id; ORDER BY f.id fixes which comes first if several
     * share it.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Flow findByThumbnailId(String thumbnailId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, thumbnailId);
        return (Flow) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure161(new Object[] {this, thumbnailId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Flow findByThumbnailId_aroundBody158(FlowDaoJpa dao, String thumbnailId, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT f FROM Flow f WHERE f.thumbnailId = ?1 ORDER BY f.id", thumbnailId);
    }

    static final Flow findByThumbnailId_aroundBody160(FlowDaoJpa dao, String thumbnailId, JoinPoint joinPoint) {
        return (Flow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure159(new Object[] {dao, thumbnailId, joinPoint}), ajc$tjp_35);
    }

    /**
     * Moves the site's flows that have extracts and whose extracts are unencrypted to
     * PendingEncryption; returns their ids.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, siteId);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure165(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody162(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // The rows whose state is NULL move as well, because moveStates ORs in IS NULL whenever
        // Unencrypted's value is among the from-states.
        return moveStates(dao, siteId, unencryptedNonPendingStates(), ExtractEncryptionState.PendingEncryption);
    }

    static final List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody164(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure163(new Object[] {dao, siteId, joinPoint}), ajc$tjp_36);
    }

    /** Moves the site's flows in a pending state to the given state; returns their ids. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> unsetPendingExtractEncryptionStateOnSite(Integer siteId, ExtractEncryptionState encryptionState) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, siteId, encryptionState);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure169(new Object[] {this, siteId, encryptionState, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> unsetPendingExtractEncryptionStateOnSite_aroundBody166(FlowDaoJpa dao, Integer siteId, ExtractEncryptionState encryptionState, JoinPoint joinPoint) {
        // siteId may be null here, which drops the site filter in moveStates and moves pending
        // flows in every site.
        return moveStates(dao, siteId, PENDING_STATES, encryptionState);
    }

    static final List<Integer> unsetPendingExtractEncryptionStateOnSite_aroundBody168(FlowDaoJpa dao, Integer siteId, ExtractEncryptionState encryptionState, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure167(new Object[] {dao, siteId, encryptionState, joinPoint}), ajc$tjp_37);
    }

    /** Moves the site's flows whose extracts are encrypted to PendingDecryption; returns their ids. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> setPendingExtractEncryptionStateForDisabledEncryption(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this, siteId);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure173(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> setPendingExtractEncryptionStateForDisabledEncryption_aroundBody170(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Only rows whose state equals Encrypted's value move, and only flows with extracts.
        return moveStates(dao, siteId, Arrays.asList(ExtractEncryptionState.Encrypted.value()), ExtractEncryptionState.PendingDecryption);
    }

    static final List<Integer> setPendingExtractEncryptionStateForDisabledEncryption_aroundBody172(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure171(new Object[] {dao, siteId, joinPoint}), ajc$tjp_38);
    }

    /**
     * Lists only Unencrypted's value; when it goes to moveStates, that method adds the NULL-state
     * rows.
     */
    private static List<Integer> unencryptedNonPendingStates() {
        return Arrays.asList(ExtractEncryptionState.Unencrypted.value());
    }

    /**
     * Selects the ids of flows with extracts (dataEngineExtracts true) whose state is in
     * fromStates, then bulk-updates exactly those ids to toState and returns them in id order, so
     * callers learn precisely which rows moved. A null siteId leaves the site filter out and spans
     * every site.
     */
    private static List<Integer> moveStates(FlowDaoJpa dao, Integer siteId, List<Integer> fromStates, ExtractEncryptionState toState) {
        final boolean unencryptedIncluded = fromStates.contains(ExtractEncryptionState.Unencrypted.value());
        // Example: siteId 3 with fromStates [Unencrypted] gives " WHERE f.dataEngineExtracts =
        // true AND f.siteId = :siteId AND (f.extractEncryptionState IN (:fromStates) OR
        // f.extractEncryptionState IS NULL)". The parentheses keep the OR from escaping the ANDs.
        final String where = " WHERE f.dataEngineExtracts = true"
                + (siteId == null ? "" : " AND f.siteId = :siteId")
                + " AND (f.extractEncryptionState IN (:fromStates)" + (unencryptedIncluded ? " OR f.extractEncryptionState IS NULL" : "") + ")";
        final TypedQuery<Integer> select = dao.m_entityManager.createQuery("SELECT f.id FROM Flow f" + where + " ORDER BY f.id", Integer.class)
                .setParameter("fromStates", fromStates);
        // :siteId is only in the text when siteId is non-null, so it is bound under the same test.
        if (siteId != null) {
            select.setParameter("siteId", siteId);
        }
        final List<Integer> ids = select.getResultList();
        // An empty selection skips the update, which also keeps an empty IN list out of the
        // UPDATE.
        if (!ids.isEmpty()) {
            // Flushes before the bulk update for the same reason as updateEmbedded: the UPDATE
            // bypasses the persistence context, and the already loaded entities keep their old
            // state.
            dao.m_entityManager.flush();
            dao.m_entityManager.createQuery("UPDATE Flow f SET f.extractEncryptionState = :toState WHERE f.id IN (:ids)")
                    .setParameter("toState", toState.value())
                    .setParameter("ids", ids)
                    .executeUpdate();
        }
        return ids;
    }

    /**
     * Uses the same filter as moveStates but returns the flows and changes nothing. includeUnset
     * is chosen by the caller and not derived from states, and a null siteId spans every site.
     */
    private static List<Flow> findByStates(FlowDaoJpa dao, Integer siteId, List<Integer> states, boolean includeUnset) {
        final TypedQuery<Flow> query = dao.m_entityManager.createQuery(
                "SELECT f FROM Flow f WHERE f.dataEngineExtracts = true" + (siteId == null ? "" : " AND f.siteId = :siteId")
                        + " AND (f.extractEncryptionState IN (:states)" + (includeUnset ? " OR f.extractEncryptionState IS NULL" : "")
                        + ") ORDER BY f.id", Flow.class)
                .setParameter("states", states);
        if (siteId != null) {
            query.setParameter("siteId", siteId);
        }
        return query.getResultList();
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findFlowsWithEncryptedExtracts(Integer siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this, siteId);
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure177(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Flow> findFlowsWithEncryptedExtracts_aroundBody174(FlowDaoJpa dao, Integer siteId, JoinPoint joinPoint) {
        // NULL-state rows are left out (includeUnset false); findFlowsWithUnencryptedExtracts
        // counts them instead.
        return findByStates(dao, siteId, ExtractEncryptionState.getEncryptedStateValues(), false);
    }

    static final List<Flow> findFlowsWithEncryptedExtracts_aroundBody176(FlowDaoJpa dao, Integer siteId, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure175(new Object[] {dao, siteId, joinPoint}), ajc$tjp_39);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findFlowsWithUnencryptedExtracts(Integer siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, siteId);
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure181(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Flow> findFlowsWithUnencryptedExtracts_aroundBody178(FlowDaoJpa dao, Integer siteId, JoinPoint joinPoint) {
        // Takes every ExtractEncryptionState constant whose isEncrypted() is false and adds the
        // NULL-state rows, so a constant added to the enum is covered without changing the query.
        final List<Integer> unencrypted = Arrays.stream(ExtractEncryptionState.values())
                .filter(state -> !state.isEncrypted()).map(ExtractEncryptionState::value).collect(Collectors.toList());
        return findByStates(dao, siteId, unencrypted, true);
    }

    static final List<Flow> findFlowsWithUnencryptedExtracts_aroundBody180(FlowDaoJpa dao, Integer siteId, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure179(new Object[] {dao, siteId, joinPoint}), ajc$tjp_40);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findFlowsByExtractEncryptionState(Integer siteId, ExtractEncryptionState extractEncryptionState) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, siteId, extractEncryptionState);
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure185(new Object[] {this, siteId, extractEncryptionState, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Flow> findFlowsByExtractEncryptionState_aroundBody182(FlowDaoJpa dao, Integer siteId, ExtractEncryptionState extractEncryptionState, JoinPoint joinPoint) {
        // Only Unencrypted also pulls in the NULL-state rows; every other state matches by value
        // alone. A null extractEncryptionState throws NullPointerException on value() before any
        // query runs.
        return findByStates(dao, siteId, Arrays.asList(extractEncryptionState.value()),
                extractEncryptionState == ExtractEncryptionState.Unencrypted);
    }

    static final List<Flow> findFlowsByExtractEncryptionState_aroundBody184(FlowDaoJpa dao, Integer siteId, ExtractEncryptionState extractEncryptionState, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure183(new Object[] {dao, siteId, extractEncryptionState, joinPoint}), ajc$tjp_41);
    }

    /**
     * Flows in a pending state with ids above startId that are not among the excluded ids, by id,
     * at most limit.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Flow> findSubsetOfFlowsWithPendingEncryptionState(int limit, int startId, List<Integer> excludedIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this, new Object[] {limit, startId, excludedIds});
        return (List<Flow>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure189(new Object[] {this, limit, startId, excludedIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Flow> findSubsetOfFlowsWithPendingEncryptionState_aroundBody186(FlowDaoJpa dao, int limit, int startId, List<Integer> excludedIds, JoinPoint joinPoint) {
        // Scans every site. A null or empty excluded list drops the NOT IN clause instead of
        // binding an empty list, and the clause and its binding share the exclude flag, so they
        // stay in step. Example: pending flows 4, 7, 9 and 12 with startId 5, excluded [9] and
        // limit 2 give flows 7 and 12.
        final boolean exclude = excludedIds != null && !excludedIds.isEmpty();
        final TypedQuery<Flow> query = dao.m_entityManager.createQuery(
                "SELECT f FROM Flow f WHERE f.extractEncryptionState IN (:pending) AND f.id > :startId"
                        + (exclude ? " AND f.id NOT IN (:excluded)" : "") + " ORDER BY f.id", Flow.class)
                .setParameter("pending", PENDING_STATES)
                .setParameter("startId", startId);
        if (exclude) {
            query.setParameter("excluded", excludedIds);
        }
        return query.setMaxResults(limit).getResultList();
    }

    static final List<Flow> findSubsetOfFlowsWithPendingEncryptionState_aroundBody188(FlowDaoJpa dao, int limit, int startId, List<Integer> excludedIds, JoinPoint joinPoint) {
        return (List<Flow>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure187(new Object[] {dao, limit, startId, excludedIds, joinPoint}), ajc$tjp_42);
    }

    /** Moves the flow out of its pending state to the given state; returns whether it was pending. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean unsetPendingExtractEncryptionStateForFlow(int flowId, ExtractEncryptionState state) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this, flowId, state);
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure193(new Object[] {this, flowId, state, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final boolean unsetPendingExtractEncryptionStateForFlow_aroundBody190(FlowDaoJpa dao, int flowId, ExtractEncryptionState state, JoinPoint joinPoint) {
        // Flushes so that the bulk UPDATE below does not skip over unflushed changes to this flow.
        dao.m_entityManager.flush();
        // The IN (:pending) guard makes the change conditional: a flow that was never pending, or
        // was already moved on, updates 0 rows and gives false, which lets a caller tell whether
        // its own call made the move.
        return dao.m_entityManager.createQuery(
                "UPDATE Flow f SET f.extractEncryptionState = :state WHERE f.id = :id AND f.extractEncryptionState IN (:pending)")
                .setParameter("state", state.value())
                .setParameter("id", flowId)
                .setParameter("pending", PENDING_STATES)
                .executeUpdate() > 0;
    }

    static final boolean unsetPendingExtractEncryptionStateForFlow_aroundBody192(FlowDaoJpa dao, int flowId, ExtractEncryptionState state, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure191(new Object[] {dao, flowId, state, joinPoint}), ajc$tjp_43));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public ExtractEncryptionState getExtractEncryptionState(int flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_44, this, this, flowId);
        return (ExtractEncryptionState) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure197(new Object[] {this, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final ExtractEncryptionState getExtractEncryptionState_aroundBody194(FlowDaoJpa dao, int flowId, JoinPoint joinPoint) {
        // Reads the column through a list rather than getSingleResult, so a missing flow gives
        // null instead of NoResultException. A flow whose column is NULL yields a list holding
        // null, which goes to ExtractEncryptionState.fromValue as it is.
        final List<Integer> states = dao.m_entityManager.createQuery(
                "SELECT f.extractEncryptionState FROM Flow f WHERE f.id = :id", Integer.class)
                .setParameter("id", flowId)
                .getResultList();
        return states.isEmpty() ? null : ExtractEncryptionState.fromValue(states.get(0));
    }

    static final ExtractEncryptionState getExtractEncryptionState_aroundBody196(FlowDaoJpa dao, int flowId, JoinPoint joinPoint) {
        return (ExtractEncryptionState) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure195(new Object[] {dao, flowId, joinPoint}), ajc$tjp_44);
    }

    /**
     * Number of the site's flows with extracts in each encryption state, keyed by the state's web
     * client name; every name has an entry.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<String, Integer> getExtractEncryptionStats(Integer siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_45, this, this, siteId);
        return (Map<String, Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure201(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Map<String, Integer> getExtractEncryptionStats_aroundBody198(FlowDaoJpa dao, Integer siteId, JoinPoint joinPoint) {
        // Delegates to ExtractEncryptionQueries with this DAO's entity manager, so the counting
        // runs inside this method's read-only transaction.
        return ExtractEncryptionQueries.getFlowExtractEncryptionStats(siteId, dao.m_entityManager);
    }

    static final Map<String, Integer> getExtractEncryptionStats_aroundBody200(FlowDaoJpa dao, Integer siteId, JoinPoint joinPoint) {
        return (Map<String, Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure199(new Object[] {dao, siteId, joinPoint}), ajc$tjp_45);
    }

    /** Moves the site's flows whose extracts are encrypted to PendingRekey; returns their ids. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowExtracts(Integer siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this, siteId);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure205(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody202(FlowDaoJpa dao, Integer siteId, JoinPoint joinPoint) {
        // Only rows equal to Encrypted's value move, within the site unless siteId is null; the
        // ids returned are those now in PendingRekey.
        return moveStates(dao, siteId, Arrays.asList(ExtractEncryptionState.Encrypted.value()), ExtractEncryptionState.PendingRekey);
    }

    static final List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody204(FlowDaoJpa dao, Integer siteId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure203(new Object[] {dao, siteId, joinPoint}), ajc$tjp_46);
    }

    /** Bytes of flow content stored per site. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, Long> getStorageUsed(Set<Integer> siteIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_47, this, this, siteIds);
        return (Map<Integer, Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure209(new Object[] {this, siteIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Sites with no flows get no entry, while a site whose sizes are all NULL gets 0, since SUM
     * over only NULLs is NULL. The sum is read through Number because the provider picks its Java
     * type. Example: site 1 with sizes 100 and 250, and site 2 with no flows, asked for {1, 2},
     * give {1=350}.
     */
    static final Map<Integer, Long> getStorageUsed_aroundBody206(FlowDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        final Map<Integer, Long> storage = new HashMap<>();
        if (siteIds == null || siteIds.isEmpty()) {
            // A null or empty set returns the new empty map without a query.
            return storage;
        }
        final List<Object[]> rows = dao.m_entityManager.createQuery(
                "SELECT f.siteId, SUM(f.size) FROM Flow f WHERE f.siteId IN (:siteIds) GROUP BY f.siteId", Object[].class)
                .setParameter("siteIds", siteIds)
                .getResultList();
        for (Object[] row : rows) {
            storage.put((Integer) row[0], row[1] == null ? 0L : ((Number) row[1]).longValue());
        }
        return storage;
    }

    static final Map<Integer, Long> getStorageUsed_aroundBody208(FlowDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        return (Map<Integer, Long>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure207(new Object[] {dao, siteIds, joinPoint}), ajc$tjp_47);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getAllCount() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this);
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure31(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final long getAllCount_aroundBody28(FlowDaoJpa dao, JoinPoint joinPoint) {
        // Counts the flows of every site.
        return dao.queryForCount("SELECT COUNT(f) FROM Flow f");
    }

    static final long getAllCount_aroundBody30(FlowDaoJpa dao, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure29(new Object[] {dao, joinPoint}), ajc$tjp_48));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsBySite(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this, siteId);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure39(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findIdsBySite_aroundBody36(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Returns every id in the site at once, in id order, with no limit; findIdsBySitePaged is
        // the paged form.
        return dao.m_entityManager.createQuery("SELECT f.id FROM Flow f WHERE f.siteId = :siteId ORDER BY f.id", Integer.class)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    static final List<Integer> findIdsBySite_aroundBody38(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure37(new Object[] {dao, siteId, joinPoint}), ajc$tjp_49);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getCountByUserAndSite(int userId, int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this, userId, siteId);
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure51(new Object[] {this, userId, siteId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final long getCountByUserAndSite_aroundBody48(FlowDaoJpa dao, int userId, int siteId, JoinPoint joinPoint) {
        // userId binds ?1 and siteId binds ?2.
        return dao.queryForCount("SELECT COUNT(f) FROM Flow f WHERE f.ownerId = ?1 AND f.siteId = ?2", userId, siteId);
    }

    static final long getCountByUserAndSite_aroundBody50(FlowDaoJpa dao, int userId, int siteId, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure49(new Object[] {dao, userId, siteId, joinPoint}), ajc$tjp_50));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllDataIds(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_51, this, this, siteId);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDaoJpa$AjcClosure35(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllDataIds_aroundBody32(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Site-scoped variant of getAllDataIds; the non-null siteId is bound by strings.
        return strings(dao, "SELECT f.dataId FROM Flow f WHERE f.dataId IS NOT NULL AND f.siteId = :siteId", siteId);
    }

    static final List<String> getAllDataIds_aroundBody34(FlowDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDaoJpa$AjcClosure33(new Object[] {dao, siteId, joinPoint}), ajc$tjp_51);
    }

    /**
     * Reports the Flow authorizable type for this DAO.
     */
    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Flow;
    }

    /**
     * Returns the entity class held by the base DAO in m_type.
     */
    @Override
    public Class<Flow> getEntityClass() {
        return m_type;
    }

    /**
     * Reports FLOW as the content type this IServerContentDao serves.
     */
    @Override
    public ContentType handledContentType() {
        return ContentType.FLOW;
    }

    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        return m_entityManager.createQuery(
                "SELECT f.id FROM Flow f WHERE f.siteId = :siteId AND f.id > :startId ORDER BY f.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery("SELECT f.id FROM Flow f WHERE f.name = :name AND f.id IN (:ids) ORDER BY f.id", Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Maps API field names to JPQL paths under the "flow" alias; unknown names map to null.
     */
    private static class FlowFieldMapper implements IFieldMapper {
        /**
         * Built once in the static block and frozen with ImmutableMap.copyOf, so one map serves
         * every mapper instance unchanged.
         */
        private static final Map<String, FieldInfo> MAP;

        static {
            // Each entry pairs an API field name with its JPQL path under the flow alias and its
            // Java type. Example: luid maps to flow.luidUUID typed UUID, so sorting on luid
            // becomes sorting on that column.
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("flow.id", Integer.class));
            map.put("luid", new FieldInfo("flow.luidUUID", UUID.class));
            map.put("name", new FieldInfo("flow.name", String.class));
            map.put("siteId", new FieldInfo("flow.siteId", Integer.class));
            map.put("ownerId", new FieldInfo("flow.ownerId", Integer.class));
            map.put("projectId", new FieldInfo("flow.projectId", Integer.class));
            map.put("hidden", new FieldInfo("flow.hidden", Boolean.class));
            map.put("createdAt", new FieldInfo("flow.createdAt", Date.class));
            map.put("updatedAt", new FieldInfo("flow.updatedAt", Date.class));
            map.put("lastPublishedAt", new FieldInfo("flow.lastPublishedAt", Date.class));
            // ImmutableMap.copyOf rejects null keys and values, and every entry here has both.
            MAP = ImmutableMap.copyOf(map);
        }

        /**
         * A name with no entry, or a null name, returns null from the lookup; what the query
         * builder does with null is up to it.
         */
        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }

    /**
     * Fills every ajc$tjp_ field with a method-execution static part built from the method name,
     * declaring class, colon-separated parameter types and names, and return type. It runs once,
     * from the first static initializer, before any method can build a join point.
     */
    private static void ajc$preClinit() {
        // The factory is bound to FlowDaoJpa.class, so every descriptor names this class as the
        // source of its join points.
        Factory factory = new Factory("FlowDaoJpa.java", FlowDaoJpa.class);
        // A new transactional method needs a field and a line here, and its wrapper must use the
        // same field both for its JoinPoint and for its transaction advice call.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.util.Collection", "ids", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "id", "", "com.elverel.domain.content.flows.entity.Flow"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndId", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:int", "siteId:id", "", "com.elverel.domain.content.flows.entity.Flow"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsOwnedByUserIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.util.Collection:int:int", "userIds:startId:maxItems", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExistingResourceIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:java.util.Collection", "siteId:resourceIds", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountBySiteId", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "siteId", "", "long"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySitePaged", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:int:int", "siteId:startId:maxItems", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlows", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "filter:sorts:paging", "", "java.util.List"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByOwnerAndSitePaged", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:int:int:int", "userId:siteId:startIndex:maxItems", "", "java.util.List"), 108);
        // The two getAllDataIds overloads get separate descriptors, told apart by their parameter
        // lists: none here, and int siteId in ajc$tjp_51.
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "", "", "", "java.util.List"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIdsWithSiteInfo", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "", "", "", "java.util.List"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllReducedDataIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "", "", "", "java.util.List"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllReducedDataIdsWithSiteInfo", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "", "", "", "java.util.List"), 112);
        // Overload of getAllReducedDataIds with the siteId parameter, kept apart from ajc$tjp_11.
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllReducedDataIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "siteId", "", "java.util.List"), 113);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByReducedDataId", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.String", "reducedDataId", "", "com.elverel.domain.content.flows.entity.Flow"), 114);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByRepositoryUrl", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.String:java.lang.Integer", "repositoryUrl:excludeBackgrounderId", "", "com.elverel.domain.content.flows.entity.Flow"), 115);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByDataId", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.String", "dataId", "", "com.elverel.domain.content.flows.entity.Flow"), 116);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProjectPaged", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:int:int", "projectId:startId:maxItems", "", "java.util.List"), 117);
        // Execution descriptor for findByLuid itself; the call descriptor built in the second
        // static initializer is a separate one, used only by findBySiteIdAndLuid.
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.flows.entity.Flow"), 118);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuids", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 119);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByLuids", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 120);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByProjectIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.util.Collection:int:int", "projectIds:startId:maxItems", "", "java.util.List"), 121);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProjectIdsPaged", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:java.util.Collection:int:int", "siteId:projectIds:startId:maxItems", "", "java.util.List"), 122);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findNonMatchingRowsOfAssetKeyID", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.Integer:java.lang.Integer", "assetKeyId:batchSize", "", "java.util.List"), 123);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountByProjects", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.util.List", "projectIds", "", "int"), 124);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProjectIdAndName", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.Integer:java.lang.String", "projectId:name", "", "com.elverel.domain.content.flows.entity.Flow"), 125);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateEmbedded", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "com.elverel.domain.user.auth.EncryptedAttribute:com.elverel.domain.user.auth.EncryptedAttribute:java.lang.Integer", "newEmbedded:oldEmbedded:flowId", "", "int"), 126);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchStructureInfo", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.util.Set", "contentIds", "", "java.util.List"), 127);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllGraphImageIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "", "", "", "java.util.List"), 128);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllGraphImageIdsWithSiteInfo", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "", "", "", "java.util.List"), 129);
        // Overload of getAllGraphImageIds with the siteId parameter, kept apart from ajc$tjp_28.
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllGraphImageIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "siteId", "", "java.util.List"), 130);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByGraphImageId", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.String", "graphImageId", "", "com.elverel.domain.content.flows.entity.Flow"), 131);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "", "", "", "java.util.List"), 132);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIdsWithSiteInfo", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "", "", "", "java.util.List"), 133);
        // Overload of getAllThumbnailIds with the siteId parameter, kept apart from ajc$tjp_32.
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "siteId", "", "java.util.List"), 134);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByThumbnailId", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.String", "thumbnailId", "", "com.elverel.domain.content.flows.entity.Flow"), 135);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForEnforcedEncryption", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "siteId", "", "java.util.List"), 136);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateOnSite", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.Integer:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:encryptionState", "", "java.util.List"), 137);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForDisabledEncryption", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "siteId", "", "java.util.List"), 138);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findFlowsWithEncryptedExtracts", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.Integer", "siteId", "", "java.util.List"), 139);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findFlowsWithUnencryptedExtracts", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.Integer", "siteId", "", "java.util.List"), 140);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findFlowsByExtractEncryptionState", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.Integer:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:extractEncryptionState", "", "java.util.List"), 141);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findSubsetOfFlowsWithPendingEncryptionState", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:int:java.util.List", "limit:startId:excludedIds", "", "java.util.List"), 142);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateForFlow", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "flowId:state", "", "boolean"), 143);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionState", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "flowId", "", "com.elverel.domain.content.extracts.ExtractEncryptionState"), 144);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionStats", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.Integer", "siteId", "", "java.util.Map"), 145);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingRekeyEncryptionStateForEncryptedFlowExtracts", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.lang.Integer", "siteId", "", "java.util.List"), 146);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStorageUsed", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "java.util.Set", "siteIds", "", "java.util.Map"), 147);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllCount", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "", "", "", "long"), 148);
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsBySite", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "siteId", "", "java.util.List"), 149);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountByUserAndSite", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int:int", "userId:siteId", "", "long"), 150);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIds", "com.elverel.domain.content.flows.jpa.FlowDaoJpa", "int", "siteId", "", "java.util.List"), 151);
    }
}
