/*
 * Keeps the rows that place content items in containers, and every query is limited to one site.
 * The four methods marked transactional each pack this and their arguments into an array, hand it
 * in a closure to the transaction aspect together with a static join point part, and return what
 * the aspect returns. The work itself sits in the static ..._aroundBodyN methods further down. The
 * remaining finders and removeContentFromContainer carry no transaction annotation and query
 * through the base class or the entity manager directly.
 */
package com.elverel.domain.containerservice.dao;

import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.ContentType;
import com.elverel.domain.containerservice.entity.ContainerContentEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * The contents of the container service's containers: which content (by type and LUID) is in
 * which container, under which name and with which size. Built in its woven form: each
 * transactional method runs its body through the transaction aspect.
 */
@Repository
public class ContainerContentDaoJpa extends BaseDaoJpa<ContainerContentEntity> {
    /**
     * There is one static join point part for each wrapped method: 0 for delete, 1 for persist, 2
     * for the size sum and 3 for the update. All four are set by ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;

    static {
        // Runs at class load, so the four parts are set before any instance can call a wrapped
        // method.
        ajc$preClinit();
    }

    public ContainerContentDaoJpa() {
        // Binds the base class's finds and typed queries to ContainerContentEntity.
        super(ContainerContentEntity.class);
    }

    /**
     * rollbackFor = Exception.class rolls the delete back on checked exceptions too, not only on
     * the runtime exceptions Spring rolls back by default.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteByContainerLuidsAndSiteLuid(List<UUID> containerLuids, UUID siteLuid) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerContentDaoJpa$AjcClosure1(new Object[] { this, containerLuids, siteLuid }), ajc$tjp_0);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void persist(ContainerContentEntity entity) {
        // The override exists only to run the base class's plain persist inside a transaction; its
        // body is persist_aroundBody2.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerContentDaoJpa$AjcClosure3(new Object[] { this, entity }), ajc$tjp_1);
    }

    /**
     * Read-only, and no exception marks it for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public long getTotalSizeInBytesForContainer(UUID containerLuid, UUID siteLuid) {
        // The aspect returns an Object, so the Long from the body is unboxed to the primitive
        // result here.
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerContentDaoJpa$AjcClosure5(new Object[] { this, containerLuid, siteLuid }), ajc$tjp_2));
    }

    @Transactional(rollbackFor = Exception.class)
    public void updateContentSizeAndNameByContainerLuidContentTypeAndContentLuid(UUID containerLuid, ContentType contentType, UUID contentLuid, String name, Long sizeInBytes, UUID siteLuid) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContainerContentDaoJpa$AjcClosure7(new Object[] { this, containerLuid, contentType, contentLuid, name, sizeInBytes, siteLuid }), ajc$tjp_3);
    }

    public List<ContainerContentEntity> findByContainerLuid(UUID containerLuid, UUID siteLuid) {
        // Ordered by row id, so repeated calls list a container's entries in the same order.
        return queryForMultipleResults("SELECT cc FROM ContainerContentEntity cc WHERE cc.m_containerLuid = ?1 AND cc.m_siteLuid = ?2 ORDER BY cc.m_id",
                containerLuid, siteLuid);
    }

    public ContainerContentEntity findByContentLuidAndContentType(UUID contentLuid, ContentType contentType, UUID siteLuid) {
        // If the content has several rows, the first one the unordered query returns is kept; null
        // when there is none.
        return queryForSingleResult("SELECT cc FROM ContainerContentEntity cc WHERE cc.m_contentLuid = ?1 AND cc.m_contentType = ?2 AND cc.m_siteLuid = ?3",
                contentLuid, contentType, siteLuid);
    }

    public List<ContainerContentEntity> findByContentTypeAndContentLuids(ContentType contentType, List<UUID> contentLuids, UUID siteLuid) {
        // A null or empty list returns a new mutable empty list, and no query is run with an empty
        // IN list.
        if (contentLuids == null || contentLuids.isEmpty()) {
            return new ArrayList<>();
        }
        return queryForMultipleResults("SELECT cc FROM ContainerContentEntity cc WHERE cc.m_contentType = ?1 AND cc.m_contentLuid IN (?2) AND cc.m_siteLuid = ?3",
                contentType, contentLuids, siteLuid);
    }

    /**
     * The entries of the container that are the given content or have the given name.
     */
    public List<ContainerContentEntity> findByContainerLuidContentTypeAndContentLuidOrName(UUID containerLuid, ContentType contentType,
                                                                                          UUID contentLuid, String name, UUID siteLuid) {
        // The OR returns both kinds of entry: one holding this content under another name, and one
        // holding other content under this name.
        return queryForMultipleResults("SELECT cc FROM ContainerContentEntity cc WHERE cc.m_containerLuid = ?1 AND cc.m_contentType = ?2"
                        + " AND (cc.m_contentLuid = ?3 OR cc.m_name = ?4) AND cc.m_siteLuid = ?5",
                containerLuid, contentType, contentLuid, name, siteLuid);
    }

    public ContainerContentEntity findByContainerLuidContentTypeAndContentName(UUID containerLuid, ContentType contentType, String name,
                                                                               UUID siteLuid) {
        // If names repeat within the container, the first unordered row wins; null when there is
        // none.
        return queryForSingleResult("SELECT cc FROM ContainerContentEntity cc WHERE cc.m_containerLuid = ?1 AND cc.m_contentType = ?2"
                        + " AND cc.m_name = ?3 AND cc.m_siteLuid = ?4",
                containerLuid, contentType, name, siteLuid);
    }

