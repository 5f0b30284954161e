/*
 * Reads and deletes content migration records through JPA, and each public method does its work
 * inside a Spring transaction applied by an AspectJ aspect. A public method packs this instance
 * and its arguments into an Object array, wraps the array in the matching closure class, and
 * passes it to AnnotationTransactionAspect together with a static join point. The aspect starts or
 * joins a transaction, then calls the closure, which unpacks the array into the static body
 * method. The two finds fetch one entity through positional JPQL parameters, and the three deletes
 * flush first and then run bulk JPQL deletes.
 */
package com.elverel.domain.content.migrations.jpa;

import com.google.common.base.Preconditions;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.migrations.dao.IContentMigrationDao;
import com.elverel.domain.content.migrations.entity.ContentMigrationEntity;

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
public class ContentMigrationDaoJpa extends BaseDaoJpa<ContentMigrationEntity> implements IContentMigrationDao {
    /**
     * The trailing space lets each WHERE clause be appended straight onto this prefix.
     */
    private static final String SELECT_MIGRATION_FROM_CONTENT_MIGRATIONS = "SELECT migration FROM ContentMigrationEntity migration ";
    /**
     * Static descriptions of the five transactional methods, one per method in declaration order,
     * handed to the aspect on each call and set only by ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;

    static {
        // Runs when the class is initialised, so each join point field is set before any method
        // can pass it to the aspect.
        ajc$preClinit();
    }

    /**
     * Passes the entity class to the base DAO.
     */
    protected ContentMigrationDaoJpa() {
        super(ContentMigrationEntity.class);
    }

