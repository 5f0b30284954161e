/*
 * Reads and writes Metric entities through the JPA EntityManager, mostly scoped by site, and picks
 * a metric's parent with the JPQL fragments from parentCondition and bindParent. Each annotated
 * method is split three ways. A public entry builds a JoinPoint from its ajc$tjp_N descriptor and
 * hands a closure to TransactionLoggerAspect. A static method passes another closure and that
 * descriptor to Spring's AnnotationTransactionAspect. A static body holds the query. The static
 * initializers fill the descriptors before any entry can read them. Bulk updates flush first, and
 * queries over id collections skip the database on null or empty input.
 */
package com.elverel.domain.content.metrics.jpa;

import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.content.metrics.dao.IMetricDao;
import com.elverel.domain.content.metrics.entity.Metric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.LockModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for metrics, also serving as the server content DAO for METRIC content. A metric's
 * parent is the view it was made from (viewId set, customizedViewId null), or the customized view
 * (customizedViewId set); a metric whose parent is gone has neither (MetricParent.missing()).
 * Every public and query method runs in a transaction (read-only unless it writes).
 */
@Repository
public class MetricDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<Metric> implements IMetricDao, IServerContentDao {
    /**
     * Static join-point descriptors, one per wrapped method, assigned only in ajc$preClinit. An
     * entry method and its transaction-wrapping method use the same one; for example
     * getCountBySiteIdAndParent and getCountBySiteIdAndParent_aroundBody10 both use ajc$tjp_2. If
     * the index here and the index in ajc$preClinit drift apart, the aspects receive the
     * descriptor of a different method.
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

    static {
        // Has to run during class initialization. Every entry method reads one of the ajc$tjp_N
        // fields to build its join point, and a field that is still null would be passed straight
        // into Factory.makeJP and the aspects.
        ajc$preClinit();
    }


    /**
     * These two describe method calls rather than method executions.
     * getMetricLuidsForSiteIdAndParent uses the first when it calls the String overload.
     * findByProjectIdAndName and findByLuid both use the second when they call
     * queryForSingleResult.
     */
    private static final JoinPoint.StaticPart ajc$tjp_getMetricLuidsForSiteCall;
    private static final JoinPoint.StaticPart ajc$tjp_queryForSingleResultCall;

