/*
 * Reads viz snapshot rows by their data, image and thumbnail SOS ids, pages those ids together
 * with their sites, locks single rows and bulk-deletes unreferenced ones. Each of the ten
 * annotated methods packs its arguments into a closure and passes it, with its ajc$tjp static
 * part, to AnnotationTransactionAspect. The aspect runs the matching aroundBody method inside the
 * transaction the annotation asks for. The static parts are built once by ajc$preClinit when the
 * class loads. The paged methods carry no transaction annotation and run directly in whatever
 * transaction the caller has.
 */
package com.elverel.domain.vizsnapshot.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.vizsnapshot.dao.IVizSnapshotDao;
import com.elverel.domain.vizsnapshot.entity.VizSnapshotEntity;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.LockModeType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * The viz snapshots and the SOS ids of their data, image and thumbnail files. Built in its woven
 * form: each transactional method runs its body through the transaction aspect.
 */
@Repository
public class VizSnapshotDaoJpa extends BaseDaoJpa<VizSnapshotEntity> implements IVizSnapshotDao {
    /**
     * One static part per annotated method, numbered in declaration order, each describing that
     * method's signature to the aspect; set only by ajc$preClinit.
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

    static {
        // Fills the static parts when the class loads, so every one is set before any method can
        // hand it to the aspect.
        ajc$preClinit();
    }

    public VizSnapshotDaoJpa() {
        super(VizSnapshotEntity.class);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public VizSnapshotEntity getVizSnapshotEntityByLock(int lockId) {
        // rollbackFor Exception makes checked exceptions roll back too. The int is boxed by
        // Conversions.intObject into the closure's argument array, whose first slot is this; the
        // advice returns Object, hence the cast.
        return (VizSnapshotEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure1(new Object[] { this, Conversions.intObject(lockId) }), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getAllDataIds() {
        // readOnly with noRollbackFor Exception means an exception from the query does not roll
        // back the transaction it runs in; the same holds for every lookup below.
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure3(new Object[] { this }), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getAllDataIdsForSite(int siteId) {
        // siteId is boxed into the closure like lockId above, and ajc$tjp_2 identifies this method
        // to the aspect.
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure5(new Object[] { this, Conversions.intObject(siteId) }), ajc$tjp_2);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public VizSnapshotEntity findByDataId(String dataId) {
        return (VizSnapshotEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure7(new Object[] { this, dataId }), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getAllImageIds() {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure9(new Object[] { this }), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getAllImageIdsForSite(int siteId) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure11(new Object[] { this, Conversions.intObject(siteId) }), ajc$tjp_5);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public VizSnapshotEntity findByImageId(String imageId) {
        return (VizSnapshotEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure13(new Object[] { this, imageId }), ajc$tjp_6);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getAllThumbnailIds() {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure15(new Object[] { this }), ajc$tjp_7);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getAllThumbnailIdsForSite(int siteId) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure17(new Object[] { this, Conversions.intObject(siteId) }), ajc$tjp_8);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public VizSnapshotEntity findByThumbnailId(String thumbnailId) {
        return (VizSnapshotEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizSnapshotDaoJpa$AjcClosure19(new Object[] { this, thumbnailId }), ajc$tjp_9);
    }

    /**
     * Up to count SOS ids (imageId), with the site of each, of the snapshots whose ids are larger than
     * startId, keyed and ordered by snapshot id.
     */
    @Override
    public SortedMap<Comparable, SosItemIdentifier> getAllImageIdsPagedWithSiteInfo(final int startId, final int count) {
        return pagedWithSiteInfo("imageId", startId, count);
    }

    /**
     * Up to count SOS ids (thumbnailId), with the site of each, of the snapshots whose ids are larger than
     * startId, keyed and ordered by snapshot id.
     */
    @Override
    public SortedMap<Comparable, SosItemIdentifier> getAllThumbnailIdsPagedWithSiteInfo(final int startId, final int count) {
        return pagedWithSiteInfo("thumbnailId", startId, count);
    }

