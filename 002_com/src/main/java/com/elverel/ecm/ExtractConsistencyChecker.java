/*
 * Checks that every workbook and datasource returned by the DAOs' extract-paged queries still has
 * the extract files its packaged document refers to. check() first confirms the extract root
 * exists and both reduced content types are enabled. It then builds one Batcher that hands out
 * workbook pages followed by datasource pages, and runs one Worker, or several on a thread pool,
 * that pulls batches until none remain. For each resource a Worker copies the reduced archive to a
 * temp file and parses the top-level .twb or .tds inside it for expected extract paths. It
 * compares those paths with what storage holds, in either the old per-descriptor folder layout or
 * the per-item storage, and records counts and missing files in the shared Report.Builder while
 * logging through ReportLogger. A resource whose updated-at changes mid-check is retried once
 * after all batches; postInit must run before check(), and preDestroy raises the shared shutdown
 * flag that stops the workers.
 */
package com.elverel.ecm;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.sun.jna.Platform;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.extracts.storage.ExtractPointer;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.IExtractStorageItem;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.DefaultIdToPathTransformer;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogMessage;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.mutable.MutableLong;
import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ExtractConsistencyChecker {
    private final Logger m_logger = LoggerFactory.getLogger(ExtractConsistencyChecker.class);

    @Autowired private IRegistry m_registry;
    @Autowired private IAppConfig m_appConfig;
    @Autowired private IWorkbookDao m_workbookDao;
    @Autowired private IDatasourceDao m_datasourceDao;
    @Autowired private ISiteService m_siteService;
    @Autowired private IExtractService m_extractService;
    @Autowired private IAuthorizationService m_authorizationService;
    @Autowired private ICrossSiteQueryHandler m_crossSiteQueryHandler;
    @Autowired private ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;
    @Autowired private IExtractStorageService m_extractStorageService;
    @Autowired private ISingleSiteQueryHandler m_singleSiteQueryHandler;

    /**
     * Used only to detach a loaded entity, so that a second lookup rereads it from the database
     * instead of returning the cached instance.
     */
    @PersistenceContext private EntityManager m_entityManager;

    /**
     * A finding about a resource, not an internal error: it carries the human message plus a
     * structured-log event name and key/value pairs, which ReportLogger.logCheckFailure turns into
     * the log line; checkResourceImpl counts it as a failed check and moves on to the next
     * resource.
     */
    private static class CheckFailureException extends Exception {
        CheckFailureException(String message, String event, Object... keysAndValues) {
            super(message);
            m_event = event;
            m_keysAndValues = keysAndValues;
        }
        String m_event;
        Object[] m_keysAndValues;
    }

    /**
     * Signals that preDestroy has set the shutdown flag; it propagates through Worker,
     * checkMultithreaded and check() without a logged stack trace, and the cause constructor wraps
     * a batch-fetch failure that happened during shutdown.
     */
    static class ShutdownException extends Exception {
        ShutdownException() {
        }

        ShutdownException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Raised by checkIfDeletedOrModified when the stored updated-at differs from the snapshot
     * being checked, so the findings may belong to a stale version of the resource.
     */
    private static class ResourceModifiedException extends Exception {
        ResourceModifiedException() {
        }
    }

    /**
     * Raised by checkIfDeletedOrModified when a fresh lookup finds no entity; such a resource is
     * counted and logged but never retried.
     */
    private static class ResourceDeletedException extends Exception {
        ResourceDeletedException() {
        }
    }

    // intentionally non-static
    class Worker {
        /**
         * The report builder is shared with every other worker in the same run, while the parser
         * factory and the retry list belong to this worker alone; the class is an inner class so
         * it can reach the checker's services and flags through getOuter().
         */
        Worker(Report.Builder reportBuilder) {
            m_reportBuilder = reportBuilder;
            m_parserFactory = new Parser.Factory(m_appConfig);
        }

        /**
         * Pulls batches until the Batcher returns an empty list, checking each resource once; only
         * after every batch is done does it recheck the resources queued in m_retryList, so a
         * modified resource gets exactly one more attempt late in the run.
         */
        private void check(Batcher batcher) throws ShutdownException {
            while (true) {
                List<? extends IPublishedResource> resources = batcher.getBatch();
                if (resources.isEmpty()) {
                    break;
                }
                // The hook is null outside tests; when set it sees each non-empty batch before any
                // resource in it is checked.
                if (m_afterGetBatchTestHook != null) {
                    m_afterGetBatchTestHook.accept(resources);
                }

                for (IPublishedResource resource : resources) {
                    checkResource(resource, false);
                }
            }

            // Rechecking with retrying=true never appends to m_retryList, which is what keeps this
            // loop from modifying the list it iterates.
            for (IPublishedResource resource : m_retryList) {
                checkResource(resource, true);
            }
        }

        /**
         * Maps the outcome of one check onto the report: a first-pass modification queues the
         * resource for retry, a modification on retry is counted, and a deletion is counted under
         * the same modified-during-check counter without a retry; ShutdownException passes
         * straight through.
         */
        private void checkResource(IPublishedResource resource, boolean retrying) throws ShutdownException {
            try {
                checkResourceImpl(resource, retrying);
            } catch (ResourceModifiedException ex) {
                m_reportLogger.logModifiedDuringCheck(resource, retrying);
                if (!retrying) {
                    m_retryList.add(resource);
                } else {
                    m_reportBuilder.incrementModifiedDuringCheckCount();
                }
            } catch (ResourceDeletedException ex) {
                m_reportLogger.logDeletedDuringCheck(resource);
                m_reportBuilder.incrementModifiedDuringCheckCount();
            }
        }

        /**
         * Checks the shutdown flag before doing any work, tags the structured log with the
         * resource, and counts it by type only on the first pass so that a retried resource is not
         * counted twice. It then runs the real check scoped to the resource's site and decides
         * which failures are findings and which escape.
         */
        @StructuredLogging("extractConsistencyChecker.checkResource")
        private void checkResourceImpl(IPublishedResource resource, boolean retrying)
            throws ShutdownException, ResourceModifiedException, ResourceDeletedException {
            if (getOuter().m_isDestroyed.get()) {
                StructuredLogger.addData("backgrounder-shutdown", true);
                throw new ShutdownException();
            }

            StructuredLogger.addData(
                "type", resource.getResourceType(),
                "id", resource.getId(),
                "name", resource.getName());

            if (!retrying) {
                switch (resource.getResourceType()) {
                    case Workbook:
                        m_reportBuilder.incrementWorkbookCount();
                        break;
                    case Datasource:
                        m_reportBuilder.incrementDatasourceCount();
                        break;
                    default:
                        // Only workbooks and datasources come out of the Batcher; anything else is
                        // rejected before any work is done.
                        throw new IllegalArgumentException();
                }

            }

            // The per-resource pipeline runs inside the single-site query scope for the resource's
            // own site id.
            try {
                getOuter().m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(
                    resource.getSiteId(),
                    () -> checkResourceImpl(resource)
                );
            } catch (RuntimeException ex) {
                if (getOuter().m_isDestroyed.get()) {
                    StructuredLogger.addData("backgrounder-shutdown", true);
                    throw new ShutdownException();
                }
                if (getOuter().m_failFastInTest) {
                    throw ex;
                }
                m_reportBuilder.incrementFailedCheckCount();
                getOuter().m_reportLogger.logCheckFailure(resource, ex);
            } catch (CheckFailureException ex) {
                if (getOuter().m_failFastInTest) {
                    // convert to unchecked exception - it will surface
                    throw new RuntimeException(ex);
                }

                m_reportBuilder.incrementFailedCheckCount();
                getOuter().m_reportLogger.logCheckFailure(resource, ex);
            } catch (ResourceDeletedException | ResourceModifiedException ex) {
                throw ex;
            } catch (Exception ex) {
                // convert to unchecked exception
                throw new RuntimeException(ex);
            }
        }

        /**
         * Copies the resource's packaged document into a new temp file, .twbx for workbooks and
         * .tdsx for datasources, and returns it; the caller owns the file and must delete it. A
         * datasource whose separated repository data can be read is rebuilt from it; otherwise the
         * blob named by the reduced data id is copied from registry storage. On any failure path
         * the temp file is deleted in the finally block.
         */
        @StructuredLogging("extractConsistencyChecker.getResourceFile")
        private File getResourceFile(IPublishedResource resource)
            throws CheckFailureException, ResourceDeletedException, ResourceModifiedException {

            Preconditions.checkArgument(resource.getResourceType() == IPublishedResource.Type.Workbook ||
                resource.getResourceType() == IPublishedResource.Type.Datasource);
            StructuredLogger.addData(
                "type", resource.getResourceType(),
                "id", resource.getId(),
                "reducedDataId", resource.getReducedDataId());
            final boolean isTwbx = resource.getResourceType() == IPublishedResource.Type.Workbook;
            // Workbooks leave iDs null, and the later null and isTwbx checks rely on that to skip
            // datasource-only steps.
            final IDatasource iDs = isTwbx
                ? null
                : new com.elverel.domain.content.datasources.Datasource((Datasource)resource);
            if (iDs != null) {
                StructuredLogger.addData(
                    "separatedDataId", iDs.getSeparatedDataId(),
                    "tdsLuid", iDs.getTdsLuid());
            }

            File archive = null;
            boolean success = false;
            try {
                try {
                    archive = File.createTempFile(
                        "ExtractConsistencyMonitorReduced" + resource.getResourceType(),
                        isTwbx ? ".twbx" : ".tdsx");
                } catch (IOException ex) {
                    // Failing to create a temp file is an environment problem, so it becomes a
                    // runtime exception with a status code rather than a finding about the
                    // resource.
                    throw new TableauRuntimeException(
                        new ServerStatusInfo(new TableauErrorCode(-206003998),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                        ex);
                }

                boolean gotFile = false;
                // Only datasources can take this route, and only when the publishing service
                // reports a separated repository file to read.
                if (!isTwbx && getOuter().m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(iDs)) {
                    try {
                        getOuter().m_separatedDatasourcePublishingService.constructRepositoryFileFromSeparated(iDs, archive);
                        gotFile = true;
                    } catch (Throwable ex) {
                        // Before rethrowing, it asks whether the datasource was deleted or
                        // modified meanwhile, so a concurrent change is reported as such instead
                        // of as a failure; unchecked throwables are rethrown as they are and
                        // checked ones are wrapped.
                        checkIfDeletedOrModified(resource);
                        Throwables.throwIfUnchecked(ex);
                        throw new RuntimeException(ex);
                    }
                }
                if (!gotFile) {
                    // No reduced data id means there is no blob to copy; a fresh reread first
                    // rules out a concurrent change before this is reported as a finding.
                    if (resource.getReducedDataId() == null) {
                        checkIfDeletedOrModified(resource);
                        throw new CheckFailureException(
                            String.format("%s: %s id=%s '%s' site='%s' has reduced_data_id=%s which does not point to an existing blob.",
                                "ecm-null-reduced-data-id",
                                resource.getResourceType(),
                                resource.getId(),
                                resource.getName(),
                                getOuter().getSiteName(resource),
                                resource.getReducedDataId()),
                            "ecm-null-reduced-data-id");
                    }

                    // The registry access is keyed by these two content-type names, the same two
                    // that checkIfCanRun requires to be enabled.
                    String contentType = isTwbx ? "workbook_reduced" : "datasource_reduced";
                    IAccess access = getOuter().m_registry.getAccess(contentType);
                    // A false return from copyFile is read as a missing blob; it is reported after
                    // the same deleted-or-modified check and carries the reduced data id as
                    // structured data.
                    if (!access.copyFile(resource.getReducedDataId(), archive)) {
                        checkIfDeletedOrModified(resource);
                        throw new CheckFailureException(
                            String.format("%s: %s id=%s '%s' site='%s' has reduced_data_id=%s which does not point to an existing blob.",
                                "ecm-missing-blob",
                                resource.getResourceType(),
                                resource.getId(),
                                resource.getName(),
                                getOuter().getSiteName(resource),
                                resource.getReducedDataId()),
                            "ecm-missing-blob",
                            "reducedDataId", resource.getReducedDataId());
                    }
                }

                StructuredLogger.addData("size", archive.length());
                // Set just before returning, so the finally block deletes the temp file on every
                // path except a successful one.
                success = true;
                return archive;
            } finally {
                if (!success) {
                    FileUtil.deleteAndLogFailure(archive);
                }
            }
        }

        /**
         * Loads the current entity by id through the DAO matching the resource type; callers treat
         * a null result as a deleted resource.
         */
        @Transactional(readOnly = true,
            noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
        private IPublishedResource findEntity(IPublishedResource resource) {
            switch (resource.getResourceType()) {
                case Workbook:
                    return getOuter().m_workbookDao.findById(resource.getId());
                case Datasource:
                    return getOuter().m_datasourceDao.findById(resource.getId());
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Loads the entity, detaches it from the persistence context, then loads it again, so the
         * returned copy reflects the database rather than an instance cached earlier in the same
         * context; returns null when the first lookup finds nothing.
         */
        private IPublishedResource getFreshEntity(IPublishedResource resource) {
            resource = findEntity(resource);
            if (resource == null) {
                return null;
            }
            // detach and load again so the entity is read from the database
            getOuter().m_entityManager.detach(resource);
            return findEntity(resource);
        }

        /**
         * Compares the updated-at held by the caller's snapshot with a freshly read copy and
         * throws on deletion or any difference; on success it returns the fresh copy, which
         * callers use so messages show current names. The snapshot must have a non-null
         * updated-at.
         */
        private IPublishedResource checkIfDeletedOrModified(IPublishedResource resource)
            throws ResourceDeletedException, ResourceModifiedException {
            Date oldUpdatedAt = resource.getUpdatedAt();

            resource = getFreshEntity(resource);

            if (resource == null) {
                throw new ResourceDeletedException();
            }

            if (!oldUpdatedAt.equals(resource.getUpdatedAt())) {
                throw new ResourceModifiedException();
            }

            return resource;
        }

        /**
         * Reads the raw storage-format column from the concrete entity and maps it with
         * ExtractStorageFormat.fromDbValue; the casts require the resource to be the Workbook or
         * Datasource entity class.
         */
        private ExtractStorageFormat getExtractStorageFormat(IPublishedResource resource) {
            switch (resource.getResourceType()) {
                case Workbook:
                    return ExtractStorageFormat.fromDbValue(
                        ((Workbook)resource).getExtractStorageFormat());
                case Datasource:
                    return ExtractStorageFormat.fromDbValue(
                        ((Datasource)resource).getExtractStorageFormat());
                default:
                    throw new IllegalArgumentException(resource.getResourceType().toString());
            }
        }

        /**
         * Returns the descriptor of the resource's extract record, or null when the extract
         * service has no record; the old-storage check treats null as a finding.
         */
        private String getExtractsDescriptor(IPublishedResource resource) {
            IExtract extracts;
            switch (resource.getResourceType()) {
                case Workbook:
                    extracts =
                        getOuter().m_extractService.getExtractForWorkbook(resource.getId());
                    break;
                case Datasource:
                    extracts =
                        getOuter().m_extractService.getExtractForDatasource(resource.getId());
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            return extracts != null
                ? extracts.getDescriptor()
                : null;
        }

        /**
         * Records the resource in the report as having extracts that could not be found, keeping
         * the descriptor and the missing paths.
         */
        private void addResourceWithMissingExtracts(IPublishedResource resource, String extractsDescriptor, List<String> extractPaths) {
            Report.ResourceWithMissingExtracts missingExtractFile = new Report.ResourceWithMissingExtracts(
                resource.getResourceType(),
                resource.getId(),
                extractsDescriptor,
                extractPaths);
            m_reportBuilder.addResourceWithMissingExtracts(missingExtractFile);
        }

        /**
         * Records the resource in the report as pre-SOS rather than missing, keeping the
         * descriptor and the paths.
         */
        private void addPreSOSResource(IPublishedResource resource, String extractsDescriptor, List<String> extractPaths) {
            Report.PreSOSResource preSOSResource = new Report.PreSOSResource(
                resource.getResourceType(),
                resource.getId(),
                extractsDescriptor,
                extractPaths);
            m_reportBuilder.addPreSOSResource(preSOSResource);
        }

        /**
         * Rewrites separators to the host platform's convention, so that on Windows "Data/a.hyper"
         * becomes "Data\a.hyper" and elsewhere "Data\a.hyper" becomes "Data/a.hyper".
         */
        private String normalizeExtractPath(Parser.TypedExtractPath path) {
            if (Platform.isWindows()) {
                return path.m_path.replace('/', '\\');
            } else {
                return path.m_path.replace('\\', '/');
            }
        }

        /**
         * Old-storage reporting: when every missing path exists directly under the extract root,
         * the extracts are classed as pre-SOS; otherwise the resource is recorded as having
         * missing extracts. Callers only pass a non-empty list, so allMatch cannot succeed
         * vacuously.
         */
        private void reportMissingFiles(IPublishedResource resource, String extractsDescriptor, List<String> missingPaths, String connectionInfo) {
            boolean preSOS = missingPaths.stream().allMatch(p -> getOuter().m_extractFileRoot.resolve(p).toFile().exists());

            if (preSOS) {
                addPreSOSResource(resource, extractsDescriptor, missingPaths);
            } else {
                addResourceWithMissingExtracts(resource, extractsDescriptor, missingPaths);
            }

            // Each missing path is logged with its location resolved against the extract root,
            // tagged with the same pre-SOS verdict.
            for (String path : missingPaths) {
                getOuter().m_reportLogger.logMissingExtract(
                    resource,
                    extractsDescriptor,
                    getOuter().m_extractFileRoot.resolve(path).toString(),
                    preSOS);
            }

            getOuter().m_reportLogger.logConnectionInfo(resource, extractsDescriptor, connectionInfo);
        }

        /**
         * New-storage reporting: these are never classed as pre-SOS, and the item set's toString
         * stands in for the descriptor in both the report and the logs.
         */
        private void reportMissingFiles(IPublishedResource resource, ExtractStorageItemSet extracts, List<ExtractPointer> missingExtracts, String connectionInfo) {
            addResourceWithMissingExtracts(
                resource,
                extracts.toString(),
                missingExtracts.stream().map(Object::toString).collect(Collectors.toList()));

            for (ExtractPointer p : missingExtracts) {
                getOuter().m_reportLogger.logMissingExtract(
                    resource,
                    extracts.toString(),
                    p.toString(),
                    false);
            }

            getOuter().m_reportLogger.logConnectionInfo(resource, extracts.toString(), connectionInfo);
        }

        /**
         * Old storage keeps all of a resource's extracts in one folder named by its descriptor.
         * The check collects the file names present in that folder and reports each expected path
         * whose last component is absent, so only file names are compared and directory parts are
         * ignored.
         */
        private void checkFileExistenceOldStorage(IPublishedResource resource, Parser.ExtractInfo extractInfo)
            throws CheckFailureException, ResourceDeletedException, ResourceModifiedException {

            String extractsDescriptor = getExtractsDescriptor(resource);
            List<String> expectedExtractPaths = extractInfo.m_extractPaths.stream()
                .map(this::normalizeExtractPath)
                .collect(Collectors.toList());
            // No extract record at all is a finding; the message is built from the reread resource
            // so it shows the current name.
            if (extractsDescriptor == null) {
                resource = checkIfDeletedOrModified(resource);
                throw new CheckFailureException(
                    String.format("%s id=%s '%s' site='%s' does not have an associated extract entry. Expected extracts are: %s. Connection info:\n%s",
                        resource.getResourceType(), resource.getId(), resource.getName(), getOuter().getSiteName(resource),
                        expectedExtractPaths,
                        extractInfo.m_connectionInfo),
                    "ecm-missing-extract-entry",
                    "expectedExtracts", expectedExtractPaths,
                    "connectionInfo", extractInfo.m_connectionInfo);
            }

            Set<String> filesInSOS = new HashSet<>();
            // With saas.enabled the folder listing comes from registry storage, and a null listing
            // is treated as an empty folder, so every expected file would count as missing.
            if (getOuter().m_appConfig.getBool("saas.enabled")) {
                IAccess access = getOuter().m_registry.getAccess("extract");
                Optional.ofNullable(access.listFilesInFolder(extractsDescriptor))
                    .ifPresent(filesInSOS::addAll);
            } else {
                // Otherwise the folder is the descriptor's path under the local extract root; if
                // it does not exist, every expected file counts as missing.
                File extractDir = Paths.get(
                    getOuter().m_extractFileRoot.toString(),
                    getOuter().m_extractService.extractDescriptorToPath(extractsDescriptor)).toFile();
                if (extractDir.exists()) {
                    Collections.addAll(filesInSOS, FileUtil.list(extractDir));
                }
            }

            List<String> nonExistentPaths = new ArrayList<String>();
            for (String path : expectedExtractPaths) {
                // Takes the text after the last backslash, or after the last slash if there is no
                // backslash, so "Data\Extracts\a.hyper" gives "a.hyper", and a bare "a.hyper"
                // gives lastSep -1 and the whole string.
                int lastBackslash = path.lastIndexOf('\\');
                int lastSep = lastBackslash >= 0
                    ? lastBackslash
                    : path.lastIndexOf('/');
                String fileName = path.substring(lastSep + 1);
                if (!filesInSOS.contains(fileName)) {
                    nonExistentPaths.add(path);
                }
            }

            if (nonExistentPaths.isEmpty()) {
                return;
            }

            // The database is reread only when something is missing, so resources with all files
            // present cost no extra query; a concurrent change throws here and replaces the
            // report.
            resource = checkIfDeletedOrModified(resource);
            reportMissingFiles(resource, extractsDescriptor, nonExistentPaths, extractInfo.m_connectionInfo);

            return;
        }

        /**
         * Locations starting with "s3:" are assumed present without any check; any other location
         * is resolved against the extract root and checked on the local file system.
         */
        private boolean extractFileExists(String location) {
            if (location.startsWith("s3:")) {
                return true;
            }

            return getOuter().m_extractFileRoot.resolve(location).toFile().exists();
        }

        /**
         * Looks for the extract at the file-system provider's older layout, which is the storage
         * type folder plus the path derived from the pointer name. A hit is logged and counts as
         * present; a runtime failure while resolving is logged as a check failure and counts as
         * not found.
         */
        private boolean isOldMigratedFile(IPublishedResource resource, ExtractPointer extractPointer) {
            try {
                File oldPath = getOuter().m_fileSystemProviderRoot
                    .resolve(extractPointer.getType().getSosType())
                    .resolve(DefaultIdToPathTransformer.folderIdToPath(extractPointer.getName()))
                    .toFile();
                if (!oldPath.exists()) {
                    return false;
                }

                getOuter().m_reportLogger.logOldMigratedExtract(resource, extractPointer, oldPath.toString());

                return true;
            } catch (RuntimeException ex) {
                getOuter().m_reportLogger.logCheckFailure(resource, ex);
                return false;
            }
        }

        /**
         * Per-item storage: gathers the pointers of stored items whose file is present, then maps
         * each expected path to a pointer and reports those not in that set. A missing item set is
         * a finding, and unknown item types abort the check with IllegalStateException.
         */
        private void checkFileExistenceNewStorage(IPublishedResource resource, Parser.ExtractInfo extractInfo)
            throws CheckFailureException, ResourceDeletedException, ResourceModifiedException {
            Optional<ExtractStorageItemSet> extracts =
                getOuter().m_extractStorageService.getExtractsForContent(
                    resource.getContentType(),
                    resource.getId());
            // No item set for this content is a finding, built after a reread so the message shows
            // the current resource.
            if (!extracts.isPresent()) {
                IPublishedResource upToDateResource = checkIfDeletedOrModified(resource);
                throw new CheckFailureException(
                    String.format("%s id=%s '%s' site='%s' does not have associated extracts. Expected extracts are: %s. Connection info:\n%s",
                        upToDateResource.getResourceType(), upToDateResource.getId(), upToDateResource.getName(), getOuter().getSiteName(upToDateResource),
                        extractInfo.m_extractPaths,
                        extractInfo.m_connectionInfo),
                    "ecm-missing-extract-entry",
                    "expectedExtracts", extractInfo.m_extractPaths,
                    "connectionInfo", extractInfo.m_connectionInfo);
            }

            Set<ExtractPointer> filesInSOS = new HashSet<>();
            // Returning from the lambda skips an item: folder items are never expected files, and
            // only TDE and Hyper items go on to the location check.
            extracts.get().forEach(esi -> {
                switch (esi.getType()) {
                    default:
                        throw new IllegalStateException(esi.getType().toString());

                    case EXTRACT_FOLDER:
                        return;

                    case TDE_FILE:
                    case HYPER_DATABASE:
                        break;
                }

                String location = getOuter().m_extractStorageService.getFileLocation(esi.getPointer());
                // An item counts as absent when it has no location or the file is missing, unless
                // the older migrated layout still holds a copy.
                if ((location == null || !extractFileExists(location)) &&
                    !isOldMigratedFile(resource, esi.getPointer())) {
                    return;
                }

                filesInSOS.add(esi.getPointer());
            });

            List<ExtractPointer> nonExistentPaths = new ArrayList<ExtractPointer>();
            for (Parser.TypedExtractPath path : extractInfo.m_extractPaths) {
                final ExtractStorageItemType type;
                // Maps the parser's type to a storage type. UNKNOWN takes the type of the first
                // stored item with the same name and falls back to TDE_FILE, so an untyped "abc"
                // next to a stored Hyper item named "abc" becomes a HYPER_DATABASE pointer.
                switch (path.m_type) {
                    case HYPER:
                        type = ExtractStorageItemType.HYPER_DATABASE;
                        break;
                    case TDE:
                        type = ExtractStorageItemType.TDE_FILE;
                        break;
                    case UNKNOWN:
                        {
                            IExtractStorageItem item = extracts.get().stream()
                                .filter(e -> e.getName().equals(path.m_path))
                                .findFirst()
                                .orElse(null);
                            // if we found it, use the correct type
                            if (item != null) {
                                type = item.getType();
                            } else {
                                type = ExtractStorageItemType.TDE_FILE;
                            }
                        }
                        break;
                    default:
                        throw new IllegalArgumentException(path.m_type.toString());
                }
                // The pointer built here must equal a present item's pointer, type included, for
                // the expected path to count as found.
                ExtractPointer p = new ExtractPointer(type, path.m_path);

                if (!filesInSOS.contains(p)) {
                    nonExistentPaths.add(p);
                }
            }

            if (nonExistentPaths.isEmpty()) {
                return;
            }

            // Missing items are reported against the reread resource, so a concurrent change
            // throws instead of producing a stale report.
            reportMissingFiles(checkIfDeletedOrModified(resource), extracts.get(), nonExistentPaths, extractInfo.m_connectionInfo);
            return;
        }

        /**
         * Chooses the check by the resource's storage format: EXTRACT_FOLDER and NULL use the
         * descriptor folder, and both INDIVIDUAL formats use per-item storage. NO_EXTRACTS is a
         * finding because callers only get here when the document names extracts, and FUTURE or
         * unknown formats throw IllegalStateException, which is counted as a failed check.
         */
        private void checkFileExistence(IPublishedResource resource, Parser.ExtractInfo extractInfo)
            throws CheckFailureException, ResourceDeletedException, ResourceModifiedException {
            final ExtractStorageFormat extractStorageFormat = getExtractStorageFormat(resource);
            switch (extractStorageFormat) {
                case EXTRACT_FOLDER:
                case NULL:
                    checkFileExistenceOldStorage(resource, extractInfo);
                    break;

                case INDIVIDUAL:
                case INDIVIDUAL_TEMP_DEV:
                    checkFileExistenceNewStorage(resource, extractInfo);
                    break;

                case NO_EXTRACTS:
                    {
                        List<String> extractPaths = extractInfo.m_extractPaths.stream()
                            .map(this::normalizeExtractPath)
                            .collect(Collectors.toList());
                        throw new CheckFailureException(
                            String.format("%s id=%s '%s' site='%s' has extract storage format of NO_EXTRACTS, " +
                                    "but it should have extracts. Expected extracts are: %s. Connection info:\n%s",
                                resource.getResourceType(), resource.getId(), resource.getName(), getOuter().getSiteName(resource),
                                extractPaths,
                                extractInfo.m_connectionInfo),
                            "ecm-no-extracts-format-with-extracts",
                            "expectedExtracts", extractPaths,
                            "connectionInfo", extractInfo.m_connectionInfo);
                    }

                case FUTURE:
                    throw new IllegalStateException("document from the future");

                default:
                    throw new IllegalStateException("invalid extract storage format " + extractStorageFormat);
            }
        }

        /**
         * Opens the archive as a zip and scans entries in order until the first top-level entry
         * ending in .tds or .twb, compared case-insensitively, has been parsed; the extension
         * picks the parser's document type. Entry names, parse time and bytes are collected for
         * the logs and for the error thrown when no such entry exists.
         */
        @StructuredLogging(value = "extractConsistencyChecker.parseArchive")
        private Parser.ExtractInfo getExtractPathsFromArchive(File archive, IPublishedResource resource) {
            StructuredLogger.addData(
                "type", resource.getResourceType(),
                "id", resource.getId(),
                "name", resource.getName(),
                "size", archive.length());

            MutableObject<Parser.ExtractInfo> extractInfo = new MutableObject<>();
            MutableLong parseXmlTime = new MutableLong();
            MutableLong parsedBytes = new MutableLong();

            List<String> entryNames = new ArrayList<>();
            try (ZipFile zip = new ZipFile(archive)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                // The loop ends as soon as one document has been parsed, so any later .twb or .tds
                // entries are ignored.
                while (extractInfo.getValue() == null && entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    entryNames.add(entry.getName());
                    String name = entry.getName().toLowerCase();

                    // Names containing a separator are inside folders and are skipped, so only
                    // documents at the archive root are considered.
                    if (name.contains("/") || name.contains("\\")) {
                        continue;
                    }

                    if (!(name.endsWith(".tds") || name.endsWith(".twb"))) {
                        continue;
                    }

                    try (InputStream stream = zip.getInputStream(entry)) {
                        getOuter().m_logger.debug("parsing '{}'", name);
                        StopWatch swXml = new StopWatch();
                        swXml.start();
                        extractInfo.setValue(Parser.parse(
                            stream,
                            name.endsWith(".twb")
                                ? Parser.DocumentType.TWB
                                : Parser.DocumentType.TDS,
                            m_parserFactory));
                        swXml.stop();
                        parseXmlTime.add(swXml.getNanoTime());
                        parsedBytes.add(entry.getSize());
                    } catch (IOException ex) {
                        // A read failure on a single entry is distinct from one that opens the
                        // whole archive, and each becomes a runtime exception with its own status
                        // code.
                        throw new TableauRuntimeException(
                            new ServerStatusInfo(new TableauErrorCode(-1224994062),
                                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
                    }
                }
            } catch (IOException ex) {
                throw new TableauRuntimeException(
                    new ServerStatusInfo(new TableauErrorCode(405853981),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
            }

            // An archive without a top-level document cannot be checked; the message lists every
            // entry name seen.
            if (extractInfo.getValue() == null) {
                throw new TableauRuntimeException(
                    String.format("could not find twb or tds inside the archive. Zip entries were: %s", entryNames),
                    new ServerStatusInfo(new TableauErrorCode(-1886741340),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }

            StructuredLogger.addData(
                "extractCount", extractInfo.getValue().m_extractPaths.size(),
                "xmlByteCount", parsedBytes.longValue(),
                "parseXmlTime", parseXmlTime.longValue() / 1e9);
            return extractInfo.getValue();
        }

        /**
         * The per-resource pipeline is: fetch the archive, parse it, reject parser errors, skip
         * documents naming no extracts, count expected files, then check their existence. The
         * finally block deletes the temp archive on every path.
         */
        private void checkResourceImpl(IPublishedResource resource) throws CheckFailureException, ResourceDeletedException, ResourceModifiedException {
            File archive = null;
            try {
                archive = getResourceFile(resource);
                Parser.ExtractInfo extractInfo = getExtractPathsFromArchive(archive, resource);
                // Parser errors become a runtime exception carrying all error lines and the
                // connection info, which the caller counts as a failed check.
                if (!extractInfo.m_errors.isEmpty()) {
                    throw new TableauRuntimeException(
                        String.format("%s id=%s '%s' site='%s': %s. Connection info:\n%s",
                            resource.getResourceType(), resource.getId(), resource.getName(),
                            getOuter().getSiteName(resource),
                            String.join("\n", extractInfo.m_errors),
                            extractInfo.m_connectionInfo),
                        new ServerStatusInfo(new TableauErrorCode(2073803448),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
                }
                // A document naming no extracts is logged with its connection info and checked no
                // further; its extract count adds nothing to the report.
                if (extractInfo.m_extractPaths.isEmpty()) {
                    getOuter().m_reportLogger.logReducedResourceNoExtracts(resource, extractInfo.m_connectionInfo);
                    return;
                }

                // Expected extract files are counted before their existence is checked, so the
                // total includes files later found missing.
                m_reportBuilder.addExtractFileCount(extractInfo.m_extractPaths.size());

                checkFileExistence(resource, extractInfo);
            } finally {
                FileUtil.deleteAndLogFailure(archive);
            }
        }

        private ExtractConsistencyChecker getOuter() {
            return ExtractConsistencyChecker.this;
        }

        /**
         * Shared across all workers of one run, so every count and finding ends up in a single
         * report.
         */
        private final Report.Builder m_reportBuilder;
        /**
         * Built from the app config in the constructor, so each worker has its own factory.
         */
        private final Parser.Factory m_parserFactory;
        // used to recheck resource modified during check
        private final List<IPublishedResource> m_retryList = new ArrayList<>();
    }

    /**
     * Hands out pages of workbooks followed by pages of datasources, each page at most batchSize
     * long and paged by id. getBatch is synchronized so several workers can share one iterator,
     * with each page going to exactly one worker; an exhausted iterator yields an empty list.
     */
    @VisibleForTesting
    public static class Batcher {
        @VisibleForTesting
        public Batcher(IWorkbookDao workbookDao, IDatasourceDao datasourceDao, int batchSize,
            AtomicBoolean isDestroyed) {
            m_isDestroyed = isDestroyed;

            Iterable<List<Workbook>> iterableWorkbooks = DomainIterableUtil.<Workbook>newPageIterable(
                batchSize, workbookDao::getWorkbooksWithDataEngineExtractsPaged, Workbook::getId);
            Iterable<List<Datasource>> iterableDatasources = DomainIterableUtil.<Datasource>newPageIterable(
                batchSize, datasourceDao::getDatasourcesWithDataEngineExtractsPaged, Datasource::getId);
            // The identity transforms only widen the element type so both page streams can be
            // concatenated; Iterables views are lazy, so pages are fetched only as getBatch
            // advances.
            Iterable<List<? extends IPublishedResource>> workbookBatches = Iterables.transform(iterableWorkbooks, batch -> batch);
            Iterable<List<? extends IPublishedResource>> datasourceBatches = Iterables.transform(iterableDatasources,
                    batch -> batch);
            m_iter = Iterables.concat(workbookBatches, datasourceBatches).iterator();
        }

        @VisibleForTesting
        public List<? extends IPublishedResource> getBatch() throws ShutdownException {
            synchronized (this) {
                try {
                    // An empty list is the end signal that makes each Worker.check leave its batch
                    // loop.
                    return m_iter.hasNext() ? m_iter.next() : new ArrayList<>();
                } catch (RuntimeException ex) {
                    // A query failure after shutdown has begun is reported as shutdown rather than
                    // as an error.
                    if (m_isDestroyed.get()) {
                        throw new ShutdownException(ex);
                    }
                    throw ex;
                }
            }
        }

        private final Iterator<List<? extends IPublishedResource>> m_iter;
        private final AtomicBoolean m_isDestroyed;
    }

    /**
     * Returns false, marking the report disabled with a reason, when the local extract root is
     * missing or either reduced content type is disabled in the registry; the first failing
     * condition sets the reason.
     */
    private boolean checkIfCanRun(Report.Builder reportBuilder) {
        if (!m_extractFileRoot.toFile().exists()) {
            String reason = String.format("file store extract root %s does not exist, not performing the check",
                    m_extractFileRoot);
            reportBuilder.setDisabled(reason);
            m_logger.warn(reason);
            return false;
        }

        for (String type : new String[] {"workbook_reduced", "datasource_reduced"}) {
            if (!m_registry.isEnabled(type)) {
                String reason = String.format("SOS is disabled for %s, not performing the check", type);
                reportBuilder.setDisabled(reason);
                m_logger.warn(reason);
                return false;
            }
        }


        return true;
    }

    /**
     * Runs m_parallelism tasks on a fixed pool, each with its own Worker but sharing the report
     * builder and the batcher, inside the cross-site query context. All failures are collected:
     * during shutdown they become ShutdownException, otherwise each is logged and the first is
     * rethrown inside a runtime exception.
     */
    private void checkMultithreaded(Report.Builder reportBuilder, Batcher batcher)
        throws InterruptedException, ShutdownException {
        ExecutorService executorService = Executors.newFixedThreadPool(m_parallelism,
            new ThreadFactoryBuilder().setNameFormat("ecm-worker-%d").build());

        // The logging context is thread-local, so a copy is taken on the calling thread and
        // installed in each task; it can be null when the caller has no context.
        Map<String, String> ctxMap = MDC.getCopyOfContextMap();
        List<Throwable> exceptions = new ArrayList<Throwable>();
        try {
            List<java.util.concurrent.Callable<Integer>> tasks = new ArrayList<java.util.concurrent.Callable<Integer>>(m_parallelism);
            for (int i = 0; i < m_parallelism; ++i) {
                tasks.add(() -> {
                    if (ctxMap != null) {
                        MDC.setContextMap(ctxMap);
                    }
                    m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                        "Extract Consistency Monitoring",
                        () -> new Worker(reportBuilder).check(batcher)
                    );
                    return 0;
                });
            }
            // invokeAll returns only after every task has finished, so the get calls below never
            // wait.
            List<Future<Integer>> futures = executorService.invokeAll(tasks);

            for (Future<Integer> f : futures) {
                try {
                    f.get();
                } catch (ExecutionException ex) {
                    // The cause is kept, so a ShutdownException from a worker arrives here and is
                    // turned back into shutdown below.
                    exceptions.add(ex.getCause());
                }
            }
        } finally {
            // The pool is shut down on every path, including an interrupt during invokeAll.
            executorService.shutdown();
        }

        if (!exceptions.isEmpty()) {
            if (m_isDestroyed.get()) {
                throw new ShutdownException();
            }

            for (Throwable ex : exceptions) {
                m_logger.error("{}: failure in a task", "ecm-internal-error", ex);
            }
            throw new TableauRuntimeException(
                new ServerStatusInfo(new TableauErrorCode(-1421862146),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                exceptions.get(0));
        }
    }

    /**
     * Builds every report log line from a common base of event, type, id, name and site name,
     * followed by event-specific pairs.
     */
    private class ReportLogger {
        private StructuredLogMessage createMessage(IPublishedResource resource, String event, Object... keysAndValues) {
            StructuredLogMessage msg = new StructuredLogMessage(
                "event", event,
                "type", resource.getResourceType(),
                "id", resource.getId(),
                "name", resource.getName(),
                "site", getSiteName(resource));
            msg.add(keysAndValues);
            return msg;
        }

        /**
         * The first modification is logged as plain text saying it will retry; one seen on retry
         * is logged as the structured "ecm-modified-during-check" event.
         */
        public void logModifiedDuringCheck(IPublishedResource resource, boolean retrying) {
            if (!retrying) {
                m_logger.info("{} id={} '{}' site=\"{}\" has been modified during the check, will retry",
                        resource.getResourceType(),
                        resource.getId(),
                        resource.getName(),
                        getSiteName(resource));
            } else {
                m_logger.info(createMessage(resource, "ecm-modified-during-check").format());
            }
        }

        public void logDeletedDuringCheck(IPublishedResource resource) {
            m_logger.info(createMessage(resource, "ecm-deleted-during-check").format());
        }

        /**
         * Runtime failures log their message under the generic "ecm-check-failure" event, with the
         * stack trace.
         */
        public void logCheckFailure(IPublishedResource resource, RuntimeException ex) {
            StructuredLogMessage message = createMessage(resource, "ecm-check-failure",
                "message", ex.getMessage());
            m_logger.error(message.format(), ex);
        }

        /**
         * Findings log under their own event and carry the key/value pairs given when the
         * exception was built.
         */
        public void logCheckFailure(IPublishedResource resource, CheckFailureException ex) {
            StructuredLogMessage message = createMessage(resource, ex.m_event, ex.m_keysAndValues);
            m_logger.error(message.format(), ex);
        }

        /**
         * The pre-SOS verdict chosen by reportMissingFiles selects between two event names.
         */
        public void logMissingExtract(IPublishedResource resource, String extractsDescriptor, String path, boolean preSOS) {
            String event = preSOS
                ? "ecm-pre-sos-extract"
                : "ecm-missing-extract";
            StructuredLogMessage message = createMessage(resource, event,
                "extractsDescriptor", extractsDescriptor,
                "path", path);
            m_logger.warn(message.format());
        }

        public void logOldMigratedExtract(IPublishedResource resource, ExtractPointer extractPointer, String path) {
            String event = "ecm-old-migrated-extract";
            StructuredLogMessage message = createMessage(resource, event,
                "extractPointer", extractPointer,
                "path", path);
            m_logger.warn(message.format());
        }

        public void logConnectionInfo(IPublishedResource resource, String extractsDescriptor, String connectionInfo) {
            StructuredLogMessage message = createMessage(resource, "ecm-connection-info",
                "extractsDescriptor", extractsDescriptor,
                "connectionInfo", connectionInfo);
            m_logger.warn(message.format());
        }

        /**
         * Uses the same "ecm-connection-info" event as logConnectionInfo, but without an extracts
         * descriptor.
         */
        public void logReducedResourceNoExtracts(IPublishedResource resource, String connectionInfo) {
            StructuredLogMessage message = createMessage(resource, "ecm-connection-info",
                "connectionInfo", connectionInfo);
            m_logger.warn(message.format());
        }
    }

    /**
     * One logger instance is shared by all workers.
     */
    private final ReportLogger m_reportLogger = new ReportLogger();

    /**
     * Entry point for one full pass; each call builds a new report and a new Batcher, so it
     * rescans from the first page. A parallelism of 1 runs a single Worker on the calling thread.
     * Shutdown is rethrown without logging, and any other throwable is logged as
     * "ecm-internal-error" and rethrown.
     */
    public Report check() throws ShutdownException {
        try {
            Report.Builder reportBuilder = new Report.Builder();

            if (!checkIfCanRun(reportBuilder)) {
                return reportBuilder.build();
            }

            Batcher batcher = new Batcher(m_workbookDao, m_datasourceDao, S_BATCH_SIZE, m_isDestroyed);
            if (m_parallelism > 1) {
                m_logger.info("using {} threads", m_parallelism);
                try {
                    checkMultithreaded(reportBuilder, batcher);
                } catch (InterruptedException ex) {
                    throw new TableauRuntimeException(
                        new ServerStatusInfo(new TableauErrorCode(-1383571469),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
                }
            } else {
                m_logger.info("using a single thread");
                new Worker(reportBuilder).check(batcher);
            }

            return reportBuilder.build();
        } catch (ShutdownException ex) {
            // shutdown doesn't need a stack trace
            throw ex;
        } catch (Throwable ex) {
            m_logger.error(String.format("%s: %s", "ecm-internal-error", ex.getMessage()), ex);
            throw ex;
        }
    }

    /**
     * Reads ecm.parallelism, defaulting to 4, and rejects values outside 1 to 1000 inclusive, then
     * resolves the local extract root and the file-system provider root from config.
     */
    @PostConstruct
    void postInit() {
        m_parallelism = m_appConfig.getProperty("ecm.parallelism",
            Integer.class).orElse(S_DEFAULT_PARALLELISM);

        if (m_parallelism <= 0 || m_parallelism > 1000) {
            throw new TableauRuntimeException(
                "invalid ecm.parallelism value " + m_parallelism + ", it must be positive under 1000",
                new ServerStatusInfo(new TableauErrorCode(-1202404379),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        m_extractFileRoot = Paths.get(m_appConfig.getString("dataengine.database_dir"));
        m_fileSystemProviderRoot = Paths.get(m_appConfig.getString("sos.provider.fileSystem.dir"));
    }

    @PreDestroy
    void preDestroy() {
        // Workers test this flag before each resource, and failures seen while it is set are
        // reported as shutdown.
        m_isDestroyed.set(true);
    }

    private String getSiteName(IPublishedResource resource) {
        return getSiteName(resource.getSiteId().intValue());
    }

    /**
     * Site names are cached per site id. When the lookup through the service process user throws a
     * runtime exception, the loader returns "<???>", and that placeholder stays cached, so the
     * site is not looked up again for this checker's lifetime.
     */
    private String getSiteName(int siteId) {
        try {
            return m_siteNameCache.get(siteId, () -> {
                try {
                    IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
                    ISite site = m_siteService.getSite(user, siteId);
                    return site.getName();
                } catch (RuntimeException ex) {
                    m_logger.error(String.format("could not get site name for site id=%s", siteId), ex);
                    return "<???>";
                }
            });
        } catch (ExecutionException ex) {
            m_logger.error(String.format("could not get site name for site id=%s", siteId), ex);
            return "<???>";
        }
    }

    /**
     * Unbounded with no expiry; entries live as long as the checker.
     */
    private final Cache<Integer, String> m_siteNameCache = CacheBuilder.newBuilder().build();

    /**
     * Used when ecm.parallelism is not configured.
     */
    private static final int S_DEFAULT_PARALLELISM = 4;
    /**
     * Number of workbooks or datasources fetched per page and handed to one worker at a time.
     */
    private static final int S_BATCH_SIZE = 50;

    // disabled by default
    private Consumer<List<? extends IPublishedResource>> m_afterGetBatchTestHook;
    /**
     * When true, check failures are rethrown instead of being counted and logged, so a single
     * failure ends the run.
     */
    private boolean m_failFastInTest = false;
    /**
     * Shared with every Batcher and read by every worker.
     */
    private final AtomicBoolean m_isDestroyed = new AtomicBoolean(false);

    /**
     * Set in postInit; 1 selects the single-thread path in check().
     */
    private int m_parallelism;
    /**
     * Root of the older migrated layout searched by isOldMigratedFile.
     */
    private Path m_fileSystemProviderRoot;
    /**
     * Local extract root; checkIfCanRun requires it to exist, and it is used to resolve
     * old-storage folders and pre-SOS paths.
     */
    private Path m_extractFileRoot;
}
