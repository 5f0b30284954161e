/*
 * Persists and looks up container entities through the JPA entity manager and query helpers it
 * inherits from BaseDaoJpa. Apart from persist, findById and findByIds, every query also filters
 * on a site LUID. Each public method does no work itself. It packs this and its arguments into a
 * closure object and passes it, with a static join point descriptor, to the transaction aspect's
 * around advice. That advice opens the transaction the annotation describes and then proceeds into
 * the matching static _aroundBody method, where the real query lives. Null or empty collection
 * inputs return an empty list or do nothing before any query is built, and multi-row selects are
 * ordered by numeric id.
 */
package com.elverel.domain.containerservice.dao;

import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.entity.ContainerEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * The containers (projects, personal spaces) of the container service, keyed by LUID within a
 * site. Built in its woven form: each transactional method runs its body through the transaction
 * aspect.
 */
@Repository
public class ContainerDaoJpa extends BaseDaoJpa<ContainerEntity> {
    /**
     * Static join point descriptors, one per transactional method in declaration order (0 is
     * persist, 7 is getContainersByContainerTypeAndSiteLuid). Each is passed as the last argument
     * of its method's around call, so the aspect can read which method is running.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;

    static {
        // Has to run when the class is initialised, before any method is called, because every
        // around call passes one of these descriptors and they would otherwise still be null.
        ajc$preClinit();
    }

    public ContainerDaoJpa() {
        super(ContainerEntity.class);
    }

    /**
     * Runs in a read-write transaction that rolls back on any Exception, checked ones included,
     * and not only on the runtime exceptions Spring rolls back on by default.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void persist(ContainerEntity entity) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerDaoJpa$AjcClosure1(new Object[] { this, entity }), ajc$tjp_0);
    }

    /**
     * Read-only transaction in which no exception marks the transaction for rollback. This matters
     * when an outer transaction is joined, because a failed lookup then leaves that transaction
     * able to commit.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ContainerEntity findById(int id) {
        // The int id is boxed with Conversions.intObject because the closure carries its arguments
        // in an Object array; the advice returns Object, so the result is cast back.
        return (ContainerEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerDaoJpa$AjcClosure3(new Object[] { this, Conversions.intObject(id) }), ajc$tjp_1);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ContainerEntity> findByIds(Collection<Integer> ids) {
        return (List<ContainerEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerDaoJpa$AjcClosure5(new Object[] { this, ids }), ajc$tjp_2);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ContainerEntity findByContainerLuidAndSiteLuid(UUID containerLuid, UUID siteLuid) {
        return (ContainerEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerDaoJpa$AjcClosure7(new Object[] { this, containerLuid, siteLuid }), ajc$tjp_3);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ContainerEntity> findByContainerLuidsAndSiteLuid(Collection<UUID> containerLuids, UUID siteLuid) {
        return (List<ContainerEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerDaoJpa$AjcClosure9(new Object[] { this, containerLuids, siteLuid }), ajc$tjp_4);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ContainerEntity> findByOwnerLuidAndContainerType(UUID ownerLuid, ContainerType containerType, UUID siteLuid) {
        return (List<ContainerEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerDaoJpa$AjcClosure11(new Object[] { this, ownerLuid, containerType, siteLuid }), ajc$tjp_5);
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteByContainerLuidsAndSiteLuid(List<UUID> containerLuids, UUID siteLuid) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerDaoJpa$AjcClosure13(new Object[] { this, containerLuids, siteLuid }), ajc$tjp_6);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ContainerEntity> getContainersByContainerTypeAndSiteLuid(ContainerType containerType, UUID siteLuid) {
        return (List<ContainerEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerDaoJpa$AjcClosure15(new Object[] { this, containerType, siteLuid }), ajc$tjp_7);
    }

    /**
     * Adds the new entity to the persistence context of the transaction opened by persist; the
     * insert reaches the database no later than that transaction's commit.
     */
    static final void persist_aroundBody0(ContainerDaoJpa ajc$this, ContainerEntity entity) {
        ajc$this.m_entityManager.persist(entity);
    }

    static final ContainerEntity findById_aroundBody2(ContainerDaoJpa ajc$this, int id) {
        // EntityManager.find returns null when no row has this primary key, so callers get null
        // rather than an exception for an unknown id.
        return ajc$this.m_entityManager.find(ContainerEntity.class, id);
    }

    static final List<ContainerEntity> findByIds_aroundBody4(ContainerDaoJpa ajc$this, Collection<Integer> ids) {
        // Returns a new empty list for null or empty ids, so no query with an empty IN list is
        // ever sent to the database.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // The collection fills the ?1 IN list; ids without a row are simply absent from the
        // result. Example: ids [7, 3] with both present give container 3 and then container 7,
        // because of the ORDER BY rather than the input order.
        return ajc$this.queryForMultipleResults("SELECT c FROM ContainerEntity c WHERE c.m_id IN (?1) ORDER BY c.m_id", ids);
    }