    static {
        // A separate static block is used because these fields are final and must be assigned
        // exactly once in an initializer. The colon-separated strings list the parameter types and
        // the parameter names of the method being called.
        Factory factory = new Factory("MetricDaoJpa.java", MetricDaoJpa.class);
        // The signature string "int:java.lang.String:int" matches the public
        // getMetricLuidsForSite(int, String, int) overload, not the single-argument one. If that
        // overload's parameters change, this string no longer describes it.
        ajc$tjp_getMetricLuidsForSiteCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetricLuidsForSite",
                "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.lang.String:int", "siteId:parentType:parentId", "",
                "java.util.List"), 120);
        // The "[Ljava.lang.Object;" type is the JVM name for Object[]. It stands for the varargs
        // params of queryForSingleResult(String, Object...), the overload without a caching hint.
        ajc$tjp_queryForSingleResultCall = factory.makeSJP("method-call", factory.makeMethodSig("84", "queryForSingleResult",
                "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.lang.String:[Ljava.lang.Object;", "jpql:params", "",
                "java.lang.Object"), 140);
    }

    /**
     * Used only by lockMetricWithoutBlocking. Spring injects it after construction, so it is null
     * while the constructor runs.
     */
    @Autowired
    private ILockService m_lockService;

    /**
     * Passes the entity class to the base DAO, which keeps it for the generic finders.
     * getEntityClass hands back the inherited m_type.
     */
    public MetricDaoJpa() {
        super(Metric.class);
    }

    /**
     * Gives the base class the metric's luid attribute as a UUID-typed path. This is why the luid
     * queries below bind UUID values and not strings.
     */
    @Override
    protected Path<UUID> getLuidPath(Root<Metric> root) {
        return root.get("luid");
    }

    /** The JPQL condition (on alias m) that selects the metrics of the parent; binds :parentId when it has one. */
    private static String parentCondition(MetricParent.Type type) {
        // Returns a JPQL fragment over alias m. For VIEW with parent id 7 the caller's query gains
        // "m.viewId = 7 AND m.customizedViewId IS NULL" once bindParent sets 7. This keeps metrics
        // made from a customized view out of the plain view's results. Only fixed text is spliced
        // in; the id is always bound as a parameter.
        switch (type) {
            case VIEW:
                return "m.viewId = :parentId AND m.customizedViewId IS NULL";
            case CUSTOMIZED_VIEW:
                return "m.customizedViewId = :parentId";
            default:
                // Covers MISSING and any other constant. The fragment names no :parentId, which is
                // why bindParent must skip the binding for that case.
                return "m.viewId IS NULL AND m.customizedViewId IS NULL";
        }
    }

    /**
     * Must stay in step with parentCondition. JPA's setParameter throws IllegalArgumentException
     * for a name the query does not contain, so binding :parentId for MISSING would fail. The id
     * argument is ignored in that case.
     */
    private static void bindParent(Query query, MetricParent.Type type, int parentId) {
        if (type != MetricParent.Type.MISSING) {
            query.setParameter("parentId", parentId);
        }
    }

    private static String lower(String name) {
        // Null becomes the empty string, so the lock key and the LOWER(m.name) comparisons always
        // receive a value. Locale.ROOT makes lower-casing independent of the server's default
        // locale. Under a Turkish locale, for example, "TITLE" would otherwise lower to a dotless
        // i and fail to match the database's LOWER.
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    private static List<String> luidStrings(List<UUID> luids) {
        // Maps each UUID to its canonical 36-character string and keeps the list order, so results
        // stay sorted by metric id as the queries return them.
        return luids.stream().map(UUID::toString).collect(Collectors.toList());
    }

    // ---- server content ----

    /** Rows of metric id, owner id, project id, project owner id, project locked. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        // The call passes two method arguments individually, so makeJP gets them directly. Entries
        // with three or more arguments pack them into an Object[] instead.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, contentIds);
        // The aspect hands back Object, so the result is cast to the declared row type here.
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure3(new Object[] {this, contentIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns one Object[] per metric. Columns, in order: metric id, metric owner id, project id,
     * project owner id, project controlled-permissions flag. Callers read them by position, so
     * reordering the SELECT changes their meaning.
     */
    static final List<Object[]> fetchStructureInfo_aroundBody0(MetricDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        // A null or empty set would produce "IN ()", which SQL does not accept, and the answer is
        // empty anyway. A new mutable list is returned so callers may add to it.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Native SQL against the tables, not the entities. The LEFT JOIN keeps a metric whose
        // project row is absent; its last two columns come back null. Java types of the values
        // depend on the JDBC driver.
        final Query query = dao.m_entityManager.createNativeQuery(
                "SELECT m.id, m.owner_id, m.project_id, p.owner_id AS project_owner_id, p.controlled_permissions_enabled"
                        + " FROM metrics m LEFT JOIN projects p ON p.id = m.project_id WHERE m.id IN (:contentIds)");
        query.setParameter("contentIds", contentIds);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        return rows;
    }

    /**
     * Hands a closure over the body's arguments, together with ajc$tjp_0, to the transaction
     * aspect's around advice. The read-only REQUIRED settings from the annotation apply to
     * whatever that closure runs.
     */
    static final List<Object[]> fetchStructureInfo_aroundBody2(MetricDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure1(new Object[] {dao, contentIds, joinPoint}), ajc$tjp_0);
    }

    /**
     * Tells callers that this DAO answers for METRIC content in the server-content lookups
     * (fetchStructureInfo and getContentIdsByNameAndIds).
     */
    @Override
    public ContentType handledContentType() {
        return ContentType.METRIC;
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        // Null or empty ids return an empty list with no query. That avoids an empty IN list.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // The name is matched exactly, with no LOWER, unlike existsForName. "Sales" and "sales"
        // are therefore different here. Only ids that are in the given set and carry that name
        // come back, sorted ascending.
        return m_entityManager.createQuery(
                "SELECT m.id FROM Metric m WHERE m.name = :name AND m.id IN (:ids) ORDER BY m.id", Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Identifies metrics to the authorization layer of the base DAO.
     */
    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Metric;
    }

    /**
     * Returns the class given to the base constructor, which is Metric.class.
     */
    @Override
    public Class<Metric> getEntityClass() {
        return m_type;
    }

    // ---- metric specific ----

    /**
     * Takes the transaction's lock on a metric name (the callers pass the project and the name),
     * without waiting; names compare regardless of case.
     *
     * @throws com.elverel.core.lock.ConcurrentUpdateException when another transaction holds it
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void lockMetricWithoutBlocking(int siteId, String name, String parent) {
        // The three arguments go to makeJP packed in an Object[]. Primitives are boxed on the way.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {siteId, name, parent});
        // The result of the aspect is discarded because the method is void. Any exception from the
        // lock service propagates through both aspects, and under rollbackFor = Exception.class it
        // rolls the transaction back.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure7(new Object[] {this, siteId, name, parent, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void lockMetricWithoutBlocking_aroundBody4(MetricDaoJpa dao, int siteId, String name, String parent, JoinPoint joinPoint) {
        // Builds a four-part key. With siteId 5, name "Sales" and parent "Finance" the key is
        // "metric", "5", "sales", "finance". "SALES" under "finance" therefore contends for the
        // same lock. Null name or parent becomes "" before the key is built.
        dao.m_lockService.lockOnStringsWithoutBlocking("metric", Integer.toString(siteId), lower(name), lower(parent));
    }

    /**
     * Sends the body's closure through Spring's around advice with ajc$tjp_1, so the lock is taken
     * inside a read-write transaction. Per the contract above, the lock belongs to that
     * transaction.
     */
    static final void lockMetricWithoutBlocking_aroundBody6(MetricDaoJpa dao, int siteId, String name, String parent, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure5(new Object[] {dao, siteId, name, parent, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getCountBySiteIdAndParent(int siteId, MetricParent parent) {
        // siteId and parent become the join point's two arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, siteId, parent);
        // The aspect returns the count as an Object; Conversions.longValue unboxes it back to the
        // primitive long.
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure11(new Object[] {this, siteId, parent, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final long getCountBySiteIdAndParent_aroundBody8(MetricDaoJpa dao, int siteId, MetricParent parent, JoinPoint joinPoint) {
        // Only the fixed fragment from parentCondition is concatenated; siteId and the parent id
        // are bound. For a MISSING parent this counts the site's orphan metrics.
        final Query query = dao.m_entityManager.createQuery(
                "SELECT COUNT(m) FROM Metric m WHERE m.siteId = :siteId AND " + parentCondition(parent.getType()))
                .setParameter("siteId", siteId);
        // Must come after createQuery and before execution. For VIEW or CUSTOMIZED_VIEW it binds
        // parent.getId(); for MISSING it binds nothing.
        bindParent(query, parent.getType(), parent.getId());
        // The result is cast to Number rather than Long so the conversion works whatever numeric
        // type the provider returns for COUNT.
        return ((Number) query.getSingleResult()).longValue();
    }

    static final long getCountBySiteIdAndParent_aroundBody10(MetricDaoJpa dao, int siteId, MetricParent parent, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure9(new Object[] {dao, siteId, parent, joinPoint}), ajc$tjp_2));
    }

    @Override
    public List<String> getMetricLuidsForSiteIdAndParent(int siteId, MetricParent parent) {
        // Converts the parent to its enum name and id. For CUSTOMIZED_VIEW with id 12 the overload
        // receives "CUSTOMIZED_VIEW" and 12, and turns the name back into the enum with valueOf.
        final String parentType = parent.getType().name();
        final int parentId = parent.getId();
        // Uses the call descriptor, not an execution one, with boxed siteId and parentId as
        // arguments.
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_getMetricLuidsForSiteCall, this, this,
                new Object[] {Conversions.intObject(siteId), parentType, Conversions.intObject(parentId)});
        // The closure carries this twice, as the calling object and as the call target, followed
        // by the three arguments and the join point.
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MetricDaoJpa$AjcClosure13(new Object[] {this, this, siteId, parentType, parentId, callJoinPoint})
                        .linkClosureAndJoinPoint(4112));
    }

    /** The call from getMetricLuidsForSiteIdAndParent, run by its closure. */
    static final List<String> getMetricLuidsForSite_aroundBody12(MetricDaoJpa ajc$this, MetricDaoJpa target, int siteId,
                                                                 String parentType, int parentId, JoinPoint joinPoint) {
        // Calls the public overload on target, so that method's own transaction and logging
        // wrapping runs around the query.
        return target.getMetricLuidsForSite(siteId, parentType, parentId);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Metric> getOrphanMetricsForSiteId(int siteId) {
        // siteId is boxed into the join point's only argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, siteId);
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure17(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same filter as parentCondition(MISSING), but with positional parameters. Results are sorted
     * by id and are full entities.
     */
    static final List<Metric> getOrphanMetricsForSiteId_aroundBody14(MetricDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return dao.queryForMultipleResults(
                "SELECT m FROM Metric m WHERE m.siteId = ?1 AND m.viewId IS NULL AND m.customizedViewId IS NULL ORDER BY m.id", siteId);
    }

    static final List<Metric> getOrphanMetricsForSiteId_aroundBody16(MetricDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure15(new Object[] {dao, siteId, joinPoint}), ajc$tjp_3);
    }

    /** A page of all metrics (every site): from the 0-based row start on, at most max. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Metric> findMetricsPaged(int start, int max) {
        // start and max become the join point's two arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, start, max);
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure21(new Object[] {this, start, max, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Pages by row offset over all sites. ORDER BY m.id keeps the pages consistent between calls
     * as long as rows are not inserted or deleted in between.
     */
    static final List<Metric> findMetricsPaged_aroundBody18(MetricDaoJpa dao, int start, int max, JoinPoint joinPoint) {
        return dao.m_entityManager.createQuery("SELECT m FROM Metric m ORDER BY m.id", Metric.class)
                .setFirstResult(Math.max(start, 0))
                .setMaxResults(max)
                .getResultList();
    }

    static final List<Metric> findMetricsPaged_aroundBody20(MetricDaoJpa dao, int start, int max, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure19(new Object[] {dao, start, max, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Metric> findMetricsBySiteIdPaged(int siteId, int start, int max) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[] {siteId, start, max});
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure25(new Object[] {this, siteId, start, max, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same offset paging as findMetricsPaged but limited to one site. Page n of size 50 is start
     * 50 * n, max 50.
     */
    static final List<Metric> findMetricsBySiteIdPaged_aroundBody22(MetricDaoJpa dao, int siteId, int start, int max, JoinPoint joinPoint) {
        return dao.m_entityManager.createQuery("SELECT m FROM Metric m WHERE m.siteId = :siteId ORDER BY m.id", Metric.class)
                .setParameter("siteId", siteId)
                .setFirstResult(Math.max(start, 0))
                .setMaxResults(max)
                .getResultList();
    }

    static final List<Metric> findMetricsBySiteIdPaged_aroundBody24(MetricDaoJpa dao, int siteId, int start, int max, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure23(new Object[] {dao, siteId, start, max, joinPoint}), ajc$tjp_5);
    }

    /** The site's metrics whose connected view has this name (the callers pass the view's old name). */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Metric> getMetricsForSiteIdAndConnectedViewName(int siteId, String viewLuid) {
        // siteId and viewLuid are the join point's two arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, siteId, viewLuid);
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure29(new Object[] {this, siteId, viewLuid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Compares connectedViewName with the viewLuid argument by plain equality. There is no LOWER,
     * so case must match as stored.
     */
    static final List<Metric> getMetricsForSiteIdAndConnectedViewName_aroundBody26(MetricDaoJpa dao, int siteId, String viewLuid, JoinPoint joinPoint) {
        return dao.queryForMultipleResults("SELECT m FROM Metric m WHERE m.siteId = ?1 AND m.connectedViewName = ?2 ORDER BY m.id",
                siteId, viewLuid);
    }

    static final List<Metric> getMetricsForSiteIdAndConnectedViewName_aroundBody28(MetricDaoJpa dao, int siteId, String viewLuid, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure27(new Object[] {dao, siteId, viewLuid, joinPoint}), ajc$tjp_6);
    }

    /** Whether no metric of the site is made from any of these customized views. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public boolean areCustomizedViewsUnusedByMetrics(int siteId, List<Integer> cvIds) {
        // The result comes back from the aspect as Object and is unboxed by
        // Conversions.booleanValue.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, siteId, cvIds);
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure33(new Object[] {this, siteId, cvIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final boolean areCustomizedViewsUnusedByMetrics_aroundBody30(MetricDaoJpa dao, int siteId, List<Integer> cvIds, JoinPoint joinPoint) {
        // Null or empty ids answer true with no query: no metric can use a customized view that is
        // not listed.
        if (cvIds == null || cvIds.isEmpty()) {
            return true;
        }
        // Counts the site's metrics pointing at any listed customized view. For cvIds [3, 4] where
        // one metric uses 4, the count is 1 and the answer is false. The Long result unboxes for
        // the comparison with 0L.
        return dao.m_entityManager.createQuery(
                "SELECT COUNT(m) FROM Metric m WHERE m.siteId = :siteId AND m.customizedViewId IN (:cvIds)", Long.class)
                .setParameter("siteId", siteId)
                .setParameter("cvIds", cvIds)
                .getSingleResult() == 0L;
    }

    static final boolean areCustomizedViewsUnusedByMetrics_aroundBody32(MetricDaoJpa dao, int siteId, List<Integer> cvIds, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure31(new Object[] {dao, siteId, cvIds, joinPoint}), ajc$tjp_7));
    }

    /** Whether the project already holds a metric with this name (regardless of case). */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public boolean existsForName(int siteId, int projectId, String name) {
        // Three arguments, so they are packed into an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {siteId, projectId, name});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure37(new Object[] {this, siteId, projectId, name, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Both sides are lower-cased. "Revenue" matches a stored "REVENUE" because LOWER gives
     * "revenue" and lower(name) gives "revenue". A null name becomes "" and only matches metrics
     * whose lower-cased name is empty.
     */
    static final boolean existsForName_aroundBody34(MetricDaoJpa dao, int siteId, int projectId, String name, JoinPoint joinPoint) {
        return dao.queryForCount("SELECT COUNT(m) FROM Metric m WHERE m.siteId = ?1 AND m.projectId = ?2 AND LOWER(m.name) = ?3",
                siteId, projectId, lower(name)) > 0;
    }

    static final boolean existsForName_aroundBody36(MetricDaoJpa dao, int siteId, int projectId, String name, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure35(new Object[] {dao, siteId, projectId, name, joinPoint}), ajc$tjp_8));
    }

    /**
     * Parents (of the type) of the site's metrics that are not suspended and have been neither
     * refreshed nor scheduled since the threshold. Metrics without a parent have no parent id.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getParentIdsForStaleMetrics(MetricParent.Type parentType, int siteId, Date updatedAtThreshold) {
        // The enum, siteId and date are packed in an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[] {parentType, siteId, updatedAtThreshold});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure41(new Object[] {this, parentType, siteId, updatedAtThreshold, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> getParentIdsForStaleMetrics_aroundBody38(MetricDaoJpa dao, MetricParent.Type parentType, int siteId, Date updatedAtThreshold, JoinPoint joinPoint) {
        // parentPath is the selected and sorted column; hasParent restricts rows to metrics that
        // actually have a parent of the requested type.
        final String parentPath;
        final String hasParent;
        switch (parentType) {
            case VIEW:
                parentPath = "m.viewId";
                // customizedViewId must be null so that metrics made from a customized view are
                // not reported under the plain view, matching parentCondition(VIEW).
                hasParent = "m.viewId IS NOT NULL AND m.customizedViewId IS NULL";
                break;
            case CUSTOMIZED_VIEW:
                parentPath = "m.customizedViewId";
                hasParent = "m.customizedViewId IS NOT NULL";
                break;
            default:
                // MISSING, or any other type, returns an empty list without querying, because
                // orphan metrics have no parent id to report.
                return new ArrayList<>();
        }
        // A metric is stale only when neither timestamp reaches the threshold. With a threshold of
        // 10:00, a metric refreshed at 09:00 but scheduled at 10:30 is skipped. One with both
        // timestamps null is included. A null suspendState counts as not suspended. DISTINCT lists
        // a parent once however many of its metrics are stale, sorted ascending.
        return dao.m_entityManager.createQuery(
                "SELECT DISTINCT " + parentPath + " FROM Metric m WHERE m.siteId = :siteId AND " + hasParent
                        + " AND (m.suspendState IS NULL OR m.suspendState = :notSuspended)"
                        + " AND (m.lastRefreshedAt IS NULL OR m.lastRefreshedAt < :threshold)"
                        + " AND (m.lastScheduledAt IS NULL OR m.lastScheduledAt < :threshold)"
                        + " ORDER BY " + parentPath, Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("notSuspended", IMetric.SuspendState.NotSuspended)
                .setParameter("threshold", updatedAtThreshold)
                .getResultList();
    }

    static final List<Integer> getParentIdsForStaleMetrics_aroundBody40(MetricDaoJpa dao, MetricParent.Type parentType, int siteId, Date updatedAtThreshold, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure39(new Object[] {dao, parentType, siteId, updatedAtThreshold, joinPoint}), ajc$tjp_9);
    }

    /** Marks the parent's metrics of the site as scheduled for refresh at refreshTime; returns how many. */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int updateScheduledMetrics(int siteId, MetricParent parent, Date refreshTime) {
        // Three arguments go into an Object[] for the join point.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[] {siteId, parent, refreshTime});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure45(new Object[] {this, siteId, parent, refreshTime, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Returns how many metrics the UPDATE matched.
     */
    static final int updateScheduledMetrics_aroundBody42(MetricDaoJpa dao, int siteId, MetricParent parent, Date refreshTime, JoinPoint joinPoint) {
        // Flushes first because a JPQL bulk UPDATE goes straight to the database. Pending changes
        // in the persistence context must be written before it, or they could overwrite the new
        // value at commit. Metric instances already loaded keep their old lastScheduledAt until
        // refreshed.
        dao.m_entityManager.flush();
        // Only fixed fragments are concatenated. For MISSING this stamps every orphan metric of
        // the site.
        final Query query = dao.m_entityManager.createQuery(
                "UPDATE Metric m SET m.lastScheduledAt = :refreshTime WHERE m.siteId = :siteId AND " + parentCondition(parent.getType()))
                .setParameter("refreshTime", refreshTime)
                .setParameter("siteId", siteId);
        // Binds :parentId only when the condition contains it; see bindParent.
        bindParent(query, parent.getType(), parent.getId());
        // Returns the number of rows updated, 0 when no metric matched. Nothing is rolled back for
        // 0.
        return query.executeUpdate();
    }

    static final int updateScheduledMetrics_aroundBody44(MetricDaoJpa dao, int siteId, MetricParent parent, Date refreshTime, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure43(new Object[] {dao, siteId, parent, refreshTime, joinPoint}), ajc$tjp_10));
    }

    /** Records a successful refresh of the metric (by id): refresh time set, failed attempts reset. */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int updateMetricWithSuccessfulRefresh(int siteId, int metricLuid, Date refreshTime) {
        // The three arguments are packed into an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, new Object[] {siteId, metricLuid, refreshTime});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure49(new Object[] {this, siteId, metricLuid, refreshTime, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int updateMetricWithSuccessfulRefresh_aroundBody46(MetricDaoJpa dao, int siteId, int metricLuid, Date refreshTime, JoinPoint joinPoint) {
        // Flushes so that pending entity changes reach the database before the bulk update;
        // already-loaded instances keep their old field values afterwards.
        dao.m_entityManager.flush();
        // Sets lastRefreshedAt and resets incompleteRefreshAttempts to 0 in one statement. The
        // metricLuid argument is matched against m.id. The siteId condition means an id from
        // another site updates nothing and returns 0.
        return dao.m_entityManager.createQuery(
                "UPDATE Metric m SET m.lastRefreshedAt = :refreshTime, m.incompleteRefreshAttempts = 0"
                        + " WHERE m.siteId = :siteId AND m.id = :metricId")
                .setParameter("refreshTime", refreshTime)
                .setParameter("siteId", siteId)
                .setParameter("metricId", metricLuid)
                .executeUpdate();
    }

    static final int updateMetricWithSuccessfulRefresh_aroundBody48(MetricDaoJpa dao, int siteId, int metricLuid, Date refreshTime, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure47(new Object[] {dao, siteId, metricLuid, refreshTime, joinPoint}), ajc$tjp_11));
    }

    /** Sets the suspend state of the metric (by id); returns the rows changed. */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int setSuspendedState(int siteId, int metricLuid, IMetric.SuspendState state) {
        // The three arguments are packed into an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, new Object[] {siteId, metricLuid, state});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure53(new Object[] {this, siteId, metricLuid, state, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int setSuspendedState_aroundBody50(MetricDaoJpa dao, int siteId, int metricLuid, IMetric.SuspendState state, JoinPoint joinPoint) {
        // Flushes pending changes first, for the same reason as the other bulk updates.
        dao.m_entityManager.flush();
        // Returns 1 when the metric exists in that site and 0 otherwise. metricLuid is compared
        // with m.id. A null state is bound as null.
        return dao.m_entityManager.createQuery("UPDATE Metric m SET m.suspendState = :state WHERE m.siteId = :siteId AND m.id = :metricId")
                .setParameter("state", state)
                .setParameter("siteId", siteId)
                .setParameter("metricId", metricLuid)
                .executeUpdate();
    }

    static final int setSuspendedState_aroundBody52(MetricDaoJpa dao, int siteId, int metricLuid, IMetric.SuspendState state, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure51(new Object[] {dao, siteId, metricLuid, state, joinPoint}), ajc$tjp_12));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Set<Integer> getSiteIdsWithMetrics() {
        // No arguments, so makeJP takes only the static part and the two object references.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this);
        return (Set<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure57(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Collects every site id that has at least one metric.
     */
    static final Set<Integer> getSiteIdsWithMetrics_aroundBody54(MetricDaoJpa dao, JoinPoint joinPoint) {
        // The LinkedHashSet keeps the ascending order from ORDER BY. DISTINCT already removes
        // duplicates, so the set holds each site once.
        return new LinkedHashSet<>(dao.m_entityManager.createQuery("SELECT DISTINCT m.siteId FROM Metric m ORDER BY m.siteId", Integer.class)
                .getResultList());
    }

    static final Set<Integer> getSiteIdsWithMetrics_aroundBody56(MetricDaoJpa dao, JoinPoint joinPoint) {
        return (Set<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure55(new Object[] {dao, joinPoint}), ajc$tjp_13);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getMetricLuidsForSite(int siteId) {
        // siteId is boxed as the join point's single argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, siteId);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure61(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns the site's metric luids as strings, sorted by metric id rather than by luid.
     */
    static final List<String> getMetricLuidsForSite_aroundBody58(MetricDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return luidStrings(dao.m_entityManager.createQuery("SELECT m.luid FROM Metric m WHERE m.siteId = :siteId ORDER BY m.id", UUID.class)
                .setParameter("siteId", siteId)
                .getResultList());
    }

    static final List<String> getMetricLuidsForSite_aroundBody60(MetricDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure59(new Object[] {dao, siteId, joinPoint}), ajc$tjp_14);
    }

    /** Luids of the site's metrics of a parent, given by its type name (MetricParent.Type) and id. */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getMetricLuidsForSite(int siteId, String parentType, int parentId) {
        // The String parent type and the two ints are packed into an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, new Object[] {siteId, parentType, parentId});
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure65(new Object[] {this, siteId, parentType, parentId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The body of the String overload.
     */
    static final List<String> getMetricLuidsForSite_aroundBody62(MetricDaoJpa dao, int siteId, String parentType, int parentId, JoinPoint joinPoint) {
        // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name such
        // as "view", and NullPointerException for null. Either exception reaches the caller
        // through both aspects.
        final MetricParent.Type type = MetricParent.Type.valueOf(parentType);
        final TypedQuery<UUID> query = dao.m_entityManager.createQuery(
                "SELECT m.luid FROM Metric m WHERE m.siteId = :siteId AND " + parentCondition(type) + " ORDER BY m.id", UUID.class)
                .setParameter("siteId", siteId);
        // Must follow createQuery. For MISSING nothing is bound, because the condition has no
        // :parentId.
        bindParent(query, type, parentId);
        return luidStrings(query.getResultList());
    }

    static final List<String> getMetricLuidsForSite_aroundBody64(MetricDaoJpa dao, int siteId, String parentType, int parentId, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure63(new Object[] {dao, siteId, parentType, parentId, joinPoint}), ajc$tjp_15);
    }

    /** Ids above startId of the metrics made from these views, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByViewIds(Collection<Integer> parentIds, int startId, int maxItems) {
        // Three arguments go in an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, new Object[] {parentIds, startId, maxItems});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure69(new Object[] {this, parentIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Keyset paging: ids are strictly greater than startId and in ascending order.
     */
    static final List<Integer> findIdsByViewIds_aroundBody66(MetricDaoJpa dao, Collection<Integer> parentIds, int startId, int maxItems, JoinPoint joinPoint) {
        // Returns an empty list without querying when there are no view ids.
        if (parentIds == null || parentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Matches viewId only. With matching ids 3, 5, 9, 12, startId 5 and maxItems 2 the result
        // is [9, 12]. The next page then passes 12 as startId.
        return dao.m_entityManager.createQuery(
                "SELECT m.id FROM Metric m WHERE m.viewId IN (:ids) AND m.id > :startId ORDER BY m.id", Integer.class)
                .setParameter("ids", parentIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Integer> findIdsByViewIds_aroundBody68(MetricDaoJpa dao, Collection<Integer> parentIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure67(new Object[] {dao, parentIds, startId, maxItems, joinPoint}), ajc$tjp_16);
    }

    /** Ids above startId of the metrics in these projects, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByProjectIds(Collection<Integer> parentIds, int startId, int maxItems) {
        // Three arguments go in an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, new Object[] {parentIds, startId, maxItems});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure73(new Object[] {this, parentIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same keyset paging as findIdsByViewIds, but over projectId and across all sites.
     */
    static final List<Integer> findIdsByProjectIds_aroundBody70(MetricDaoJpa dao, Collection<Integer> parentIds, int startId, int maxItems, JoinPoint joinPoint) {
        // Returns an empty list without querying when there are no project ids.
        if (parentIds == null || parentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // startId is exclusive. Calling with startId 0 and then the last id returned walks all
        // matches in id order.
        return dao.m_entityManager.createQuery(
                "SELECT m.id FROM Metric m WHERE m.projectId IN (:ids) AND m.id > :startId ORDER BY m.id", Integer.class)
                .setParameter("ids", parentIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Integer> findIdsByProjectIds_aroundBody72(MetricDaoJpa dao, Collection<Integer> parentIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure71(new Object[] {dao, parentIds, startId, maxItems, joinPoint}), ajc$tjp_17);
    }

    /** The site's metrics in these projects with ids above startId, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Metric> findByProjectIds(int siteId, Collection<Integer> projectIds, int startId, int maxItems) {
        // Four arguments go in an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, new Object[] {siteId, projectIds, startId, maxItems});
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure77(new Object[] {this, siteId, projectIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns full entities, limited to one site, paged by id like the id-only variants.
     */
    static final List<Metric> findByProjectIds_aroundBody74(MetricDaoJpa dao, int siteId, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        // Returns an empty list without querying when there are no project ids.
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        // setMaxResults caps the page. The ORDER BY m.id is what makes the startId cursor valid
        // between pages.
        return dao.m_entityManager.createQuery(
                "SELECT m FROM Metric m WHERE m.siteId = :siteId AND m.projectId IN (:ids) AND m.id > :startId ORDER BY m.id", Metric.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Metric> findByProjectIds_aroundBody76(MetricDaoJpa dao, int siteId, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure75(new Object[] {dao, siteId, projectIds, startId, maxItems, joinPoint}), ajc$tjp_18);
    }

    /** The project's metric with this name (regardless of case); more than one is an error. */
    @Override
    public Metric findByProjectIdAndName(int projectId, String name) {
        // Positional parameters: ?1 is the project id and ?2 the lower-cased name. Lower-casing
        // both sides makes "Sales" find a stored "SALES".
        final String jpql = "SELECT m FROM Metric m WHERE m.projectId = ?1 AND LOWER(m.name) = ?2";
        final Object[] params = new Object[] {projectId, lower(name)};
        // Built from the call descriptor, with the JPQL and the whole params array as the call's
        // two arguments.
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_queryForSingleResultCall, this, this, jpql, params);
        // The closure carries this twice, as caller and target, followed by the JPQL, the params
        // and the join point.
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MetricDaoJpa$AjcClosure79(new Object[] {this, this, jpql, params, callJoinPoint}).linkClosureAndJoinPoint(4112));
    }

    /** The call from findByProjectIdAndName, run by its closure. */
    static final Metric queryForSingleResult_aroundBody78(MetricDaoJpa ajc$this, MetricDaoJpa target, String jpql, Object[] params,
                                                         JoinPoint joinPoint) {
        // Calls the overridden queryForSingleResult through target, so that method's own logging
        // and transaction wrapping runs around the query.
        return target.queryForSingleResult(jpql, params);
    }

    @Override
    public Metric findByLuid(int siteId, String luid) {
        final UUID luidUuid;
        // UUID.fromString throws IllegalArgumentException for a malformed string and
        // NullPointerException for null. Both are caught, so "abc" or null gives null rather than
        // an exception, and no query is run.
        try {
            luidUuid = UUID.fromString(luid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        // Binds the parsed UUID, not the string, because luid is a UUID attribute (see
        // getLuidPath).
        final String jpql = "SELECT m FROM Metric m WHERE m.siteId = ?1 AND m.luid = ?2";
        final Object[] params = new Object[] {siteId, luidUuid};
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_queryForSingleResultCall, this, this, jpql, params);
        // Follows the same call path as findByProjectIdAndName, with the parsed UUID in params.
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MetricDaoJpa$AjcClosure81(new Object[] {this, this, jpql, params, callJoinPoint}).linkClosureAndJoinPoint(4112));
    }

    /** The call from findByLuid, run by its closure. */
    static final Metric queryForSingleResult_aroundBody80(MetricDaoJpa ajc$this, MetricDaoJpa target, String jpql, Object[] params,
                                                         JoinPoint joinPoint) {
        // Calls the overridden queryForSingleResult through target, so its wrapping applies.
        return target.queryForSingleResult(jpql, params);
    }

    /** The site's metrics with these luids. */
    @Override
    public List<Metric> findBySiteIdAndLuids(int siteId, Collection<UUID> luids) {
        // Returns an empty list without querying for null or empty luids, avoiding an empty IN
        // list.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        // Results are sorted by id. Luids with no metric in the site are silently absent, so the
        // result can be shorter than the input.
        return m_entityManager.createQuery("SELECT m FROM Metric m WHERE m.siteId = :siteId AND m.luid IN (:luids) ORDER BY m.id",
                Metric.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        // siteId and the luid list are the join point's two arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, siteId, luids);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure85(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same lookup as findBySiteIdAndLuids but selecting only ids.
     */
    static final List<Integer> findIdsByLuids_aroundBody82(MetricDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        // Returns an empty list without querying when there are no luids.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        // Ids come back ascending, not in input order. A luid listed twice yields its id only
        // once.
        return dao.m_entityManager.createQuery(
                "SELECT m.id FROM Metric m WHERE m.siteId = :siteId AND m.luid IN (:luids) ORDER BY m.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    static final List<Integer> findIdsByLuids_aroundBody84(MetricDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure83(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_19);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getCountByProjects(List<Integer> projectIds) {
        // The list is the join point's only argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, projectIds);
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure89(new Object[] {this, projectIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Counts metrics across all sites whose project is listed.
     */
    static final long getCountByProjects_aroundBody86(MetricDaoJpa dao, List<Integer> projectIds, JoinPoint joinPoint) {
        // Returns 0 without querying for null or empty input.
        if (projectIds == null || projectIds.isEmpty()) {
            return 0L;
        }
        // The Long result is returned as a long; a count of 0 comes back as 0, not null.
        return dao.m_entityManager.createQuery("SELECT COUNT(m) FROM Metric m WHERE m.projectId IN (:ids)", Long.class)
                .setParameter("ids", projectIds)
                .getSingleResult();
    }

    static final long getCountByProjects_aroundBody88(MetricDaoJpa dao, List<Integer> projectIds, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure87(new Object[] {dao, projectIds, joinPoint}), ajc$tjp_20));
    }

    /** Ids above startId of the metrics these users own, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxItems) {
        // Three arguments go in an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, new Object[] {userIds, startId, maxItems});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure93(new Object[] {this, userIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Keyset paging over owner ids, across all sites.
     */
    static final List<Integer> findIdsOwnedByUserIds_aroundBody90(MetricDaoJpa dao, Collection<Integer> userIds, int startId, int maxItems, JoinPoint joinPoint) {
        // Returns an empty list without querying when there are no user ids.
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Ids strictly above startId, ascending, at most maxItems. A caller paging through passes
        // the last id of one page as the next startId.
        return dao.m_entityManager.createQuery(
                "SELECT m.id FROM Metric m WHERE m.ownerId IN (:userIds) AND m.id > :startId ORDER BY m.id", Integer.class)
                .setParameter("userIds", userIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Integer> findIdsOwnedByUserIds_aroundBody92(MetricDaoJpa dao, Collection<Integer> userIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure91(new Object[] {dao, userIds, startId, maxItems, joinPoint}), ajc$tjp_21);
    }

    // ---- base finders, run in transactions here ----

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Metric findBySiteIdAndLuid(int siteId, UUID luid) {
        // siteId and luid are the two join-point arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, siteId, luid);
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure97(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns null when nothing matches, not an exception.
     */
    static final Metric findBySiteIdAndLuid_aroundBody94(MetricDaoJpa dao, int siteId, UUID luid, JoinPoint joinPoint) {
        // Goes through queryForTop1Result, which fetches at most one row. With propagation
        // REQUIRED it joins this method's transaction.
        return dao.queryForTop1Result("SELECT m FROM Metric m WHERE m.siteId = ?1 AND m.luid = ?2", siteId, luid);
    }

    static final Metric findBySiteIdAndLuid_aroundBody96(MetricDaoJpa dao, int siteId, UUID luid, JoinPoint joinPoint) {
        return (Metric) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure95(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_22);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Metric findBySiteIdAndId(int siteId, int id) {
        // siteId and id are the two join-point arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, siteId, id);
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure101(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Unlike findById(int), this runs a query restricted to the site, so an id belonging to
     * another site gives null.
     */
    static final Metric findBySiteIdAndId_aroundBody98(MetricDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT m FROM Metric m WHERE m.siteId = ?1 AND m.id = ?2", siteId, id);
    }

    static final Metric findBySiteIdAndId_aroundBody100(MetricDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return (Metric) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure99(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_23);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Metric> findBySiteIdAndIds(int siteId, Collection<Integer> ids) {
        // siteId and the ids are the two join-point arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, siteId, ids);
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure105(new Object[] {this, siteId, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Fetches the listed metrics that belong to the site.
     */
    static final List<Metric> findBySiteIdAndIds_aroundBody102(MetricDaoJpa dao, int siteId, Collection<Integer> ids, JoinPoint joinPoint) {
        // Returns an empty list without querying for null or empty ids.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // Ids outside the site or not found are dropped; results are sorted by id, and an id
        // listed twice appears once.
        return dao.m_entityManager.createQuery("SELECT m FROM Metric m WHERE m.siteId = :siteId AND m.id IN (:ids) ORDER BY m.id",
                Metric.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", ids)
                .getResultList();
    }

    static final List<Metric> findBySiteIdAndIds_aroundBody104(MetricDaoJpa dao, int siteId, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure103(new Object[] {dao, siteId, ids, joinPoint}), ajc$tjp_24);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getExistingResourceIds(int siteId, Collection<Integer> resourceIds) {
        // siteId and the ids are the two join-point arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, siteId, resourceIds);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure109(new Object[] {this, siteId, resourceIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Filters the given ids down to those that exist in the site.
     */
    static final List<Integer> getExistingResourceIds_aroundBody106(MetricDaoJpa dao, int siteId, Collection<Integer> resourceIds, JoinPoint joinPoint) {
        // Returns an empty list without querying when the input is null or empty.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return new ArrayList<>();
        }
        // For ids {4, 8, 15} where only 8 is a metric of the site, the result is [8]. The ids are
        // ascending.
        return dao.m_entityManager.createQuery(
                "SELECT m.id FROM Metric m WHERE m.siteId = :siteId AND m.id IN (:ids) ORDER BY m.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", resourceIds)
                .getResultList();
    }

    static final List<Integer> getExistingResourceIds_aroundBody108(MetricDaoJpa dao, int siteId, Collection<Integer> resourceIds, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure107(new Object[] {dao, siteId, resourceIds, joinPoint}), ajc$tjp_25);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getCountBySiteId(int siteId) {
        // siteId is boxed as the single argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, siteId);
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure113(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Goes through queryForCount, which turns a null result into 0.
     */
    static final long getCountBySiteId_aroundBody110(MetricDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // ?1 is bound to siteId by bind.
        return dao.queryForCount("SELECT COUNT(m) FROM Metric m WHERE m.siteId = ?1", siteId);
    }

    static final long getCountBySiteId_aroundBody112(MetricDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure111(new Object[] {dao, siteId, joinPoint}), ajc$tjp_26));
    }

    /** The site's metrics with ids above startId, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Metric> findBySitePaged(int siteId, int startId, int maxItems) {
        // Three arguments go in an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, new Object[] {siteId, startId, maxItems});
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure117(new Object[] {this, siteId, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Keyset paging: ids strictly above startId, so a caller starts at 0 and passes the last id
     * returned to get the next page.
     */
    static final List<Metric> findBySitePaged_aroundBody114(MetricDaoJpa dao, int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        // ORDER BY m.id is required for the cursor to be correct, because setMaxResults keeps only
        // the first maxItems rows of that order.
        return dao.m_entityManager.createQuery("SELECT m FROM Metric m WHERE m.siteId = :siteId AND m.id > :startId ORDER BY m.id",
                Metric.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Metric> findBySitePaged_aroundBody116(MetricDaoJpa dao, int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure115(new Object[] {dao, siteId, startId, maxItems, joinPoint}), ajc$tjp_27);
    }

    /** Ids above startId of the site's metrics, by id, at most count. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        // Three arguments go in an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, new Object[] {siteId, startId, count});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure121(new Object[] {this, siteId, startId, count, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same cursor rules as findBySitePaged, returning ids only; count caps the page size.
     */
    static final List<Integer> findIdsBySitePaged_aroundBody118(MetricDaoJpa dao, int siteId, int startId, int count, JoinPoint joinPoint) {
        return dao.m_entityManager.createQuery(
                "SELECT m.id FROM Metric m WHERE m.siteId = :siteId AND m.id > :startId ORDER BY m.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
    }

    static final List<Integer> findIdsBySitePaged_aroundBody120(MetricDaoJpa dao, int siteId, int startId, int count, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure119(new Object[] {dao, siteId, startId, count, joinPoint}), ajc$tjp_28);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Metric findById(int id) {
        // id is boxed as the single argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this, id);
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure125(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Looks up by primary key across all sites.
     */
    static final Metric findById_aroundBody122(MetricDaoJpa dao, int id, JoinPoint joinPoint) {
        // Returns null when no row has that id. A Metric already managed in this persistence
        // context is returned without a new query.
        return dao.m_entityManager.find(Metric.class, id);
    }

    static final Metric findById_aroundBody124(MetricDaoJpa dao, int id, JoinPoint joinPoint) {
        return (Metric) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure123(new Object[] {dao, id, joinPoint}), ajc$tjp_29);
    }

    /**
     * Declared read-write (not readOnly) because a pessimistic lock mode needs an active
     * transaction. JPA throws TransactionRequiredException otherwise.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Metric findById(int id, LockModeType lockMode) {
        // id and lockMode are the two join-point arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this, id, lockMode);
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure129(new Object[] {this, id, lockMode, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Metric findById_aroundBody126(MetricDaoJpa dao, int id, LockModeType lockMode, JoinPoint joinPoint) {
        // A pessimistic lock mode holds the row until the surrounding transaction ends. Passing
        // LockModeType.NONE behaves like findById(int).
        return dao.m_entityManager.find(Metric.class, id, lockMode);
    }

    static final Metric findById_aroundBody128(MetricDaoJpa dao, int id, LockModeType lockMode, JoinPoint joinPoint) {
        return (Metric) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure127(new Object[] {dao, id, lockMode, joinPoint}), ajc$tjp_30);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    protected Metric queryForSingleResult(String jpql, Object... params) {
        // jpql and the params array are the join point's two arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, jpql, params);
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure133(new Object[] {this, jpql, params, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The body shared by findByProjectIdAndName and findByLuid.
     */
    static final Metric queryForSingleResult_aroundBody130(MetricDaoJpa dao, String jpql, Object[] params, JoinPoint joinPoint) {
        // Fetches every matching row with typedQuery (positional parameters) and leaves the choice
        // of result to the inherited singleResultFromList.
        return dao.singleResultFromList(dao.typedQuery(jpql, params).getResultList());
    }

    static final Metric queryForSingleResult_aroundBody132(MetricDaoJpa dao, String jpql, Object[] params, JoinPoint joinPoint) {
        return (Metric) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure131(new Object[] {dao, jpql, params, joinPoint}), ajc$tjp_31);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    protected Metric queryForSingleResult(String jpql, HibernateQueryCachingHint cachingHint, Object... params) {
        // Three arguments, including the params array, go in an Object[]. This overload uses
        // ajc$tjp_42.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this, new Object[] {jpql, cachingHint, params});
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure137(new Object[] {this, jpql, cachingHint, params, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same as the plain overload but with the query cache hint applied first.
     */
    static final Metric queryForSingleResult_aroundBody134(MetricDaoJpa dao, String jpql, HibernateQueryCachingHint cachingHint, Object[] params, JoinPoint joinPoint) {
        // The hint is set before getResultList, so it affects this execution.
        return dao.singleResultFromList(cachingHint(dao.typedQuery(jpql, params), cachingHint).getResultList());
    }

    static final Metric queryForSingleResult_aroundBody136(MetricDaoJpa dao, String jpql, HibernateQueryCachingHint cachingHint, Object[] params, JoinPoint joinPoint) {
        return (Metric) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure135(new Object[] {dao, jpql, cachingHint, params, joinPoint}), ajc$tjp_42);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    protected List<Metric> queryForNResults(String jpql, Integer maxResults, HibernateQueryCachingHint cachingHint, Object... params) {
        // Four arguments go in an Object[]. This method uses ajc$tjp_43.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this, new Object[] {jpql, maxResults, cachingHint, params});
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure145(new Object[] {this, jpql, maxResults, cachingHint, params, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Runs a positional-parameter query with an optional row cap and cache hint.
     */
    static final List<Metric> queryForNResults_aroundBody142(MetricDaoJpa dao, String jpql, Integer maxResults, HibernateQueryCachingHint cachingHint, Object[] params, JoinPoint joinPoint) {
        // Applies the cache hint before the limit; both only change the query object and can come
        // in either order.
        final TypedQuery<Metric> query = cachingHint(dao.typedQuery(jpql, params), cachingHint);
        // A null maxResults leaves the query unlimited; 5 returns at most 5 rows.
        if (maxResults != null) {
            query.setMaxResults(maxResults);
        }
        return query.getResultList();
    }

    static final List<Metric> queryForNResults_aroundBody144(MetricDaoJpa dao, String jpql, Integer maxResults, HibernateQueryCachingHint cachingHint, Object[] params, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure143(new Object[] {dao, jpql, maxResults, cachingHint, params, joinPoint}), ajc$tjp_43);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    protected Metric queryForTop1Result(String jpql, Object... params) {
        // jpql and params are the join point's two arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, jpql, params);
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure141(new Object[] {this, jpql, params, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns the first row or null.
     */
    static final Metric queryForTop1Result_aroundBody138(MetricDaoJpa dao, String jpql, Object[] params, JoinPoint joinPoint) {
        // setMaxResults(1) lets the database stop after one row. Which row comes first depends on
        // the JPQL; findBySiteIdAndLuid and findBySiteIdAndId give no ORDER BY.
        final List<Metric> results = dao.typedQuery(jpql, params).setMaxResults(1).getResultList();
        // An empty list gives null, so no exception is thrown when nothing matches.
        return results.isEmpty() ? null : results.get(0);
    }

    static final Metric queryForTop1Result_aroundBody140(MetricDaoJpa dao, String jpql, Object[] params, JoinPoint joinPoint) {
        return (Metric) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure139(new Object[] {dao, jpql, params, joinPoint}), ajc$tjp_32);
    }

    /** The page of maxItems metrics from the 0-based row startIndex on (null: from the first row, all of them). */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    protected List<Metric> queryForMultipleResultsPaged(Integer startIndex, Integer maxItems, String jpql, Object... params) {
        // Four arguments go in an Object[].
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, new Object[] {startIndex, maxItems, jpql, params});
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure149(new Object[] {this, startIndex, maxItems, jpql, params, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Offset paging with optional bounds.
     */
    static final List<Metric> queryForMultipleResultsPaged_aroundBody146(MetricDaoJpa dao, Integer startIndex, Integer maxItems, String jpql, Object[] params, JoinPoint joinPoint) {
        final TypedQuery<Metric> query = dao.typedQuery(jpql, params);
        // Null leaves the offset at the start. With startIndex 40 and maxItems 20 the result is
        // rows 40 through 59 of the query's order.
        if (startIndex != null) {
            query.setFirstResult(startIndex);
        }
        // Null leaves the page unbounded.
        if (maxItems != null) {
            query.setMaxResults(maxItems);
        }
        return query.getResultList();
    }

    static final List<Metric> queryForMultipleResultsPaged_aroundBody148(MetricDaoJpa dao, Integer startIndex, Integer maxItems, String jpql, Object[] params, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure147(new Object[] {dao, startIndex, maxItems, jpql, params, joinPoint}), ajc$tjp_33);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    protected Long queryForCount(String jpql, Object... params) {
        // jpql and params are the two join-point arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, jpql, params);
        return (Long) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure153(new Object[] {this, jpql, params, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Shared by existsForName, getCountBySiteId and getAllCount.
     */
    static final Long queryForCount_aroundBody150(MetricDaoJpa dao, String jpql, Object[] params, JoinPoint joinPoint) {
        // Created untyped so it accepts any single-value numeric JPQL, whatever Number type the
        // provider returns.
        final Query query = dao.m_entityManager.createQuery(jpql);
        // Binds params to ?1, ?2, ... in order; the JPQL must use positional parameters.
        bind(query, params);
        final Object result = query.getSingleResult();
        // A null result (possible for aggregates like SUM over no rows) becomes 0. COUNT returning
        // Long 3 gives 3L.
        return result == null ? 0L : ((Number) result).longValue();
    }

    static final Long queryForCount_aroundBody152(MetricDaoJpa dao, String jpql, Object[] params, JoinPoint joinPoint) {
        return (Long) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure151(new Object[] {dao, jpql, params, joinPoint}), ajc$tjp_34);
    }

    /** The first metric whose attributes equal all the {name, value} pairs (a null value matches null). */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    protected Metric findMatchByFields(Object[][] fields) {
        // fields is the join point's single argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, fields);
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure157(new Object[] {this, fields, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Builds one predicate per {attributeName, value} pair and ANDs them all.
     */
    static final Metric findMatchByFields_aroundBody154(MetricDaoJpa dao, Object[][] fields, JoinPoint joinPoint) {
        final CriteriaBuilder cb = dao.m_entityManager.getCriteriaBuilder();
        final CriteriaQuery<Metric> criteria = cb.createQuery(Metric.class);
        final Root<Metric> root = criteria.from(Metric.class);
        // One slot per pair; every slot is filled by the loop before the array is used.
        final Predicate[] predicates = new Predicate[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // The name must be a String naming a Metric attribute. root.get throws
            // IllegalArgumentException for an unknown name, and the cast throws ClassCastException
            // for a non-String.
            final Path<Object> path = root.get((String) fields[i][0]);
            final Object value = fields[i][1];
            // Null uses IS NULL because SQL's "= NULL" never matches. {{"siteId", 5}, {"viewId",
            // null}} becomes siteId = 5 AND viewId IS NULL.
            predicates[i] = value == null ? cb.isNull(path) : cb.equal(path, value);
        }
        // An empty fields array adds no condition, so the query matches any metric.
        criteria.select(root).where(predicates);
        // Only one row is fetched, and with no ordering which one is returned is up to the
        // database.
        final List<Metric> results = dao.m_entityManager.createQuery(criteria).setMaxResults(1).getResultList();
        return results.isEmpty() ? null : results.get(0);
    }

    static final Metric findMatchByFields_aroundBody156(MetricDaoJpa dao, Object[][] fields, JoinPoint joinPoint) {
        return (Metric) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure155(new Object[] {dao, fields, joinPoint}), ajc$tjp_35);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void persist(Metric metric) {
        // metric is the join point's only argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, metric);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure161(new Object[] {this, metric, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The insert may be deferred until flush or commit, so constraint errors can surface there and
     * not here.
     */
    static final void persist_aroundBody158(MetricDaoJpa dao, Metric metric, JoinPoint joinPoint) {
        // The entity becomes managed. rollbackFor = Exception.class rolls the transaction back on
        // checked exceptions as well as unchecked ones.
        dao.m_entityManager.persist(metric);
    }

    static final void persist_aroundBody160(MetricDaoJpa dao, Metric metric, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure159(new Object[] {dao, metric, joinPoint}), ajc$tjp_36);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Metric merge(Metric metric) {
        // metric is the join point's only argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, metric);
        return (Metric) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure165(new Object[] {this, metric, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Callers must use the returned instance.
     */
    static final Metric merge_aroundBody162(MetricDaoJpa dao, Metric metric, JoinPoint joinPoint) {
        // merge copies the state onto a managed instance and returns it. The argument itself does
        // not become managed, so later changes to it are not saved.
        return dao.m_entityManager.merge(metric);
    }

    static final Metric merge_aroundBody164(MetricDaoJpa dao, Metric metric, JoinPoint joinPoint) {
        return (Metric) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure163(new Object[] {dao, metric, joinPoint}), ajc$tjp_37);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void refresh(Metric metric) {
        // metric is the join point's only argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this, metric);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure169(new Object[] {this, metric, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Reloads the entity's state from the database.
     */
    static final void refresh_aroundBody166(MetricDaoJpa dao, Metric metric, JoinPoint joinPoint) {
        // Unsaved in-memory changes on metric are overwritten. The instance must be managed, or
        // JPA throws IllegalArgumentException.
        dao.m_entityManager.refresh(metric);
    }

    static final void refresh_aroundBody168(MetricDaoJpa dao, Metric metric, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure167(new Object[] {dao, metric, joinPoint}), ajc$tjp_38);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean deleteById(int id) {
        // id is boxed as the single argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this, id);
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure173(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Returns false when the id does not exist, true once removal is scheduled.
     */
    static final boolean deleteById_aroundBody170(MetricDaoJpa dao, int id, JoinPoint joinPoint) {
        // Loads first because remove needs a managed entity; no row means nothing to delete.
        final Metric metric = dao.m_entityManager.find(Metric.class, id);
        if (metric == null) {
            return false;
        }
        // The DELETE is issued at flush or commit, so errors from the database may only appear
        // then.
        dao.m_entityManager.remove(metric);
        return true;
    }

    static final boolean deleteById_aroundBody172(MetricDaoJpa dao, int id, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure171(new Object[] {dao, id, joinPoint}), ajc$tjp_39));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Metric> findByIds(Collection<Integer> ids) {
        // ids is the join point's only argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, ids);
        return (List<Metric>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure177(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Fetches metrics by id across all sites.
     */
    static final List<Metric> findByIds_aroundBody174(MetricDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        // Returns an empty list without querying for null or empty ids.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // Missing ids are skipped; results are sorted by id, and each metric appears once even if
        // its id is listed twice.
        return dao.m_entityManager.createQuery("SELECT m FROM Metric m WHERE m.id IN (:ids) ORDER BY m.id", Metric.class)
                .setParameter("ids", ids)
                .getResultList();
    }

    static final List<Metric> findByIds_aroundBody176(MetricDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<Metric>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure175(new Object[] {dao, ids, joinPoint}), ajc$tjp_40);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getAllCount() {
        // No arguments, so only the static part and the two object references go to makeJP.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this);
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new MetricDaoJpa$AjcClosure181(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Counts metrics over all sites.
     */
    static final long getAllCount_aroundBody178(MetricDaoJpa dao, JoinPoint joinPoint) {
        // No parameters, so bind receives an empty array and binds nothing.
        return dao.queryForCount("SELECT COUNT(m) FROM Metric m");
    }

    static final long getAllCount_aroundBody180(MetricDaoJpa dao, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new MetricDaoJpa$AjcClosure179(new Object[] {dao, joinPoint}), ajc$tjp_41));
    }

    // ---- helpers for the bodies above ----

    private TypedQuery<Metric> typedQuery(String jpql, Object... params) {
        // Typed to Metric, so a JPQL that selects something other than Metric entities fails when
        // the query is created.
        final TypedQuery<Metric> query = m_entityManager.createQuery(jpql, Metric.class);
        bind(query, params);
        return query;
    }

    /** Lets Hibernate answer the query from its query cache when the hint is ENABLED. */
    private static TypedQuery<Metric> cachingHint(TypedQuery<Metric> query, HibernateQueryCachingHint cachingHint) {
        // Sets the hint on every query, true or false, so the decision never depends on provider
        // defaults.
        return query.setHint("org.hibernate.cacheable", cachingHint == HibernateQueryCachingHint.ENABLED);
    }

    /** Binds the parameters to ?1, ?2, ... in order. */
    private static void bind(Query query, Object... params) {
        // A null params array binds nothing, and neither does an empty one.
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                // JPQL positions start at 1. For params {5, "abc"}, ?1 gets 5 and ?2 gets "abc". A
                // query without a matching ?n makes setParameter throw.
                query.setParameter(i + 1, params[i]);
            }
        }
    }

    /**
     * Assigns all 44 execution descriptors, ajc$tjp_0 through ajc$tjp_43, from one Factory for
     * this class. The index each receives must match the entry and wrapping methods that read it.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MetricDaoJpa.java", MetricDaoJpa.class);
        // Each descriptor records a kind, a method signature (modifiers, name, declaring type,
        // parameter types, parameter names, exceptions, return type) and a trailing number. The
        // parameter strings mirror the Java signatures and must change with them.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchStructureInfo", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.util.Set", "contentIds", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lockMetricWithoutBlocking", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.lang.String:java.lang.String", "siteId:name:parent", "", "void"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountBySiteIdAndParent", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:com.elverel.domain.content.metrics.MetricParent", "siteId:parent", "", "long"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOrphanMetricsForSiteId", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int", "siteId", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findMetricsPaged", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:int", "start:max", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findMetricsBySiteIdPaged", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:int:int", "siteId:start:max", "", "java.util.List"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMetricsForSiteIdAndConnectedViewName", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.lang.String", "siteId:viewLuid", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "areCustomizedViewsUnusedByMetrics", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.util.List", "siteId:cvIds", "", "boolean"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "existsForName", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:int:java.lang.String", "siteId:projectId:name", "", "boolean"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getParentIdsForStaleMetrics", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "com.elverel.domain.content.metrics.MetricParent$Type:int:java.util.Date", "parentType:siteId:updatedAtThreshold", "", "java.util.List"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateScheduledMetrics", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:com.elverel.domain.content.metrics.MetricParent:java.util.Date", "siteId:parent:refreshTime", "", "int"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateMetricWithSuccessfulRefresh", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:int:java.util.Date", "siteId:metricLuid:refreshTime", "", "int"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSuspendedState", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:int:com.elverel.domain.content.metrics.IMetric$SuspendState", "siteId:metricLuid:state", "", "int"), 112);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSiteIdsWithMetrics", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "", "", "", "java.util.Set"), 113);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMetricLuidsForSite", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int", "siteId", "", "java.util.List"), 114);
        // Describes the String overload of getMetricLuidsForSite, with its three parameter names.
        // ajc$tjp_14 above describes the one-argument version.
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMetricLuidsForSite", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.lang.String:int", "siteId:parentType:parentId", "", "java.util.List"), 115);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByViewIds", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.util.Collection:int:int", "parentIds:startId:maxItems", "", "java.util.List"), 116);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByProjectIds", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.util.Collection:int:int", "parentIds:startId:maxItems", "", "java.util.List"), 117);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProjectIds", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.util.Collection:int:int", "siteId:projectIds:startId:maxItems", "", "java.util.List"), 118);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByLuids", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 119);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountByProjects", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.util.List", "projectIds", "", "long"), 120);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsOwnedByUserIds", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.util.Collection:int:int", "userIds:startId:maxItems", "", "java.util.List"), 121);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndLuid", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.util.UUID", "siteId:luid", "", "com.elverel.domain.content.metrics.entity.Metric"), 122);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndId", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:int", "siteId:id", "", "com.elverel.domain.content.metrics.entity.Metric"), 123);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndIds", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.util.Collection", "siteId:ids", "", "java.util.List"), 124);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExistingResourceIds", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:java.util.Collection", "siteId:resourceIds", "", "java.util.List"), 125);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountBySiteId", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int", "siteId", "", "long"), 126);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySitePaged", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:int:int", "siteId:startId:maxItems", "", "java.util.List"), 127);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsBySitePaged", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:int:int", "siteId:startId:count", "", "java.util.List"), 128);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int", "id", "", "com.elverel.domain.content.metrics.entity.Metric"), 129);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int:javax.persistence.LockModeType", "id:lockMode", "", "com.elverel.domain.content.metrics.entity.Metric"), 130);
        // The two queryForSingleResult overloads differ only by the caching-hint parameter. This
        // one is ajc$tjp_31; the hinted one is ajc$tjp_42 further down.
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("84", "queryForSingleResult", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.lang.String:[Ljava.lang.Object;", "jpql:params", "", "com.elverel.domain.content.metrics.entity.Metric"), 131);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("84", "queryForTop1Result", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.lang.String:[Ljava.lang.Object;", "jpql:params", "", "com.elverel.domain.content.metrics.entity.Metric"), 132);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("84", "queryForMultipleResultsPaged", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.lang.Integer:java.lang.Integer:java.lang.String:[Ljava.lang.Object;", "startIndex:maxItems:jpql:params", "", "java.util.List"), 133);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("84", "queryForCount", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.lang.String:[Ljava.lang.Object;", "jpql:params", "", "java.lang.Long"), 134);
        // findMatchByFields takes a two-dimensional array, written here in JVM form as
        // "[[Ljava.lang.Object;".
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "findMatchByFields", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "[[Ljava.lang.Object;", "fields", "", "com.elverel.domain.content.metrics.entity.Metric"), 135);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "persist", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "com.elverel.domain.content.metrics.entity.Metric", "metric", "", "void"), 136);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "merge", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "com.elverel.domain.content.metrics.entity.Metric", "metric", "", "com.elverel.domain.content.metrics.entity.Metric"), 137);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "refresh", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "com.elverel.domain.content.metrics.entity.Metric", "metric", "", "void"), 138);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteById", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "int", "id", "", "boolean"), 139);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.util.Collection", "ids", "", "java.util.List"), 140);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllCount", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "", "", "", "long"), 141);
        // Assigned after ajc$tjp_41 although its method sits earlier in the class. The index, not
        // the position in this list, is what the methods read.
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("84", "queryForSingleResult", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.lang.String:com.elverel.core.basedao.BaseDaoJpa$HibernateQueryCachingHint:[Ljava.lang.Object;", "jpql:cachingHint:params", "", "com.elverel.domain.content.metrics.entity.Metric"), 142);
        // The last descriptor, for queryForNResults, whose parameter types include the base DAO's
        // nested HibernateQueryCachingHint.
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("84", "queryForNResults", "com.elverel.domain.content.metrics.jpa.MetricDaoJpa", "java.lang.String:java.lang.Integer:com.elverel.core.basedao.BaseDaoJpa$HibernateQueryCachingHint:[Ljava.lang.Object;", "jpql:maxResults:cachingHint:params", "", "java.util.List"), 143);
    }
}
