/*
 * Reads and deletes content migration manifest entries through JPA, running each public method
 * inside a Spring transaction applied by AnnotationTransactionAspect. Each public method puts this
 * and its arguments into an Object array, wraps the array in the matching closure, and passes it
 * with its static join point to the aspect. The aspect starts or joins a transaction and then
 * calls the closure, which unpacks the array into the static body method. One lookup returns a
 * single entry by site and token, and three bulk deletes flush first and then remove entries by
 * expiry, by site, or by site and migration id.
 */
package com.elverel.domain.content.migrations.jpa;

import com.google.common.base.Preconditions;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.migrations.dao.IContentMigrationManifestDao;
import com.elverel.domain.content.migrations.entity.ContentMigrationManifestEntryEntity;

import java.util.Date;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Repository
public class ContentMigrationManifestEntryDaoJpa extends BaseDaoJpa<ContentMigrationManifestEntryEntity>
        implements IContentMigrationManifestDao {
    /**
     * The trailing space lets the WHERE clause be appended directly.
     */
    private static final String SELECT_MANIFEST_FROM_CONTENT_MIGRATION_MANIFESTS = "SELECT manifest FROM ContentMigrationManifestEntryEntity manifest ";
    /**
     * Join point descriptions for the four transactional methods in declaration order, each set
     * once by ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;

    static {
        // Runs at class initialisation, so each join point field is set before any call reaches
        // the aspect.
        ajc$preClinit();
    }

    /**
     * Passes the entity class to the base DAO.
     */
    protected ContentMigrationManifestEntryDaoJpa() {
        super(ContentMigrationManifestEntryEntity.class);
    }

    /**
     * The transaction is read-only, and noRollbackFor = Exception.class means a thrown exception,
     * such as the body's null check, does not mark it for rollback.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ContentMigrationManifestEntryEntity findBySiteAndContentToken(final int siteId,
            final UUID contentMigrationContentToken) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Slot 0 is this, slot 1 the boxed siteId and slot 2 the token, matching the indexes
        // AjcClosure1 reads.
        final Object[] state = new Object[] { this, Conversions.intObject(siteId), contentMigrationContentToken };
        // The aspect runs the closure under the settings of the method named by ajc$tjp_0, and the
        // Object result is cast back to the entity.
        return (ContentMigrationManifestEntryEntity) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContentMigrationManifestEntryDaoJpa$AjcClosure1(state), ajc$tjp_0);
    }

    /**
     * With rollbackFor = Exception.class, checked exceptions also roll back, not only unchecked
     * ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteExpiredManifestEntries(final Date currentDate) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] { this, currentDate };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContentMigrationManifestEntryDaoJpa$AjcClosure3(state), ajc$tjp_1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteBySite(final UUID siteLuid) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] { this, siteLuid };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContentMigrationManifestEntryDaoJpa$AjcClosure5(state), ajc$tjp_2);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteBySiteAndContentMigrationId(final UUID siteLuid, final int contentMigrationId) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // contentMigrationId is boxed into slot 2, and AjcClosure7 unboxes it again.
        final Object[] state = new Object[] { this, siteLuid, Conversions.intObject(contentMigrationId) };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContentMigrationManifestEntryDaoJpa$AjcClosure7(state), ajc$tjp_3);
    }

    // Method bodies, run by the AjcClosure classes inside the transaction aspect.
    static final ContentMigrationManifestEntryEntity findBySiteAndContentToken_aroundBody0(
            final ContentMigrationManifestEntryDaoJpa ajc$this, final int siteId,
            final UUID contentMigrationContentToken) {
        // A null token throws NullPointerException here, before toString is called on it below.
        Preconditions.checkNotNull(contentMigrationContentToken);

        final String sqlQueryString = SELECT_MANIFEST_FROM_CONTENT_MIGRATION_MANIFESTS
                + "WHERE manifest.siteId = ?1 AND manifest.contentMigrationContentToken = ?2";

        // The token is bound in its canonical 36-character hyphenated string form, not as a UUID,
        // and siteId binds to ?1.
        final Object[] params = new Object[] { siteId, contentMigrationContentToken.toString() };

        return ajc$this.queryForSingleResult(sqlQueryString, params);
    }

    static final void deleteExpiredManifestEntries_aroundBody2(final ContentMigrationManifestEntryDaoJpa ajc$this,
            final Date currentDate) {
        // Checked before the flush, so a null date does no database work.
        Preconditions.checkNotNull(currentDate);

        // The bulk delete bypasses the persistence context, so pending changes are written first
        // for the delete to see them.
        ajc$this.m_entityManager.flush();
        // The comparison is strict, so an entry expiring exactly at currentDate stays; the count
        // from executeUpdate is discarded.
        ajc$this.m_entityManager
                .createQuery(
                        "DELETE FROM ContentMigrationManifestEntryEntity manifest WHERE manifest.entryExpiration < :currentDate")
                .setParameter("currentDate", currentDate).executeUpdate();
    }

    static final void deleteBySite_aroundBody4(final ContentMigrationManifestEntryDaoJpa ajc$this,
            final UUID siteLuid) {
        Preconditions.checkNotNull(siteLuid);

        // The same flush as above, so unwritten entries are also covered by the delete.
        ajc$this.m_entityManager.flush();
        ajc$this.m_entityManager
                .createQuery(
                        "DELETE FROM ContentMigrationManifestEntryEntity manifest WHERE manifest.siteId = :siteLuid")
                .setParameter("siteLuid", siteLuid).executeUpdate();
    }

    static final void deleteBySiteAndContentMigrationId_aroundBody6(
            final ContentMigrationManifestEntryDaoJpa ajc$this, final UUID siteLuid, final int contentMigrationId) {
        Preconditions.checkNotNull(siteLuid);

        ajc$this.m_entityManager.flush();
        // Both conditions must hold, so only entries of that migration id within the given site
        // are removed, and no match deletes nothing.
        ajc$this.m_entityManager
                .createQuery("DELETE FROM ContentMigrationManifestEntryEntity manifest WHERE manifest.siteId = :siteLuid AND manifest.contentMigrationId = :contentMigrationId")
                .setParameter("siteLuid", siteLuid).setParameter("contentMigrationId", contentMigrationId)
                .executeUpdate();
    }

    /**
     * Builds one method-execution join point per transactional method from its name, declaring
     * type, parameter types and names, and return type; update these strings whenever a signature
     * changes.
     */
    private static void ajc$preClinit() {
        final Factory factory = new Factory("ContentMigrationManifestEntryDaoJpa.java",
                ContentMigrationManifestEntryDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findBySiteAndContentToken",
                "com.elverel.domain.content.migrations.jpa.ContentMigrationManifestEntryDaoJpa",
                "int:java.util.UUID", "siteId:contentMigrationContentToken", "",
                "com.elverel.domain.content.migrations.entity.ContentMigrationManifestEntryEntity"), 31);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteExpiredManifestEntries",
                "com.elverel.domain.content.migrations.jpa.ContentMigrationManifestEntryDaoJpa",
                "java.util.Date", "currentDate", "", "void"), 43);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteBySite",
                "com.elverel.domain.content.migrations.jpa.ContentMigrationManifestEntryDaoJpa",
                "java.util.UUID", "siteLuid", "", "void"), 55);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteBySiteAndContentMigrationId",
                "com.elverel.domain.content.migrations.jpa.ContentMigrationManifestEntryDaoJpa",
                "java.util.UUID:int", "siteLuid:contentMigrationId", "", "void"), 67);
    }
}