    static final ContainerEntity findByContainerLuidAndSiteLuid_aroundBody6(ContainerDaoJpa ajc$this, UUID containerLuid, UUID siteLuid) {
        // Both the LUID and the site must match, so a LUID that belongs to another site finds
        // nothing here.
        return ajc$this.queryForSingleResult("SELECT c FROM ContainerEntity c WHERE c.m_luid = ?1 AND c.m_siteLuid = ?2",
                containerLuid, siteLuid);
    }

    static final List<ContainerEntity> findByContainerLuidsAndSiteLuid_aroundBody8(ContainerDaoJpa ajc$this, Collection<UUID> containerLuids, UUID siteLuid) {
        // The same empty-input guard as findByIds, so an empty IN list is never bound.
        if (containerLuids == null || containerLuids.isEmpty()) {
            return new ArrayList<>();
        }
        // Only LUIDs that belong to siteLuid come back, ordered by numeric id, so the result can
        // be shorter than the input and in a different order.
        return ajc$this.queryForMultipleResults("SELECT c FROM ContainerEntity c WHERE c.m_luid IN (?1) AND c.m_siteLuid = ?2 ORDER BY c.m_id",
                containerLuids, siteLuid);
    }

    static final List<ContainerEntity> findByOwnerLuidAndContainerType_aroundBody10(ContainerDaoJpa ajc$this, UUID ownerLuid, ContainerType containerType, UUID siteLuid) {
        // Owner, container type and site must all match; the result is ordered by numeric id.
        return ajc$this.queryForMultipleResults(
                "SELECT c FROM ContainerEntity c WHERE c.m_ownerLuid = ?1 AND c.m_containerType = ?2 AND c.m_siteLuid = ?3 ORDER BY c.m_id",
                ownerLuid, containerType, siteLuid);
    }

    static final void deleteByContainerLuidsAndSiteLuid_aroundBody12(ContainerDaoJpa ajc$this, List<UUID> containerLuids, UUID siteLuid) {
        // Returns before the query is built when there is nothing to delete, so an empty IN list
        // is never sent.
        if (containerLuids == null || containerLuids.isEmpty()) {
            return;
        }
        // A bulk DELETE goes straight to the database through executeUpdate and bypasses the
        // persistence context. Entities of these containers already loaded in the current context
        // stay there, and entity lifecycle callbacks do not run. The count of deleted rows is
        // discarded.
        ajc$this.m_entityManager.createQuery("DELETE FROM ContainerEntity c WHERE c.m_luid IN (?1) AND c.m_siteLuid = ?2")
                .setParameter(1, containerLuids)
                .setParameter(2, siteLuid)
                .executeUpdate();
    }

    static final List<ContainerEntity> getContainersByContainerTypeAndSiteLuid_aroundBody14(ContainerDaoJpa ajc$this, ContainerType containerType, UUID siteLuid) {
        // Every container of one type within one site, ordered by numeric id.
        return ajc$this.queryForMultipleResults("SELECT c FROM ContainerEntity c WHERE c.m_containerType = ?1 AND c.m_siteLuid = ?2 ORDER BY c.m_id",
                containerType, siteLuid);
    }

    /**
     * Builds one method-execution descriptor for each transactional method, recording its name,
     * declaring class, parameter types and names, and return type. The aspect reads these through
     * the join point.
     */
    private static void ajc$preClinit() {
        final Factory factory = new Factory("ContainerDaoJpa.java", ContainerDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "persist", "com.elverel.domain.containerservice.dao.ContainerDaoJpa", "com.elverel.domain.containerservice.entity.ContainerEntity", "entity", "", "void"), 44);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.containerservice.dao.ContainerDaoJpa", "int", "id", "", "com.elverel.domain.containerservice.entity.ContainerEntity"), 51);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.containerservice.dao.ContainerDaoJpa", "java.util.Collection", "ids", "", "java.util.List"), 57);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByContainerLuidAndSiteLuid", "com.elverel.domain.containerservice.dao.ContainerDaoJpa", "java.util.UUID:java.util.UUID", "containerLuid:siteLuid", "", "com.elverel.domain.containerservice.entity.ContainerEntity"), 63);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByContainerLuidsAndSiteLuid", "com.elverel.domain.containerservice.dao.ContainerDaoJpa", "java.util.Collection:java.util.UUID", "containerLuids:siteLuid", "", "java.util.List"), 69);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByOwnerLuidAndContainerType", "com.elverel.domain.containerservice.dao.ContainerDaoJpa", "java.util.UUID:com.elverel.domain.containerservice.ContainerType:java.util.UUID", "ownerLuid:containerType:siteLuid", "", "java.util.List"), 75);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByContainerLuidsAndSiteLuid", "com.elverel.domain.containerservice.dao.ContainerDaoJpa", "java.util.List:java.util.UUID", "containerLuids:siteLuid", "", "void"), 81);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getContainersByContainerTypeAndSiteLuid", "com.elverel.domain.containerservice.dao.ContainerDaoJpa", "com.elverel.domain.containerservice.ContainerType:java.util.UUID", "containerType:siteLuid", "", "java.util.List"), 87);
    }
}
