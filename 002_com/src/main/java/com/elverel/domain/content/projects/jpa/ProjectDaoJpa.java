/*
 * Reads and updates projects through JPA, using JPQL lookups by site, parent, name, luid and
 * related content ids, native recursive SQL for ancestor chains and descendant trees, and JPQL
 * bulk updates. Each transactional public method builds a join point from one of the static parts
 * that ajc$preClinit fills in. It then passes a closure holding its arguments to
 * TransactionLoggerAspect.trackLongRunningTransaction. A static _aroundBody companion sends the
 * call through AnnotationTransactionAspect's around advice, and a second static _aroundBody holds
 * the query itself, run on the DAO passed in as dao. All of them share the inherited
 * m_entityManager and the base DAO's query helpers. The methods without @Transactional call the
 * entity manager directly and run inside whatever transaction their caller has.
 */
package com.elverel.domain.content.projects.jpa;

import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.NestedContent;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.entity.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Query;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for projects, also serving as the server content DAO for PROJECT content. Projects
 * nest through their parent project; the ones without a parent are the site's top-level projects.
 */
@Repository
public class ProjectDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<Project> implements IProjectDao, IServerContentDao {
    /**
     * Static join point descriptions, one for each transactional public method, indexed in the
     * order ajc$preClinit builds them. Each method passes its own to Factory.makeJP and, through
     * its _aroundBody companion, to AnnotationTransactionAspect. They are null until ajc$preClinit
     * has run.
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

    static {
        // Runs during class initialization, so every ajc$tjp_ field is set before any instance
        // method can build a join point from it.
        ajc$preClinit();
    }


    /** Join point of the call from findByLuid to findBySiteIdAndLuid, handed to the transaction logger. */
    private static final JoinPoint.StaticPart ajc$tjp_findBySiteIdAndLuidCall;

