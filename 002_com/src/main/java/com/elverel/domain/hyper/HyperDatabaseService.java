/*
 * Publishes hyper files by uploading each one to a file store and recording a database row for it,
 * and deletes a database's row and stored file once no resource-usage entries refer to it. Each
 * public or transactional method builds an AspectJ join point and closure and hands them to an
 * aspect: structured logging, transaction logging, or Spring's transaction aspect. That aspect
 * proceeds into the matching static aroundBody method, which holds the actual work. The static
 * initializer must fill the join-point static parts before any method runs. On publish, the file
 * is uploaded first, and the stored file is removed again if creating the row fails.
 */
package com.elverel.domain.hyper;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.extracts.storage.IHyperFileStoreUtil;
import com.elverel.domain.hyper.entity.HyperDatabaseEntity;
import com.elverel.domain.hyper.jpa.HyperDatabaseDaoJpa;
import com.elverel.resource.usage.IResourceUsageService;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLoggerAspect;
import com.elverel.utils.logging.StructuredLogging;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * {@link HyperDatabaseService} Provides
 * methods for managing hyper extract databases.
 * The structured logging, transaction logging and transaction aspects are applied
 * through the {@code HyperDatabaseService$AjcClosure*} classes.
 */
@Component
/* package */ class HyperDatabaseService
    implements IHyperDatabaseService
{
    private final Logger m_logger = LoggerFactory.getLogger(HyperDatabaseService.class);
    /**
     * Row store for hyper database entities; lookups and the createEntry inserts go through it.
     */
    private final HyperDatabaseDaoJpa m_hyperDatabaseDao;
    /**
     * Uploads publish files into the "hyper" store and returns the id that later becomes the
     * database name.
     */
    private final IHyperFileStoreUtil m_hyperFileStoreUtil;
    // CHECKSTYLE:OFF [IllegalClass]
    private final IRegistry m_registry;
    // CHECKSTYLE:ON
    private final IResourceUsageService m_resourceUsageService;

    // join points used by the aspects, created once in ajc$preClinit()
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;

    /**
     * This must run before any instance method, since every wrapped method passes one of these
     * static parts to Factory.makeJP.
     */
    static
    {
        ajc$preClinit();
    }

    HyperDatabaseService(
        HyperDatabaseDaoJpa hyperDatabaseDao,
        IHyperFileStoreUtil hyperFileStoreUtil,
        IRegistry registry,
        IResourceUsageService resourceUsageService)
    {
        m_hyperDatabaseDao = hyperDatabaseDao;
        m_hyperFileStoreUtil = hyperFileStoreUtil;
        m_registry = registry;
        m_resourceUsageService = resourceUsageService;
    }

    /**
     * The three-argument publish passes null for backupDirectory; the returned string is the
     * stored file's id, which createEntry records as the database name.
     */
    private String uploadFile(Path hyperFile, @Nullable Path backupDirectory)
    {
        return m_hyperFileStoreUtil.uploadFile("hyper", hyperFile, backupDirectory);
    }

    /**
     * Removes an uploaded file after a failed publish, through the registry's "hyper" access; it
     * is called only from runAndDeleteFileOnFailure.
     */
    private void deleteFileOnFailure(String sosId)
    {
        try {
            m_logger.info("deleting hyper file {} because the operation failed", sosId);
            // CHECKSTYLE:OFF [IllegalClass]
            IAccess access = m_registry.getAccess("hyper");
            // CHECKSTYLE:ON
            access.delete(sosId);
        }
        catch (Throwable ex) {
            // the cleanup failure is only logged so that the original failure is what propagates
            m_logger.error("failed to delete hyper file {}", sosId, ex);
        }
    }

    /**
     * Runs func and, if it throws anything, deletes the uploaded file before rethrowing. For
     * example, if createEntry throws, the file with this sosId is deleted and the caller still
     * sees the createEntry exception.
     */
    private <T> T runAndDeleteFileOnFailure(Supplier<T> func, String sosId)
    {
        try {
            return func.get();
        }
        catch (Throwable ex) {
            deleteFileOnFailure(sosId);
            // The same throwable is rethrown; Supplier.get declares no checked exceptions, so no
            // throws clause is needed.
            throw ex;
        }
    }

    /**
     * Packs the arguments into a join point and closure and lets the structured-logging aspect run
     * publishDatabase_aroundBody0; the aspect's result is the new database.
     */
    @Override
    @StructuredLogging("HyperExtractDatabaseService.publishDatabase")
    public IHyperDatabase publishDatabase(
        int siteId,
        Path hyperFile,
        HyperDatabaseKind kind)
    {
        // The int site id is boxed because join points and closures carry arguments as Objects.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
            new Object[] { Conversions.intObject(siteId), hyperFile, kind });
        AroundClosure closure = new HyperDatabaseService$AjcClosure1(
            new Object[] { this, Conversions.intObject(siteId), hyperFile, kind, point });
        return (IHyperDatabase) StructuredLoggerAspect.aspectOf()
            .runWithLogging(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * Same flow as the three-argument overload, but its body passes backupDirectory to the upload
     * and inserts through createDatabaseWithBackup.
     */
    @Override
    @StructuredLogging("HyperExtractDatabaseService.publishDatabase")
    public IHyperDatabase publishDatabase(
        int siteId,
        Path hyperFile,
        HyperDatabaseKind kind,
        Path backupDirectory)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this,
            new Object[] { Conversions.intObject(siteId), hyperFile, kind, backupDirectory });
        AroundClosure closure = new HyperDatabaseService$AjcClosure3(
            new Object[] { this, Conversions.intObject(siteId), hyperFile, kind, backupDirectory, point });
        return (IHyperDatabase) StructuredLoggerAspect.aspectOf()
            .runWithLogging(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * The work is split across two closures: the transaction-logging aspect runs closure 7, which
     * enters Spring's transaction aspect, which runs closure 5 to delete the row; any Exception
     * rolls back.
     */
    @Transactional(rollbackFor = Exception.class)
    private void deleteFromRepository(
        IHyperDatabase db)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, db);
        AroundClosure closure = new HyperDatabaseService$AjcClosure7(new Object[] { this, db, point });
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * Runs deleteDatabaseIfUnused_aroundBody10 through the structured-logging aspect; the usage
     * check and both deletions happen there.
     */
    @StructuredLogging("HyperDatabaseService.deleteDatabaseIfUnused")
    @Override
    public void deleteDatabaseIfUnused(
        IHyperDatabase db)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, db);
        AroundClosure closure = new HyperDatabaseService$AjcClosure11(new Object[] { this, db, point });
        StructuredLoggerAspect.aspectOf().runWithLogging(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * Plain lookup with no aspect; when the DAO returns null, the caller gets null rather than a
     * wrapper.
     */
    @Override
    public IHyperDatabase findById(int id)
    {
        HyperDatabaseEntity entity = m_hyperDatabaseDao.findById(id);
        return entity != null ? new HyperDatabase(entity) : null;
    }

    @Override
    public IHyperDatabase findByName(String name)
    {
        // The join point's target is the DAO, because it describes the call to the DAO's
        // findByName, not this service's method.
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, m_hyperDatabaseDao, name);
        AroundClosure closure = new HyperDatabaseService$AjcClosure13(
            new Object[] { this, m_hyperDatabaseDao, name, point });
        HyperDatabaseEntity entity = (HyperDatabaseEntity) TransactionLoggerAspect.aspectOf()
            .trackLongRunningTransaction(closure.linkClosureAndJoinPoint(4112));
        // A null entity from the DAO is passed on as null.
        return entity != null ? new HyperDatabase(entity) : null;
    }

    @Override
    public List<IHyperDatabase> findByIds(Collection<Integer> ids)
    {
        // Wraps each entity from the DAO in a HyperDatabase, in the DAO's order; no aspect is
        // involved.
        return m_hyperDatabaseDao.findByIds(ids).stream().map(HyperDatabase::new).collect(Collectors.toList());
    }

    /**
     * Inserts the row through the transaction-logging aspect using closure 15 and wraps the
     * returned entity; its body makes the same createEntry call as createDatabase.
     */
    private HyperDatabase createDatabaseWithBackup(int siteId, HyperDatabaseKind kind, String sosId, long size)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, m_hyperDatabaseDao,
            new Object[] { Conversions.intObject(siteId), kind, sosId, Conversions.longObject(size) });
        AroundClosure closure = new HyperDatabaseService$AjcClosure15(new Object[] {
            this, m_hyperDatabaseDao, Conversions.intObject(siteId), kind, sosId, Conversions.longObject(size), point });
        return new HyperDatabase((HyperDatabaseEntity) TransactionLoggerAspect.aspectOf()
            .trackLongRunningTransaction(closure.linkClosureAndJoinPoint(4112)));
    }

    /**
     * Inserts the row through the transaction-logging aspect using closure 17 and wraps the
     * returned entity.
     */
    private HyperDatabase createDatabase(int siteId, HyperDatabaseKind kind, String sosId, long size)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, m_hyperDatabaseDao,
            new Object[] { Conversions.intObject(siteId), kind, sosId, Conversions.longObject(size) });
        AroundClosure closure = new HyperDatabaseService$AjcClosure17(new Object[] {
            this, m_hyperDatabaseDao, Conversions.intObject(siteId), kind, sosId, Conversions.longObject(size), point });
        return new HyperDatabase((HyperDatabaseEntity) TransactionLoggerAspect.aspectOf()
            .trackLongRunningTransaction(closure.linkClosureAndJoinPoint(4112)));
    }

    /**
     * Body of the three-argument publish: it tags the log with the kind, uploads the file, then
     * inserts the row, deleting the upload if the insert fails.
     */
    static final IHyperDatabase publishDatabase_aroundBody0(
        HyperDatabaseService service,
        int siteId,
        Path hyperFile,
        HyperDatabaseKind kind,
        JoinPoint point)
    {
        StructuredLogger.addData("kind", kind.getName());

        // the size is read from the file before it is uploaded
        long size = hyperFile.toFile().length();
        // An exception from the upload propagates straight out; the cleanup below covers only the
        // insert step.
        String sosId = service.uploadFile(hyperFile, null);

        // The lambda captures the sosId and size computed above, so a 2048-byte file produces a
        // row with size 2048 named by its sosId.
        return service.runAndDeleteFileOnFailure(() -> service.createDatabase(siteId, kind, sosId, size), sosId);
    }

    /**
     * Body of the backup-directory publish: the same steps as publishDatabase_aroundBody0, with
     * backupDirectory passed to the upload.
     */
    static final IHyperDatabase publishDatabase_aroundBody2(
        HyperDatabaseService service,
        int siteId,
        Path hyperFile,
        HyperDatabaseKind kind,
        Path backupDirectory,
        JoinPoint point)
    {
        StructuredLogger.addData("kind", kind.getName());

        // the size is read from the file before it is uploaded
        long size = hyperFile.toFile().length();
        String sosId = service.uploadFile(hyperFile, backupDirectory);

        return service.runAndDeleteFileOnFailure(
            () -> service.createDatabaseWithBackup(siteId, kind, sosId, size), sosId);
    }

    /**
     * Innermost step of deleteFromRepository; it removes the row by database id while Spring's
     * transaction is open.
     */
    static final void deleteFromRepository_aroundBody4(
        HyperDatabaseService service,
        IHyperDatabase db,
        JoinPoint point)
    {
        service.m_hyperDatabaseDao.deleteById(db.getId());
    }

    static final void deleteFromRepository_aroundBody6(
        HyperDatabaseService service,
        IHyperDatabase db,
        JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new HyperDatabaseService$AjcClosure5(new Object[] { service, db, point }), ajc$tjp_2);
    }

    /**
     * Calls deleteFromRepository on the target, so that method's own transaction-logging and
     * transaction steps run.
     */
    static final void deleteFromRepository_aroundBody8(
        HyperDatabaseService service,
        HyperDatabaseService target,
        IHyperDatabase db,
        JoinPoint point)
    {
        target.deleteFromRepository(db);
    }

    /**
     * Body of deleteDatabaseIfUnused: it deletes the row in its own transaction and then the
     * stored file named db.getName().
     */
    static final void deleteDatabaseIfUnused_aroundBody10(
        HyperDatabaseService service,
        IHyperDatabase db,
        JoinPoint point)
    {
        // Resource usage is looked up by the database's resource type and id.
        boolean hasEntries = service.m_resourceUsageService.hasEntries(db.getResourceType(), db.getId());
        if (hasEntries) {
            // Returning here leaves both the row and the stored file in place.
            return;
        }

        StructuredLogger.addData(
            "type", "hyper",
            "name", db.getName());

        // A call join point, separate from the execution part that deleteFromRepository uses, so
        // the transaction-logging aspect wraps this particular call.
        JoinPoint deletePoint = Factory.makeJP(ajc$tjp_3, service, service, db);
        AroundClosure closure = new HyperDatabaseService$AjcClosure9(new Object[] { service, service, db, deletePoint });
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(closure.linkClosureAndJoinPoint(4112));

        // the stored file is deleted outside the repository transaction
        // CHECKSTYLE:OFF [IllegalClass]
        IAccess access = service.m_registry.getAccess("hyper");
        // CHECKSTYLE:ON
        access.delete(db.getName());
    }

    /**
     * Body run by closure 13: a plain DAO lookup that may return null.
     */
    static final HyperDatabaseEntity findByName_aroundBody12(
        HyperDatabaseService service,
        HyperDatabaseDaoJpa dao,
        String name,
        JoinPoint point)
    {
        return dao.findByName(name);
    }

    /**
     * Body behind createDatabaseWithBackup: it stores the upload id as the database name along
     * with the site id, kind and size.
     */
    static final HyperDatabaseEntity createEntry_aroundBody14(
        HyperDatabaseService service,
        HyperDatabaseDaoJpa dao,
        int siteId,
        HyperDatabaseKind kind,
        String name,
        long size,
        JoinPoint point)
    {
        return dao.createEntry(siteId, kind, name, size);
    }

    /**
     * Body behind createDatabase; it makes the same insert as createEntry_aroundBody14.
     */
    static final HyperDatabaseEntity createEntry_aroundBody16(
        HyperDatabaseService service,
        HyperDatabaseDaoJpa dao,
        int siteId,
        HyperDatabaseKind kind,
        String name,
        long size,
        JoinPoint point)
    {
        return dao.createEntry(siteId, kind, name, size);
    }

    /**
     * Creates one static part per join point: method-execution parts for the two publish
     * overloads, deleteFromRepository and deleteDatabaseIfUnused, and method-call parts for the
     * DAO calls and the inner deleteFromRepository call. Each records the modifiers, declaring
     * type, parameter types and names, and return type.
     */
    private static void ajc$preClinit()
    {
        Factory factory = new Factory("HyperDatabaseService.java", HyperDatabaseService.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "publishDatabase", "com.elverel.domain.hyper.HyperDatabaseService",
                "int:java.nio.file.Path:com.elverel.domain.hyper.HyperDatabaseKind", "siteId:hyperFile:kind",
                "", "com.elverel.domain.hyper.IHyperDatabase"), 72);
        ajc$tjp_1 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "publishDatabase", "com.elverel.domain.hyper.HyperDatabaseService",
                "int:java.nio.file.Path:com.elverel.domain.hyper.HyperDatabaseKind:java.nio.file.Path",
                "siteId:hyperFile:kind:backupDirectory", "", "com.elverel.domain.hyper.IHyperDatabase"), 82);
        ajc$tjp_2 = factory.makeSJP("method-execution",
            factory.makeMethodSig("2", "deleteFromRepository",
                "com.elverel.domain.hyper.HyperDatabaseService",
                "com.elverel.domain.hyper.IHyperDatabase", "db", "", "void"), 91);
        // Call-side part for deleteFromRepository, used from deleteDatabaseIfUnused_aroundBody10;
        // ajc$tjp_2 describes that method's execution instead.
        ajc$tjp_3 = factory.makeSJP("method-call",
            factory.makeMethodSig("2", "deleteFromRepository",
                "com.elverel.domain.hyper.HyperDatabaseService",
                "com.elverel.domain.hyper.IHyperDatabase", "db", "", "void"), 102);
        ajc$tjp_4 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "deleteDatabaseIfUnused",
                "com.elverel.domain.hyper.HyperDatabaseService",
                "com.elverel.domain.hyper.IHyperDatabase", "db", "", "void"), 97);
        // Describes the call to the DAO's findByName, so the declaring type here is the DAO, not
        // this service.
        ajc$tjp_5 = factory.makeSJP("method-call",
            factory.makeMethodSig("1", "findByName", "com.elverel.domain.hyper.jpa.HyperDatabaseDaoJpa",
                "java.lang.String", "name", "", "com.elverel.domain.hyper.entity.HyperDatabaseEntity"), 114);
        ajc$tjp_6 = factory.makeSJP("method-call",
            factory.makeMethodSig("1", "createEntry", "com.elverel.domain.hyper.jpa.HyperDatabaseDaoJpa",
                "int:com.elverel.domain.hyper.HyperDatabaseKind:java.lang.String:long", "siteId:kind:name:size",
                "", "com.elverel.domain.hyper.entity.HyperDatabaseEntity"), 86);
        ajc$tjp_7 = factory.makeSJP("method-call",
            factory.makeMethodSig("1", "createEntry", "com.elverel.domain.hyper.jpa.HyperDatabaseDaoJpa",
                "int:com.elverel.domain.hyper.HyperDatabaseKind:java.lang.String:long", "siteId:kind:name:size",
                "", "com.elverel.domain.hyper.entity.HyperDatabaseEntity"), 76);
    }
}