    /**
     * The entry of the content in a container of the given type.
     */
    public ContainerContentEntity findByContentLuidAndContentTypeAndContainerType(UUID contentLuid, ContentType contentType,
                                                                                  ContainerType containerType, UUID siteLuid) {
        // Joins each content row to its container by the container's m_luid, so the container's
        // type can filter the content rows.
        return queryForSingleResult("SELECT cc FROM ContainerContentEntity cc, ContainerEntity c WHERE c.m_luid = cc.m_containerLuid"
                        + " AND cc.m_contentLuid = ?1 AND cc.m_contentType = ?2 AND c.m_containerType = ?3 AND cc.m_siteLuid = ?4",
                contentLuid, contentType, containerType, siteLuid);
    }

    public void removeContentFromContainer(UUID containerLuid, ContentType contentType, UUID contentLuid, UUID siteLuid) {
        // A bulk delete runs in the database and bypasses the persistence context, so entities
        // already loaded stay managed. JPA requires an active transaction for executeUpdate, and
        // this method has no annotation of its own, so the caller must supply one.
        m_entityManager.createQuery("DELETE FROM ContainerContentEntity cc WHERE cc.m_containerLuid = ?1 AND cc.m_contentType = ?2"
                        + " AND cc.m_contentLuid = ?3 AND cc.m_siteLuid = ?4")
                .setParameter(1, containerLuid)
                .setParameter(2, contentType)
                .setParameter(3, contentLuid)
                .setParameter(4, siteLuid)
                .executeUpdate();
    }

    static final void deleteByContainerLuidsAndSiteLuid_aroundBody0(ContainerContentDaoJpa ajc$this, List<UUID> containerLuids, UUID siteLuid) {
        // A null or empty list returns before any statement; the aspect has already opened the
        // transaction around this body.
        if (containerLuids == null || containerLuids.isEmpty()) {
            return;
        }
        // One bulk statement deletes the rows of every listed container in the site, and loaded
        // entities are not updated.
        ajc$this.m_entityManager.createQuery("DELETE FROM ContainerContentEntity cc WHERE cc.m_containerLuid IN (?1) AND cc.m_siteLuid = ?2")
                .setParameter(1, containerLuids)
                .setParameter(2, siteLuid)
                .executeUpdate();
    }

    static final void persist_aroundBody2(ContainerContentDaoJpa ajc$this, ContainerContentEntity entity) {
        ajc$this.m_entityManager.persist(entity);
    }

    static final long getTotalSizeInBytesForContainer_aroundBody4(ContainerContentDaoJpa ajc$this, UUID containerLuid, UUID siteLuid) {
        // SUM in SQL skips null sizes; typing the query as Long gives the total as a Long.
        final Long total = ajc$this.m_entityManager.createQuery(
                "SELECT SUM(cc.m_sizeInBytes) FROM ContainerContentEntity cc WHERE cc.m_containerLuid = ?1 AND cc.m_siteLuid = ?2", Long.class)
                .setParameter(1, containerLuid)
                .setParameter(2, siteLuid)
                .getSingleResult();
        // SUM over no rows is null.
        return total == null ? 0L : total;
    }

    static final void updateContentSizeAndNameByContainerLuidContentTypeAndContentLuid_aroundBody6(ContainerContentDaoJpa ajc$this, UUID containerLuid, ContentType contentType, UUID contentLuid, String name, Long sizeInBytes, UUID siteLuid) {
        // Loads the rows as managed entities rather than running a bulk update, so the setters
        // below are written when the wrapper's transaction flushes.
        final List<ContainerContentEntity> entries = ajc$this.queryForMultipleResults(
                "SELECT cc FROM ContainerContentEntity cc WHERE cc.m_containerLuid = ?1 AND cc.m_contentType = ?2 AND cc.m_contentLuid = ?3 AND cc.m_siteLuid = ?4",
                containerLuid, contentType, contentLuid, siteLuid);
        // Every matching row is changed, so duplicate entries for the same content all get the new
        // name.
        for (ContainerContentEntity entry : entries) {
            entry.setName(name);
            // A null size keeps the stored size, while the name is always written, even when it is
            // null.
            if (sizeInBytes != null) {
                entry.setSizeInBytes(sizeInBytes);
            }
        }
    }

    /**
     * Builds the four static parts once. Each part records one wrapped method's signature for the
     * aspect: its name, declaring type, parameter types and names, and return type.
     */
    private static void ajc$preClinit() {
        final Factory factory = new Factory("ContainerContentDaoJpa.java", ContainerContentDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByContainerLuidsAndSiteLuid", "com.elverel.domain.containerservice.dao.ContainerContentDaoJpa", "java.util.List:java.util.UUID", "containerLuids:siteLuid", "", "void"), 39);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "persist", "com.elverel.domain.containerservice.dao.ContainerContentDaoJpa", "com.elverel.domain.containerservice.entity.ContainerContentEntity", "entity", "", "void"), 46);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTotalSizeInBytesForContainer", "com.elverel.domain.containerservice.dao.ContainerContentDaoJpa", "java.util.UUID:java.util.UUID", "containerLuid:siteLuid", "", "long"), 52);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateContentSizeAndNameByContainerLuidContentTypeAndContentLuid", "com.elverel.domain.containerservice.dao.ContainerContentDaoJpa", "java.util.UUID:com.elverel.domain.containerservice.ContentType:java.util.UUID:java.lang.String:java.lang.Long:java.util.UUID", "containerLuid:contentType:contentLuid:name:sizeInBytes:siteLuid", "", "void"), 58);
    }
}