    /**
     * Up to count SOS ids (dataId), with the site of each, of the snapshots whose ids are larger than
     * startId, keyed and ordered by snapshot id.
     */
    @Override
    public SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSiteInfo(final int startId, final int count) {
        return pagedWithSiteInfo("dataId", startId, count);
    }

    /**
     * column is concatenated into the JPQL, and only the three literal names passed by the methods
     * above ever reach it. Rows with a null value in that column are skipped, and count caps the
     * rows after ordering. For example, with startId 100, count 2 and snapshots 101 (no imageId),
     * 102, 105 and 107, image paging returns 102 and 105, and 105 can serve as the next startId.
     */
    private SortedMap<Comparable, SosItemIdentifier> pagedWithSiteInfo(final String column, final int startId, final int count) {
        final List<Object[]> rows = m_entityManager.createQuery("SELECT v.id, v.siteId, v." + column
                        + " FROM VizSnapshotEntity v WHERE v.id > :startId AND v." + column + " IS NOT NULL ORDER BY v.id", Object[].class)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
        // A TreeMap keeps the keys in snapshot id order, matching the ORDER BY, so lastKey gives
        // the highest id on the page.
        final SortedMap<Comparable, SosItemIdentifier> page = new TreeMap<>();
        for (Object[] row : rows) {
            // row[0] and row[1] are the Integer id and siteId, and row[2] is the String SOS id
            // from the chosen column.
            page.put((Integer) row[0], new SosItemIdentifier(new SosSiteContext((Integer) row[1]), (String) row[2]));
        }
        return page;
    }

    /**
     * Deletes the snapshots that nothing refers to and that were created before the date; a newer
     * snapshot may still gain its first reference. Runs in the caller's transaction.
     */
    @Override
    public int deleteVizSnapshotsWithRefCountEqualToZero(final Date date) {
        // A native bulk delete bypasses the persistence context, so snapshots already loaded there
        // stay in memory. executeUpdate needs an active transaction and throws
        // TransactionRequiredException without one. The result is the number of rows deleted, and
        // the cutoff is strict, so a snapshot created exactly at date is kept.
        return m_entityManager.createNativeQuery("DELETE FROM viz_snapshots WHERE reference_count = 0 AND created_at < :date")
                .setParameter("date", date)
                .executeUpdate();
    }

    /**
     * lockId is used as the primary key, and find returns null when no such row exists. The write
     * lock lasts until the enclosing transaction ends, which can be a caller's transaction joined
     * through the default propagation.
     */
    static final VizSnapshotEntity getVizSnapshotEntityByLock_aroundBody0(VizSnapshotDaoJpa ajc$this, int lockId) {
        // Locks the row for update so concurrent reference count changes are serialized.
        return ajc$this.m_entityManager.find(VizSnapshotEntity.class, lockId, LockModeType.PESSIMISTIC_WRITE);
    }

    /**
     * Every non-null dataId across all sites, with no limit on the size of the list.
     */
    static final List<String> getAllDataIds_aroundBody2(VizSnapshotDaoJpa ajc$this) {
        return ajc$this.m_entityManager.createQuery("SELECT v.dataId FROM VizSnapshotEntity v WHERE v.dataId IS NOT NULL", String.class)
                .getResultList();
    }