    static {
        // A separate Factory builds a 'method-call' static part for the nested call from
        // findByLuid. It is kept apart from the 'method-execution' parts that ajc$preClinit builds
        // for each method's own execution.
        Factory factory = new Factory("ProjectDaoJpa.java", ProjectDaoJpa.class);
        ajc$tjp_findBySiteIdAndLuidCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "findBySiteIdAndLuid",
                "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.lang.String", "siteId:luid", "",
                "com.elverel.domain.content.projects.entity.Project"), 90);
    }

    /**
     * The base DAO is given Project as its entity class.
     */
    public ProjectDaoJpa() {
        super(Project.class);
    }

    /**
     * Shared by the lookups that take a collection of ids. It binds the collection to :ids in the
     * given JPQL and returns rows of the requested type. Only :ids is bound, so the JPQL must use
     * no other parameter. A null or empty collection returns a new mutable empty list without
     * running a query, which also keeps an empty IN () list away from the database.
     */
    private static <R> List<R> inQuery(ProjectDaoJpa dao, String jpql, Class<R> type, Collection<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // The helper is static and has no this, so it reaches the inherited entity manager through
        // the dao instance passed in.
        return dao.m_entityManager.createQuery(jpql, type).setParameter("ids", ids).getResultList();
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findChildProjects(int siteId, int projectId) {
        // Describes this execution for the aspects: the static part, this as both caller and
        // target, and the two arguments. The same shape repeats in every transactional method
        // below.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, siteId, projectId);
        // The closure carries this, the arguments and the join point into the transaction logger.
        // What comes back is cast to the method's return type.
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure3(new Object[] {this, siteId, projectId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The query body: the direct children of projectId within the site, ordered by id. The base
     * helper binds siteId to ?1 and projectId to ?2 in argument order. A project with no children
     * gives an empty list.
     */
    static final List<Project> findChildProjects_aroundBody0(ProjectDaoJpa dao, int siteId, int projectId, JoinPoint joinPoint) {
        return dao.queryForMultipleResults(
                "SELECT p FROM Project p WHERE p.siteId = ?1 AND p.parentProjectId = ?2 ORDER BY p.id", siteId, projectId);
    }

    static final List<Project> findChildProjects_aroundBody2(ProjectDaoJpa dao, int siteId, int projectId, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure1(new Object[] {dao, siteId, projectId, joinPoint}), ajc$tjp_0);
    }

    /** The site's top-level project with this name. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Project findBySiteIdAndName(int siteId, String name) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, siteId, name);
        return (Project) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure7(new Object[] {this, siteId, name, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Project findBySiteIdAndName_aroundBody4(ProjectDaoJpa dao, int siteId, String name, JoinPoint joinPoint) {
        // Only top-level projects match, because of parentProjectId IS NULL. If several share the
        // name, ORDER BY p.id makes the top-1 read return the lowest id.
        return dao.queryForTop1Result(
                "SELECT p FROM Project p WHERE p.siteId = ?1 AND p.name = ?2 AND p.parentProjectId IS NULL ORDER BY p.id", siteId, name);
    }

    /**
     * The same transaction wrapping as the other companions, tied to ajc$tjp_1, the static part
     * describing findBySiteIdAndName.
     */
    static final Project findBySiteIdAndName_aroundBody6(ProjectDaoJpa dao, int siteId, String name, JoinPoint joinPoint) {
        return (Project) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure5(new Object[] {dao, siteId, name, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findAdminInsightsProjectsBySiteId(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, siteId);
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure11(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findAdminInsightsProjectsBySiteId_aroundBody8(ProjectDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Flagged projects at any nesting depth in the site, not just top-level ones, in id order.
        return dao.queryForMultipleResults(
                "SELECT p FROM Project p WHERE p.siteId = ?1 AND p.adminInsightsEnabled = true ORDER BY p.id", siteId);
    }

    static final List<Project> findAdminInsightsProjectsBySiteId_aroundBody10(ProjectDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure9(new Object[] {dao, siteId, joinPoint}), ajc$tjp_2);
    }

    /** The project with this name under the parent, or at the top level when the parent is null. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Project findBySiteIdAndParentIdAndName(int siteId, Integer parentProjectId, String name) {
        // With three arguments, the join point takes them as an Object array. The one- and
        // two-argument methods pass theirs directly.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] {siteId, parentProjectId, name});
        return (Project) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure15(new Object[] {this, siteId, parentProjectId, name, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Project findBySiteIdAndParentIdAndName_aroundBody12(ProjectDaoJpa dao, int siteId, Integer parentProjectId, String name, JoinPoint joinPoint) {
        // In JPQL, an equality with a null parameter matches no row. A null parent therefore needs
        // the IS NULL form to find top-level projects.
        if (parentProjectId == null) {
            return dao.queryForTop1Result(
                    "SELECT p FROM Project p WHERE p.siteId = ?1 AND p.parentProjectId IS NULL AND p.name = ?2 ORDER BY p.id", siteId, name);
        }
        // Positional binding: siteId goes to ?1, parentProjectId to ?2 and name to ?3. ORDER BY
        // p.id picks the lowest id among duplicate names under one parent.
        return dao.queryForTop1Result(
                "SELECT p FROM Project p WHERE p.siteId = ?1 AND p.parentProjectId = ?2 AND p.name = ?3 ORDER BY p.id",
                siteId, parentProjectId, name);
    }

    static final Project findBySiteIdAndParentIdAndName_aroundBody14(ProjectDaoJpa dao, int siteId, Integer parentProjectId, String name, JoinPoint joinPoint) {
        return (Project) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure13(new Object[] {dao, siteId, parentProjectId, name, joinPoint}), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Project findBySiteIdAndLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, siteId, luid);
        return (Project) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure19(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Project findBySiteIdAndLuid_aroundBody16(ProjectDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        // The luid is parsed before any query runs, so malformed input never reaches the database.
        final UUID luidUuid;
        try {
            luidUuid = UUID.fromString(luid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        // Compares the parsed UUID with the luidUUID field, so the match does not depend on how
        // the text was written, such as letter case.
        return dao.queryForTop1Result("SELECT p FROM Project p WHERE p.siteId = ?1 AND p.luidUUID = ?2", siteId, luidUuid);
    }

    static final Project findBySiteIdAndLuid_aroundBody18(ProjectDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (Project) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure17(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_4);
    }

    /** The call from findByLuid, run by its closure. */
    static final Project findBySiteIdAndLuid_aroundBody20(ProjectDaoJpa ajc$this, ProjectDaoJpa target, int siteId, String luid,
                                                        JoinPoint joinPoint) {
        // Calls the public method on the target, so this inner call is logged and
        // transaction-wrapped again on its own. With REQUIRED propagation, it joins the
        // transaction that findByLuid already opened.
        return target.findBySiteIdAndLuid(siteId, luid);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Project findByLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, siteId, luid);
        return (Project) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure25(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Does no lookup of its own. It routes the work through a separately logged call to
     * findBySiteIdAndLuid.
     */
    static final Project findByLuid_aroundBody22(ProjectDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        // Builds a call join point from the 'method-call' static part. siteId is boxed through
        // Conversions.intObject because the join point holds its arguments as objects.
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_findBySiteIdAndLuidCall, dao, dao, Conversions.intObject(siteId), luid);
        // The closure carries dao twice, as caller and as target, with the call join point. These
        // fill the ajc$this and target parameters of findBySiteIdAndLuid_aroundBody20.
        return (Project) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new ProjectDaoJpa$AjcClosure21(new Object[] {dao, dao, siteId, luid, callJoinPoint}).linkClosureAndJoinPoint(4112));
    }

    static final Project findByLuid_aroundBody24(ProjectDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (Project) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure23(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_5);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, siteId, luids);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure29(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findIdsByLuids_aroundBody26(ProjectDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        // A null or empty list returns a new empty list at once, which also avoids binding an
        // empty IN list.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        // Returns ids in id order, not in the order of luids. Luids that match nothing in the site
        // are simply missing, so the result can be shorter than the input. For example, three
        // luids, one of which belongs to another site, give two ids.
        return dao.m_entityManager.createQuery(
                "SELECT p.id FROM Project p WHERE p.siteId = :siteId AND p.luidUUID IN (:luids) ORDER BY p.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    static final List<Integer> findIdsByLuids_aroundBody28(ProjectDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure27(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_6);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findByLuids(int siteId, List<UUID> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, siteId, luids);
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure33(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findByLuids_aroundBody30(ProjectDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        // Same early return as findIdsByLuids for a null or empty list.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        // Whole entities in id order. A luid repeated in the list does not repeat its project,
        // because each row matches the IN test once.
        return dao.m_entityManager.createQuery(
                "SELECT p FROM Project p WHERE p.siteId = :siteId AND p.luidUUID IN (:luids) ORDER BY p.id", Project.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    static final List<Project> findByLuids_aroundBody32(ProjectDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure31(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_7);
    }

    /** A page of the site's top-level projects, by id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findTopLevelPaged(int siteId, int pageSize, int offset) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {siteId, pageSize, offset});
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure37(new Object[] {this, siteId, pageSize, offset, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findTopLevelPaged_aroundBody34(ProjectDaoJpa dao, int siteId, int pageSize, int offset, JoinPoint joinPoint) {
        // offset goes first and pageSize second to the base helper, the reverse of this method's
        // own parameter order. ORDER BY p.id keeps the page boundaries the same from one call to
        // the next.
        return dao.queryForMultipleResultsPaged(offset, pageSize,
                "SELECT p FROM Project p WHERE p.siteId = ?1 AND p.parentProjectId IS NULL ORDER BY p.id", siteId);
    }

    static final List<Project> findTopLevelPaged_aroundBody36(ProjectDaoJpa dao, int siteId, int pageSize, int offset, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure35(new Object[] {dao, siteId, pageSize, offset, joinPoint}), ajc$tjp_8);
    }

    /** Ids of the projects under the parent, or of the top-level ones when the parent is null. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findBySiteIdAndParentId(int siteId, Integer parentProjectId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, siteId, parentProjectId);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure41(new Object[] {this, siteId, parentProjectId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findBySiteIdAndParentId_aroundBody38(ProjectDaoJpa dao, int siteId, Integer parentProjectId, JoinPoint joinPoint) {
        // The parent filter is either IS NULL or an equality, so there are two query texts. A null
        // parentProjectId lists the ids of the site's top-level projects.
        if (parentProjectId == null) {
            return dao.m_entityManager.createQuery(
                    "SELECT p.id FROM Project p WHERE p.siteId = :siteId AND p.parentProjectId IS NULL ORDER BY p.id", Integer.class)
                    .setParameter("siteId", siteId)
                    .getResultList();
        }
        // Named parameters bind here, unlike the positional ?n parameters of the base helpers. Ids
        // come back ascending.
        return dao.m_entityManager.createQuery(
                "SELECT p.id FROM Project p WHERE p.siteId = :siteId AND p.parentProjectId = :parentId ORDER BY p.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("parentId", parentProjectId)
                .getResultList();
    }

    static final List<Integer> findBySiteIdAndParentId_aroundBody40(ProjectDaoJpa dao, int siteId, Integer parentProjectId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure39(new Object[] {dao, siteId, parentProjectId, joinPoint}), ajc$tjp_9);
    }

    /** Child project ids by parent id; every parent asked for gets an entry. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, List<Integer>> findChildIdsMappedByParentIds(int siteId, Collection<Integer> parentProjectIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, siteId, parentProjectIds);
        return (Map<Integer, List<Integer>>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure45(new Object[] {this, siteId, parentProjectIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Map<Integer, List<Integer>> findChildIdsMappedByParentIds_aroundBody42(ProjectDaoJpa dao, int siteId, Collection<Integer> parentProjectIds, JoinPoint joinPoint) {
        // A LinkedHashMap keeps the keys in the order of parentProjectIds.
        final Map<Integer, List<Integer>> children = new LinkedHashMap<>();
        // Null or empty input gives an empty map and runs no query.
        if (parentProjectIds == null || parentProjectIds.isEmpty()) {
            return children;
        }
        // Pre-filling gives every requested parent an empty list, so a parent with no children
        // maps to [] instead of being absent. A parent id repeated in the input ends up as one
        // key.
        parentProjectIds.forEach(parentId -> children.put(parentId, new ArrayList<>()));
        // Rows are (parentProjectId, id) pairs. ORDER BY p.id appends each parent's children in
        // ascending id order.
        final List<Object[]> rows = dao.m_entityManager.createQuery(
                "SELECT p.parentProjectId, p.id FROM Project p WHERE p.siteId = :siteId AND p.parentProjectId IN (:ids) ORDER BY p.id",
                Object[].class)
                .setParameter("siteId", siteId)
                .setParameter("ids", parentProjectIds)
                .getResultList();
        for (Object[] row : rows) {
            // Every row's parent comes from the input, so computeIfAbsent finds the list put in
            // above. For example, parents [5, 9], where only 9 has children 12 and 14, give {5=[],
            // 9=[12, 14]}.
            children.computeIfAbsent((Integer) row[0], id -> new ArrayList<>()).add((Integer) row[1]);
        }
        return children;
    }

    static final Map<Integer, List<Integer>> findChildIdsMappedByParentIds_aroundBody44(ProjectDaoJpa dao, int siteId, Collection<Integer> parentProjectIds, JoinPoint joinPoint) {
        return (Map<Integer, List<Integer>>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure43(new Object[] {dao, siteId, parentProjectIds, joinPoint}), ajc$tjp_10);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Project findBySpecialId(Integer specialId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, specialId);
        return (Project) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure49(new Object[] {this, specialId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Project findBySpecialId_aroundBody46(ProjectDaoJpa dao, Integer specialId, JoinPoint joinPoint) {
        // Not limited to one site: it matches p.special across all sites. ORDER BY p.id makes the
        // top-1 read return the lowest id.
        return dao.queryForTop1Result("SELECT p FROM Project p WHERE p.special = ?1 ORDER BY p.id", specialId);
    }

    static final Project findBySpecialId_aroundBody48(ProjectDaoJpa dao, Integer specialId, JoinPoint joinPoint) {
        return (Project) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure47(new Object[] {dao, specialId, joinPoint}), ajc$tjp_11);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Project findBySiteAndSpecialId(int siteId, Integer specialId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, siteId, specialId);
        return (Project) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure53(new Object[] {this, siteId, specialId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Project findBySiteAndSpecialId_aroundBody50(ProjectDaoJpa dao, int siteId, Integer specialId, JoinPoint joinPoint) {
        // The same special-value match, limited to one site. The lowest id wins if several
        // projects in the site carry it.
        return dao.queryForTop1Result("SELECT p FROM Project p WHERE p.siteId = ?1 AND p.special = ?2 ORDER BY p.id", siteId, specialId);
    }

    static final Project findBySiteAndSpecialId_aroundBody52(ProjectDaoJpa dao, int siteId, Integer specialId, JoinPoint joinPoint) {
        return (Project) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure51(new Object[] {dao, siteId, specialId, joinPoint}), ajc$tjp_12);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findByWorkbookIds(List<Integer> workbookIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, workbookIds);
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure57(new Object[] {this, workbookIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findByWorkbookIds_aroundBody54(ProjectDaoJpa dao, List<Integer> workbookIds, JoinPoint joinPoint) {
        // DISTINCT folds a project reached through several of the listed workbooks into one row.
        // There is no site filter and no ordering; the ids alone choose the rows. A null or empty
        // list returns an empty list through inQuery.
        return inQuery(dao, "SELECT DISTINCT p FROM Project p, Workbook w WHERE w.projectId = p.id AND w.id IN (:ids)", Project.class,
                workbookIds);
    }

    static final List<Project> findByWorkbookIds_aroundBody56(ProjectDaoJpa dao, List<Integer> workbookIds, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure55(new Object[] {dao, workbookIds, joinPoint}), ajc$tjp_13);
    }

    /** Project name by data source id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, String> findProjectNamesByDatasourceIds(int siteId, Collection<Integer> datasourceIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, siteId, datasourceIds);
        return (Map<Integer, String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure61(new Object[] {this, siteId, datasourceIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Map<Integer, String> findProjectNamesByDatasourceIds_aroundBody58(ProjectDaoJpa dao, int siteId, Collection<Integer> datasourceIds, JoinPoint joinPoint) {
        // Keyed by data source id in result order. A data source that does not exist, or whose
        // project is in another site, gets no entry.
        final Map<Integer, String> names = new LinkedHashMap<>();
        if (datasourceIds == null || datasourceIds.isEmpty()) {
            return names;
        }
        // Joins Datasource to Project through d.projectId, with the site filter on the project.
        // For example, ids [3, 4], both in a project named Sales, give {3=Sales, 4=Sales}.
        final List<Object[]> rows = dao.m_entityManager.createQuery(
                "SELECT d.id, p.name FROM Datasource d, Project p WHERE d.projectId = p.id AND p.siteId = :siteId AND d.id IN (:ids)",
                Object[].class)
                .setParameter("siteId", siteId)
                .setParameter("ids", datasourceIds)
                .getResultList();
        for (Object[] row : rows) {
            names.put((Integer) row[0], (String) row[1]);
        }
        return names;
    }

    static final Map<Integer, String> findProjectNamesByDatasourceIds_aroundBody60(ProjectDaoJpa dao, int siteId, Collection<Integer> datasourceIds, JoinPoint joinPoint) {
        return (Map<Integer, String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure59(new Object[] {dao, siteId, datasourceIds, joinPoint}), ajc$tjp_14);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findByViewIds(List<Integer> viewIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, viewIds);
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure65(new Object[] {this, viewIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findByViewIds_aroundBody62(ProjectDaoJpa dao, List<Integer> viewIds, JoinPoint joinPoint) {
        // Reaches the project through the view's workbook association, v.workbook.projectId, which
        // is an implicit join. DISTINCT folds a project reached by several views into one row.
        return inQuery(dao, "SELECT DISTINCT p FROM Project p, View v WHERE v.workbook.projectId = p.id AND v.id IN (:ids)", Project.class,
                viewIds);
    }

    static final List<Project> findByViewIds_aroundBody64(ProjectDaoJpa dao, List<Integer> viewIds, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure63(new Object[] {dao, viewIds, joinPoint}), ajc$tjp_15);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findByFlowIds(List<Integer> flowIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, flowIds);
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure69(new Object[] {this, flowIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findByFlowIds_aroundBody66(ProjectDaoJpa dao, List<Integer> flowIds, JoinPoint joinPoint) {
        // The same pattern for flows, joined on f.projectId. There is no site filter, and the
        // result order is unspecified.
        return inQuery(dao, "SELECT DISTINCT p FROM Project p, Flow f WHERE f.projectId = p.id AND f.id IN (:ids)", Project.class, flowIds);
    }

    static final List<Project> findByFlowIds_aroundBody68(ProjectDaoJpa dao, List<Integer> flowIds, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure67(new Object[] {dao, flowIds, joinPoint}), ajc$tjp_16);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findByDataRoleIds(List<Integer> dataRoleIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, dataRoleIds);
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure73(new Object[] {this, dataRoleIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findByDataRoleIds_aroundBody70(ProjectDaoJpa dao, List<Integer> dataRoleIds, JoinPoint joinPoint) {
        // The same pattern for data roles, joined on r.projectId of DataRoleEntity.
        return inQuery(dao, "SELECT DISTINCT p FROM Project p, DataRoleEntity r WHERE r.projectId = p.id AND r.id IN (:ids)", Project.class,
                dataRoleIds);
    }

    static final List<Project> findByDataRoleIds_aroundBody72(ProjectDaoJpa dao, List<Integer> dataRoleIds, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure71(new Object[] {dao, dataRoleIds, joinPoint}), ajc$tjp_17);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findByMetricIds(List<Integer> metricIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, metricIds);
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure77(new Object[] {this, metricIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findByMetricIds_aroundBody74(ProjectDaoJpa dao, List<Integer> metricIds, JoinPoint joinPoint) {
        // The same pattern for metrics, joined on m.projectId.
        return inQuery(dao, "SELECT DISTINCT p FROM Project p, Metric m WHERE m.projectId = p.id AND m.id IN (:ids)", Project.class,
                metricIds);
    }

    static final List<Project> findByMetricIds_aroundBody76(ProjectDaoJpa dao, List<Integer> metricIds, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure75(new Object[] {dao, metricIds, joinPoint}), ajc$tjp_18);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findByPublishedConnectionIds(List<Integer> publishedConnectionIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, publishedConnectionIds);
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure81(new Object[] {this, publishedConnectionIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findByPublishedConnectionIds_aroundBody78(ProjectDaoJpa dao, List<Integer> publishedConnectionIds, JoinPoint joinPoint) {
        // The same pattern for published connections, joined on c.projectId.
        return inQuery(dao, "SELECT DISTINCT p FROM Project p, PublishedConnection c WHERE c.projectId = p.id AND c.id IN (:ids)",
                Project.class, publishedConnectionIds);
    }

    static final List<Project> findByPublishedConnectionIds_aroundBody80(ProjectDaoJpa dao, List<Integer> publishedConnectionIds, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure79(new Object[] {dao, publishedConnectionIds, joinPoint}), ajc$tjp_19);
    }

    /**
     * Ids of the project and its ancestors, top-level project first; empty when the project is not
     * in the site.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findAncestorsById(int siteId, int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, siteId, id);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure85(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findAncestorsById_aroundBody82(ProjectDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        // Walks upward along parent_project_id from the start row, and level counts the steps
        // taken. ORDER BY level DESC puts the top-level project first and the start project last.
        // For example, project 30 under 20 under 10 gives levels 1:30, 2:20 and 3:10, returned as
        // [10, 20, 30]. Only the start row is checked against siteId. The walk stops at a project
        // whose parent_id is NULL, because p.id = NULL matches no row.
        final Query query = dao.m_entityManager.createNativeQuery(
                "WITH RECURSIVE ancestors(level, id, parent_id) AS ("
                        + " SELECT 1, id, parent_project_id FROM projects WHERE id = :id AND site_id = :siteId"
                        + " UNION ALL"
                        + " SELECT a.level + 1, p.id, p.parent_project_id FROM projects p, ancestors a WHERE p.id = a.parent_id)"
                        + " SELECT id FROM ancestors ORDER BY level DESC")
                .setParameter("id", id)
                .setParameter("siteId", siteId);
        // Native queries return ids in the database's numeric type, so toIntegers converts each
        // one to Integer.
        return toIntegers(query.getResultList());
    }

    static final List<Integer> findAncestorsById_aroundBody84(ProjectDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure83(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_20);
    }

    /** As findAncestorsById, following the project containment recorded in projects_contents. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findAncestorsByIdUsingProjectsContents(int siteId, int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, siteId, id);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure89(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findAncestorsByIdUsingProjectsContents_aroundBody86(ProjectDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        // Each step looks up the project that lists a.id as content of type 'project' in
        // projects_contents. The walk stops when no such row exists or project_id is NULL. The
        // ordering is the same as in findAncestorsById, top-level first.
        final Query query = dao.m_entityManager.createNativeQuery(
                "WITH RECURSIVE ancestors(level, id) AS ("
                        + " SELECT 1, id FROM projects WHERE id = :id AND site_id = :siteId"
                        + " UNION ALL"
                        + " SELECT a.level + 1, pc.project_id FROM projects_contents pc, ancestors a"
                        + " WHERE pc.content_id = a.id AND pc.content_type = 'project' AND pc.project_id IS NOT NULL)"
                        + " SELECT id FROM ancestors ORDER BY level DESC")
                .setParameter("id", id)
                .setParameter("siteId", siteId);
        return toIntegers(query.getResultList());
    }

    static final List<Integer> findAncestorsByIdUsingProjectsContents_aroundBody88(ProjectDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure87(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_21);
    }

    /**
     * Turns a native query's numeric column into a new list of Integer in the same order. Each
     * value must be a Number; anything else throws ClassCastException.
     */
    private static List<Integer> toIntegers(List<?> values) {
        final List<Integer> ids = new ArrayList<>();
        for (Object value : values) {
            ids.add(((Number) value).intValue());
        }
        return ids;
    }

    /** The tree of the project and its nested projects; null when there is no such project. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public IContentNode findDescendantsById(int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, id);
        return (IContentNode) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure93(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final IContentNode findDescendantsById_aroundBody90(ProjectDaoJpa dao, int id, JoinPoint joinPoint) {
        // Walks downward: level 1 is the start project, and each later level holds the children of
        // the one before. Each row is joined back to projects for its name and owner_id. Ordering
        // by level puts the start row first and every child after its parent, which the builder
        // loop depends on. There is no site filter; the id alone picks the project.
        final Query query = dao.m_entityManager.createNativeQuery(
                "WITH RECURSIVE project_levels(level, id, parent_id) AS ("
                        + " SELECT 1, id, parent_project_id FROM projects WHERE id = :id"
                        + " UNION ALL"
                        + " SELECT pl.level + 1, p.id, p.parent_project_id FROM projects p, project_levels pl WHERE p.parent_project_id = pl.id)"
                        + " SELECT pl.id, pr.name, pl.parent_id, pr.owner_id FROM project_levels pl JOIN projects pr ON pr.id = pl.id"
                        + " ORDER BY pl.level ASC")
                .setParameter("id", id);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        // Stays null until the first row arrives. A missing project yields no rows, so null is
        // returned.
        NestedContent.INestedContentBuilder builder = null;
        for (Object[] row : rows) {
            final int projectId = ((Number) row[0]).intValue();
            // owner_id can be NULL, so it maps to a null Integer instead of being unboxed.
            final Integer ownerId = row[3] == null ? null : ((Number) row[3]).intValue();
            if (builder == null) {
                // The first row is the start project and becomes the root of the tree. Its own
                // parent_id is not read.
                builder = NestedContent.startNewTree().addTopLevelContent(projectId, (String) row[1], ownerId);
            } else {
                // Later rows attach under their parent_id, which was already added at an earlier
                // level. Their parent_id is never NULL, because each row was reached through a
                // parent match.
                builder.addNestedContent(((Number) row[2]).intValue(), projectId, (String) row[1], ownerId);
            }
        }
        return builder == null ? null : builder.build();
    }

    static final IContentNode findDescendantsById_aroundBody92(ProjectDaoJpa dao, int id, JoinPoint joinPoint) {
        return (IContentNode) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure91(new Object[] {dao, id, joinPoint}), ajc$tjp_22);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsBySiteId(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, siteId);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure97(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findIdsBySiteId_aroundBody94(ProjectDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Every project id in the site, at any depth, ascending.
        return dao.m_entityManager.createQuery("SELECT p.id FROM Project p WHERE p.siteId = :siteId ORDER BY p.id", Integer.class)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    static final List<Integer> findIdsBySiteId_aroundBody96(ProjectDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure95(new Object[] {dao, siteId, joinPoint}), ajc$tjp_23);
    }

    /**
     * The id of the project at the end of a path of project names from the top level (names
     * compared without case); null when a step is not found.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Integer findProjectIdBySiteIdAndPath(int siteId, List<String> path) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, siteId, path);
        return (Integer) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure101(new Object[] {this, siteId, path, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Integer findProjectIdBySiteIdAndPath_aroundBody98(ProjectDaoJpa dao, int siteId, List<String> path, JoinPoint joinPoint) {
        // A null or empty path leads to no project, so the result is null.
        if (path == null || path.isEmpty()) {
            return null;
        }
        // Holds the id reached so far. Null means the walk is still at the top level.
        Integer parentId = null;
        for (String name : path) {
            // The query text depends on parentId: the first step uses IS NULL and later steps use
            // an equality, so :parentId exists only after the first step. Names are lower-cased on
            // both sides. A null name binds null, which matches nothing and ends the walk with
            // null.
            final javax.persistence.TypedQuery<Integer> query = dao.m_entityManager.createQuery(
                    "SELECT p.id FROM Project p WHERE p.siteId = :siteId AND LOWER(p.name) = :name AND "
                            + (parentId == null ? "p.parentProjectId IS NULL" : "p.parentProjectId = :parentId") + " ORDER BY p.id",
                    Integer.class)
                    .setParameter("siteId", siteId)
                    .setParameter("name", name == null ? null : name.toLowerCase());
            // Setting a parameter the query text does not declare throws IllegalArgumentException,
            // hence the guard.
            if (parentId != null) {
                query.setParameter("parentId", parentId);
            }
            // setMaxResults(1) together with ORDER BY p.id picks the lowest id when sibling names
            // are equal once case is ignored.
            final List<Integer> ids = query.setMaxResults(1).getResultList();
            if (ids.isEmpty()) {
                return null;
            }
            // For example, the path ['Finance', 'Reports'] finds top-level 'finance' with id 7,
            // then 'reports' under 7 with id 19, and returns 19.
            parentId = ids.get(0);
        }
        return parentId;
    }

    static final Integer findProjectIdBySiteIdAndPath_aroundBody100(ProjectDaoJpa dao, int siteId, List<String> path, JoinPoint joinPoint) {
        return (Integer) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure99(new Object[] {dao, siteId, path, joinPoint}), ajc$tjp_24);
    }

    /** Rows of project id, owner id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, contentIds);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure105(new Object[] {this, contentIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Object[]> fetchStructureInfo_aroundBody102(ProjectDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        // One (id, ownerId) array per project found, in id order. There is no site filter. Null or
        // empty ids give an empty list through inQuery.
        return inQuery(dao, "SELECT p.id, p.ownerId FROM Project p WHERE p.id IN (:ids) ORDER BY p.id", Object[].class, contentIds);
    }

    static final List<Object[]> fetchStructureInfo_aroundBody104(ProjectDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure103(new Object[] {dao, contentIds, joinPoint}), ajc$tjp_25);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findByIdsAndLoadAssociations(Collection<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, ids);
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure109(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Project> findByIdsAndLoadAssociations_aroundBody106(ProjectDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        // LEFT JOIN FETCH loads parentProject and controllingPermissionsProject in the same query
        // and keeps projects that have neither. DISTINCT keeps each project once in the result.
        return inQuery(dao,
                "SELECT DISTINCT p FROM Project p LEFT JOIN FETCH p.parentProject LEFT JOIN FETCH p.controllingPermissionsProject"
                        + " WHERE p.id IN (:ids) ORDER BY p.id",
                Project.class, ids);
    }

    static final List<Project> findByIdsAndLoadAssociations_aroundBody108(ProjectDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure107(new Object[] {dao, ids, joinPoint}), ajc$tjp_26);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Project> findBySitePagedAndLoadAssociations(int siteId, int limit, int offset) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, new Object[] {siteId, limit, offset});
        return (List<Project>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure113(new Object[] {this, siteId, limit, offset, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    // the caller (ProjectService.getProjects) pages by id: the projects after the id it passes second, at most the third
    static final List<Project> findBySitePagedAndLoadAssociations_aroundBody110(ProjectDaoJpa dao, int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        // Keyset paging: the site's projects with id above startId, in id order, at most maxItems
        // of them, with the same two associations fetched. For example, startId 0 and maxItems 100
        // give the first 100. If the last of those has id 240, the next call passes 240.
        return dao.m_entityManager.createQuery(
                "SELECT p FROM Project p LEFT JOIN FETCH p.parentProject LEFT JOIN FETCH p.controllingPermissionsProject"
                        + " WHERE p.siteId = :siteId AND p.id > :startId ORDER BY p.id", Project.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Project> findBySitePagedAndLoadAssociations_aroundBody112(ProjectDaoJpa dao, int siteId, int limit, int offset, JoinPoint joinPoint) {
        return (List<Project>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure111(new Object[] {dao, siteId, limit, offset, joinPoint}), ajc$tjp_27);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Project findBySiteIdAndIdAndLoadAssociations(int siteId, int projectId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, siteId, projectId);
        return (Project) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ProjectDaoJpa$AjcClosure117(new Object[] {this, siteId, projectId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Project findBySiteIdAndIdAndLoadAssociations_aroundBody114(ProjectDaoJpa dao, int siteId, int projectId, JoinPoint joinPoint) {
        // Uses getResultList instead of getSingleResult, so a missing project, or one in another
        // site, gives null instead of a NoResultException.
        final List<Project> projects = dao.m_entityManager.createQuery(
                "SELECT p FROM Project p LEFT JOIN FETCH p.parentProject LEFT JOIN FETCH p.controllingPermissionsProject"
                        + " WHERE p.siteId = :siteId AND p.id = :id", Project.class)
                .setParameter("siteId", siteId)
                .setParameter("id", projectId)
                .getResultList();
        return projects.isEmpty() ? null : projects.get(0);
    }

    static final Project findBySiteIdAndIdAndLoadAssociations_aroundBody116(ProjectDaoJpa dao, int siteId, int projectId, JoinPoint joinPoint) {
        return (Project) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ProjectDaoJpa$AjcClosure115(new Object[] {dao, siteId, projectId, joinPoint}), ajc$tjp_28);
    }

    /** Sets the permission locking of the site's projects in one statement. */
    @Override
    public void setProjectControlledPermissionsBulk(int siteId, List<Integer> projectIds, boolean lockedToProject,
                                                    boolean includeNestedProjects, Integer controllingProjectId) {
        // A null or empty list means there is nothing to update. The early return also avoids an
        // empty IN list.
        if (projectIds == null || projectIds.isEmpty()) {
            return;
        }
        // A JPQL UPDATE goes straight to the database. Flushing first writes pending changes, so a
        // later flush of stale in-memory state cannot overwrite the bulk result.
        m_entityManager.flush();
        // One statement covers every listed id within the site; listed projects from other sites
        // are left unchanged. A null controllingProjectId sets that column to null.
        m_entityManager.createQuery(
                "UPDATE Project p SET p.controlledPermissionsEnabled = :locked, p.nestedProjectsPermissionsIncluded = :nested,"
                        + " p.controllingPermissionsProjectId = :controllingId WHERE p.siteId = :siteId AND p.id IN (:ids)")
                .setParameter("locked", lockedToProject)
                .setParameter("nested", includeNestedProjects)
                .setParameter("controllingId", controllingProjectId)
                .setParameter("siteId", siteId)
                .setParameter("ids", projectIds)
                .executeUpdate();
        // The bulk update bypasses loaded projects, which would otherwise keep their old values.
        m_entityManager.clear();
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        // The fixed authorizable type that this DAO reports to its authorizable base class.
        return AuthorizableType.Project;
    }

    @Override
    public Class<Project> getEntityClass() {
        // m_type is the inherited entity class field.
        return m_type;
    }

    @Override
    public ContentType handledContentType() {
        // The content type this DAO serves as IServerContentDao.
        return ContentType.PROJECT;
    }

    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        // Keyset page of ids, using the same scheme as findBySitePagedAndLoadAssociations: ids
        // above startId, at most count of them. It runs in the caller's transaction, if there is
        // one.
        return m_entityManager.createQuery(
                "SELECT p.id FROM Project p WHERE p.siteId = :siteId AND p.id > :startId ORDER BY p.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        // Null or empty ids give a new empty list and run no query.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // Narrows the given ids to those whose project has exactly this name, in id order. There
        // is no site filter, since the ids choose the rows.
        return m_entityManager.createQuery(
                "SELECT p.id FROM Project p WHERE p.name = :name AND p.id IN (:ids) ORDER BY p.id", Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    @Override
    public List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxItems) {
        // No owners means no query and an empty list.
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Keyset paging by id over projects owned by any of the users, across all sites: ids above
        // startId, at most maxItems of them.
        return m_entityManager.createQuery(
                "SELECT p.id FROM Project p WHERE p.ownerId IN (:userIds) AND p.id > :startId ORDER BY p.id", Integer.class)
                .setParameter("userIds", userIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    @Override
    public List<Project> findByOwnerId(int siteId, int ownerId) {
        // All of the owner's projects in the site at any depth, in id order.
        return m_entityManager.createQuery(
                "SELECT p FROM Project p WHERE p.siteId = :siteId AND p.ownerId = :ownerId ORDER BY p.id", Project.class)
                .setParameter("siteId", siteId)
                .setParameter("ownerId", ownerId)
                .getResultList();
    }

    @Override
    public void setAdminInsightsFlag(int projectId, int siteId, boolean isAdminInsightsProject) {
        // Takes the project id before the site id, the reverse of most methods here. The update
        // changes no row if the project is not in that site. Like the other bulk updates, it goes
        // straight to the database, and no loaded copy is refreshed here.
        m_entityManager.createQuery("UPDATE Project p SET p.adminInsightsEnabled = :flag WHERE p.siteId = :siteId AND p.id = :id")
                .setParameter("flag", isAdminInsightsProject)
                .setParameter("siteId", siteId)
                .setParameter("id", projectId)
                .executeUpdate();
    }

    @Override
    public void setName(int siteId, int projectId, String name) {
        // Renames only when the project belongs to the given site; otherwise no row changes.
        m_entityManager.createQuery("UPDATE Project p SET p.name = :name WHERE p.siteId = :siteId AND p.id = :id")
                .setParameter("name", name)
                .setParameter("siteId", siteId)
                .setParameter("id", projectId)
                .executeUpdate();
        // The update bypasses a loaded project, which would otherwise keep (and answer) its old name.
        Project loaded = m_entityManager.getReference(Project.class, projectId);
        // isLoaded is false for a reference that was never initialized. Refresh therefore runs
        // only for a project this context has already loaded, and an unloaded proxy is not fetched
        // just to be refreshed.
        if (m_entityManager.getEntityManagerFactory().getPersistenceUnitUtil().isLoaded(loaded)) {
            m_entityManager.refresh(loaded);
        }
    }

    /**
     * Builds the 'method-execution' static part for each transactional method from its name,
     * declaring type, parameter types and names, and return type. The field index is the one each
     * method passes to makeJP. A renamed or retyped method should be matched here so that the
     * descriptions given to the aspects stay accurate.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("ProjectDaoJpa.java", ProjectDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findChildProjects", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:int", "siteId:projectId", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndName", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.lang.String", "siteId:name", "", "com.elverel.domain.content.projects.entity.Project"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findAdminInsightsProjectsBySiteId", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int", "siteId", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndParentIdAndName", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.lang.Integer:java.lang.String", "siteId:parentProjectId:name", "", "com.elverel.domain.content.projects.entity.Project"), 103);
        // Describes findBySiteIdAndLuid's own execution. The nested call from findByLuid uses the
        // separate 'method-call' part built in the other static block.
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndLuid", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.projects.entity.Project"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.projects.entity.Project"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByLuids", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuids", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findTopLevelPaged", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:int:int", "siteId:pageSize:offset", "", "java.util.List"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndParentId", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.lang.Integer", "siteId:parentProjectId", "", "java.util.List"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findChildIdsMappedByParentIds", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.util.Collection", "siteId:parentProjectIds", "", "java.util.Map"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySpecialId", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "java.lang.Integer", "specialId", "", "com.elverel.domain.content.projects.entity.Project"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteAndSpecialId", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.lang.Integer", "siteId:specialId", "", "com.elverel.domain.content.projects.entity.Project"), 112);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByWorkbookIds", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "java.util.List", "workbookIds", "", "java.util.List"), 113);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findProjectNamesByDatasourceIds", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.util.Collection", "siteId:datasourceIds", "", "java.util.Map"), 114);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewIds", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "java.util.List", "viewIds", "", "java.util.List"), 115);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByFlowIds", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "java.util.List", "flowIds", "", "java.util.List"), 116);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByDataRoleIds", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "java.util.List", "dataRoleIds", "", "java.util.List"), 117);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByMetricIds", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "java.util.List", "metricIds", "", "java.util.List"), 118);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByPublishedConnectionIds", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "java.util.List", "publishedConnectionIds", "", "java.util.List"), 119);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findAncestorsById", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:int", "siteId:id", "", "java.util.List"), 120);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findAncestorsByIdUsingProjectsContents", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:int", "siteId:id", "", "java.util.List"), 121);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findDescendantsById", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int", "id", "", "com.elverel.domain.content.IContentNode"), 122);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsBySiteId", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int", "siteId", "", "java.util.List"), 123);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findProjectIdBySiteIdAndPath", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:java.util.List", "siteId:path", "", "java.lang.Integer"), 124);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchStructureInfo", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "java.util.Set", "contentIds", "", "java.util.List"), 125);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIdsAndLoadAssociations", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "java.util.Collection", "ids", "", "java.util.List"), 126);
        // Records the parameter names siteId, limit and offset as the public method declares them.
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySitePagedAndLoadAssociations", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:int:int", "siteId:limit:offset", "", "java.util.List"), 127);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndIdAndLoadAssociations", "com.elverel.domain.content.projects.jpa.ProjectDaoJpa", "int:int", "siteId:projectId", "", "com.elverel.domain.content.projects.entity.Project"), 128);
    }
}