    /**
     * The transaction is read-only, and noRollbackFor = Exception.class keeps any exception thrown
     * here, including the body's null checks, from marking it for rollback.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ContentMigrationEntity find(final int sourceSiteId, final String destinationUrl,
            final String destinationSiteName, final UUID authUserLuid) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Slot 0 is this and slots 1 to 4 are the arguments in order, and AjcClosure1 reads them
        // by these indexes, so both sides must change together; for example, sourceSiteId 7 is
        // stored as Integer 7 and unboxed back to 7.
        final Object[] state = new Object[] { this, Conversions.intObject(sourceSiteId), destinationUrl,
                destinationSiteName, authUserLuid };
        // The aspect applies the transaction settings of the method named by ajc$tjp_0, runs the
        // closure, and its Object result is cast back to the entity.
        return (ContentMigrationEntity) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContentMigrationDaoJpa$AjcClosure1(state), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ContentMigrationEntity find(final int destinationSiteId, final String destinationPublicEncryptionKey) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Same layout for AjcClosure3: slot 1 holds the boxed site id and slot 2 the key.
        final Object[] state = new Object[] { this, Conversions.intObject(destinationSiteId),
                destinationPublicEncryptionKey };
        return (ContentMigrationEntity) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContentMigrationDaoJpa$AjcClosure3(state), ajc$tjp_1);
    }

    /**
     * With rollbackFor = Exception.class, checked exceptions also roll back the transaction, not
     * only unchecked ones as by default.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteExpiredMigrations(final Date currentDate) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] { this, currentDate };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContentMigrationDaoJpa$AjcClosure5(state), ajc$tjp_2);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteBySite(final UUID siteLuid) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] { this, siteLuid };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContentMigrationDaoJpa$AjcClosure7(state), ajc$tjp_3);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteBySiteAndMigrationId(final UUID siteLuid, final int migrationId) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // migrationId is boxed into slot 2, and AjcClosure9 unboxes it.
        final Object[] state = new Object[] { this, siteLuid, Conversions.intObject(migrationId) };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ContentMigrationDaoJpa$AjcClosure9(state), ajc$tjp_4);
    }

    // Method bodies, run by the AjcClosure classes inside the transaction aspect.
    static final ContentMigrationEntity find_aroundBody0(final ContentMigrationDaoJpa ajc$this,
            final int sourceSiteId, final String destinationUrl, final String destinationSiteName,
            final UUID authUserLuid) {
        // A null URL or site name throws NullPointerException before any query runs, while
        // authUserLuid is bound as given.
        Preconditions.checkNotNull(destinationUrl);
        Preconditions.checkNotNull(destinationSiteName);

        // All four conditions are joined by AND, so a row must match the site, the URL, the site
        // name and the runner user.
        final String sqlQueryString = SELECT_MIGRATION_FROM_CONTENT_MIGRATIONS
                + "WHERE migration.siteId = ?1 AND migration.destinationUrl = ?2 "
                + "AND migration.destinationSiteName = ?3 AND migration.authorizedMigrationRunnerUserLuid = ?4";

        // Array index 0 binds to ?1, so sourceSiteId 7 gives ?1 = 7, and index 3 binds
        // authUserLuid to ?4.
        final Object[] params = new Object[] { sourceSiteId, destinationUrl, destinationSiteName, authUserLuid };

        return ajc$this.queryForSingleResult(sqlQueryString, params);
    }

    static final ContentMigrationEntity find_aroundBody2(final ContentMigrationDaoJpa ajc$this,
            final int destinationSiteId, final String destinationPublicEncryptionKey) {
        Preconditions.checkNotNull(destinationSiteId);
        Preconditions.checkNotNull(destinationPublicEncryptionKey);

        // Matches the site id and compares the publicKey field with the given key.
        final String sqlQueryString = SELECT_MIGRATION_FROM_CONTENT_MIGRATIONS
                + "WHERE migration.siteId = ?1 AND migration.publicKey = ?2";

        final Object[] params = new Object[] { destinationSiteId, destinationPublicEncryptionKey };

        return ajc$this.queryForSingleResult(sqlQueryString, params);
    }

    static final void deleteExpiredMigrations_aroundBody4(final ContentMigrationDaoJpa ajc$this,
            final Date currentDate) {
        // Checked first, so a null date fails before the flush or the delete.
        Preconditions.checkNotNull(currentDate);

        // The bulk delete goes straight to the database, so pending changes in the persistence
        // context are written first for it to see them.
        ajc$this.m_entityManager.flush();
        // The comparison is strict, so a migration expiring exactly at currentDate is kept; the
        // row count from executeUpdate is discarded.
        ajc$this.m_entityManager
                .createQuery(
                        "DELETE FROM ContentMigrationEntity migration WHERE migration.migrationExpiration < :currentDate")
                .setParameter("currentDate", currentDate).executeUpdate();
    }

    static final void deleteBySite_aroundBody6(final ContentMigrationDaoJpa ajc$this, final UUID siteLuid) {
        Preconditions.checkNotNull(siteLuid);

        ajc$this.m_entityManager.flush();
        // After the same flush, removes every migration whose siteLuid equals the argument, and
        // deletes nothing when none matches.
        ajc$this.m_entityManager.createQuery("DELETE FROM ContentMigrationEntity migration WHERE migration.siteLuid = :siteLuid").setParameter("siteLuid", siteLuid).executeUpdate();
    }

    static final void deleteBySiteAndMigrationId_aroundBody8(final ContentMigrationDaoJpa ajc$this,
            final UUID siteLuid, final int migrationId) {
        Preconditions.checkNotNull(siteLuid);

        ajc$this.m_entityManager.flush();
        // Both named parameters must match, so at most the rows with that id within the site are
        // removed.
        ajc$this.m_entityManager.createQuery("DELETE FROM ContentMigrationEntity migration WHERE migration.siteLuid = :siteLuid AND migration.id = :migrationId").setParameter("siteLuid", siteLuid).setParameter("migrationId", migrationId).executeUpdate();
    }

    /**
     * Builds one method-execution join point per transactional method from its name, declaring
     * type, parameter types and names, and return type; keep these strings in step with the
     * declarations when a signature changes.
     */
    private static void ajc$preClinit() {
        final Factory factory = new Factory("ContentMigrationDaoJpa.java", ContentMigrationDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "find",
                "com.elverel.domain.content.migrations.jpa.ContentMigrationDaoJpa",
                "int:java.lang.String:java.lang.String:java.util.UUID",
                "sourceSiteId:destinationUrl:destinationSiteName:authUserLuid", "",
                "com.elverel.domain.content.migrations.entity.ContentMigrationEntity"), 30);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "find",
                "com.elverel.domain.content.migrations.jpa.ContentMigrationDaoJpa", "int:java.lang.String",
                "destinationSiteId:destinationPublicEncryptionKey", "",
                "com.elverel.domain.content.migrations.entity.ContentMigrationEntity"), 45);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteExpiredMigrations",
                "com.elverel.domain.content.migrations.jpa.ContentMigrationDaoJpa", "java.util.Date",
                "currentDate", "", "void"), 58);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteBySite",
                "com.elverel.domain.content.migrations.jpa.ContentMigrationDaoJpa", "java.util.UUID",
                "siteLuid", "", "void"), 70);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteBySiteAndMigrationId",
                "com.elverel.domain.content.migrations.jpa.ContentMigrationDaoJpa", "java.util.UUID:int",
                "siteLuid:migrationId", "", "void"), 82);
    }
}