    /**
     * Same as getAllDataIds_aroundBody2, narrowed to one site through the bound siteId.
     */
    static final List<String> getAllDataIdsForSite_aroundBody4(VizSnapshotDaoJpa ajc$this, int siteId) {
        return ajc$this.m_entityManager.createQuery("SELECT v.dataId FROM VizSnapshotEntity v WHERE v.dataId IS NOT NULL AND v.siteId = :siteId", String.class)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    /**
     * Binds dataId to ?1 and hands the query to the inherited queryForTop1Result.
     */
    static final VizSnapshotEntity findByDataId_aroundBody6(VizSnapshotDaoJpa ajc$this, String dataId) {
        return ajc$this.queryForTop1Result("SELECT v FROM VizSnapshotEntity v WHERE v.dataId = ?1", dataId);
    }

    /**
     * Every non-null imageId across all sites, with no limit on the size of the list.
     */
    static final List<String> getAllImageIds_aroundBody8(VizSnapshotDaoJpa ajc$this) {
        return ajc$this.m_entityManager.createQuery("SELECT v.imageId FROM VizSnapshotEntity v WHERE v.imageId IS NOT NULL", String.class)
                .getResultList();
    }

    static final List<String> getAllImageIdsForSite_aroundBody10(VizSnapshotDaoJpa ajc$this, int siteId) {
        return ajc$this.m_entityManager.createQuery("SELECT v.imageId FROM VizSnapshotEntity v WHERE v.imageId IS NOT NULL AND v.siteId = :siteId", String.class)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    /**
     * Same lookup as findByDataId_aroundBody6, applied to imageId.
     */
    static final VizSnapshotEntity findByImageId_aroundBody12(VizSnapshotDaoJpa ajc$this, String imageId) {
        return ajc$this.queryForTop1Result("SELECT v FROM VizSnapshotEntity v WHERE v.imageId = ?1", imageId);
    }

    /**
     * Every non-null thumbnailId across all sites; getAllThumbnailIdsForSite_aroundBody16 narrows
     * this to one site.
     */
    static final List<String> getAllThumbnailIds_aroundBody14(VizSnapshotDaoJpa ajc$this) {
        return ajc$this.m_entityManager.createQuery("SELECT v.thumbnailId FROM VizSnapshotEntity v WHERE v.thumbnailId IS NOT NULL", String.class)
                .getResultList();
    }

    static final List<String> getAllThumbnailIdsForSite_aroundBody16(VizSnapshotDaoJpa ajc$this, int siteId) {
        return ajc$this.m_entityManager.createQuery("SELECT v.thumbnailId FROM VizSnapshotEntity v WHERE v.thumbnailId IS NOT NULL AND v.siteId = :siteId", String.class)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    /**
     * Same lookup as findByDataId_aroundBody6, applied to thumbnailId.
     */
    static final VizSnapshotEntity findByThumbnailId_aroundBody18(VizSnapshotDaoJpa ajc$this, String thumbnailId) {
        return ajc$this.queryForTop1Result("SELECT v FROM VizSnapshotEntity v WHERE v.thumbnailId = ?1", thumbnailId);
    }

    /**
     * Builds each static part as a method-execution join point carrying the method's name,
     * declaring class, parameter type and name, and return type. Each assignment must match the
     * field its wrapper passes; for example, ajc$tjp_3 describes findByDataId.
     */
    private static void ajc$preClinit() {
        final Factory factory = new Factory("VizSnapshotDaoJpa.java", VizSnapshotDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVizSnapshotEntityByLock", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "int", "lockId", "", "com.elverel.domain.vizsnapshot.entity.VizSnapshotEntity"), 50);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIds", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "", "", "", "java.util.List"), 57);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIdsForSite", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "int", "siteId", "", "java.util.List"), 64);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByDataId", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "java.lang.String", "dataId", "", "com.elverel.domain.vizsnapshot.entity.VizSnapshotEntity"), 71);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllImageIds", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "", "", "", "java.util.List"), 78);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllImageIdsForSite", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "int", "siteId", "", "java.util.List"), 85);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByImageId", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "java.lang.String", "imageId", "", "com.elverel.domain.vizsnapshot.entity.VizSnapshotEntity"), 92);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIds", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "", "", "", "java.util.List"), 99);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIdsForSite", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "int", "siteId", "", "java.util.List"), 106);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByThumbnailId", "com.elverel.domain.vizsnapshot.jpa.VizSnapshotDaoJpa", "java.lang.String", "thumbnailId", "", "com.elverel.domain.vizsnapshot.entity.VizSnapshotEntity"), 113);
    }
}
