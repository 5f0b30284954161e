/*
 * Runs a background job that brings a workbook's materialized view files into line with a new
 * encryption state, and only when the feature configuration key is set. executeWithDataengine
 * decodes the positional job arguments, validates them and loads the workbook.
 * changeMaterializedViewsEncryptionState then narrows the change target, decides whether to skip,
 * writes converted or copied files into a new storage directory, updates the repository and
 * records an audit event. Files are split into an embedded group (class "hyper") and a published
 * group (class "sqlproxy"), and each group keeps its own old and new key in a
 * MaterializedViewsFiles. A failure invalidates the workbook's materialized views and marks them
 * JobFailed, and once a new directory has been uploaded the old one is deleted.
 */
package com.elverel.domain.materializedviews.workers;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.domain.extracts.workers.DataengineDependentWorker;
import com.elverel.domain.materializedviews.IMaterializedViewConnection;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.materializedviews.service.MaterializedViewsEncryptionService;
import com.elverel.domain.materializedviews.service.MaterializedViewsEncryptionService.ChangeEncryptionStateTarget;
import com.elverel.domain.materializedviews.util.MaterializedViewSosDirectory;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.workgroup.service.MaterializedViewSessionService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.RegistryHelper;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "features.MaterializeViewsForEncryptedExtracts")
public class ChangeMaterializedViewsEncryptionStateWorker extends DataengineDependentWorker {
    /**
     * Index of each value in the job's argument list; for example TriggerEvent(2) means the
     * trigger event name is read from jobArgList.get(2).
     */
    enum ChangeMVEncryptionStateWorkerArgumentPosition {
        WorkbookId(0),
        SiteId(1),
        TriggerEvent(2),
        OldExtractDescriptor(3),
        NewExtractDescriptor(4);

        private final int m_value;

        ChangeMVEncryptionStateWorkerArgumentPosition(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }

    /**
     * Typed view of the raw job argument list, built once per run and read by
     * executeWithDataengine.
     */
    private class ChangeMVEncryptionStateWorkerArguments {
        final int m_workbookId;
        final int m_siteId;
        final IMaterializedViewService.MaterializedViewTriggerEvent m_triggerEvent;
        final String m_oldExtractDescriptor;
        final String m_newExtractDescriptor;

        ChangeMVEncryptionStateWorkerArguments(List<Object> jobArgList) {
            // This runs only when assertions are enabled, so in a normal run a short list fails at
            // the first get that is out of range. The size is compared with the enum's five
            // positions.
            assert (jobArgList != null && jobArgList.size() >= ChangeMVEncryptionStateWorkerArgumentPosition.values().length);

            // The casts expect an Integer at the id positions and Strings at the rest, and a wrong
            // type throws ClassCastException here.
            m_workbookId = (int) jobArgList.get(ChangeMVEncryptionStateWorkerArgumentPosition.WorkbookId.getValue());
            m_siteId = (int) jobArgList.get(ChangeMVEncryptionStateWorkerArgumentPosition.SiteId.getValue());
            // valueOf needs the exact constant name; an unknown name throws
            // IllegalArgumentException and a null one throws NullPointerException, either before
            // any validation runs.
            m_triggerEvent = IMaterializedViewService.MaterializedViewTriggerEvent.valueOf((String) jobArgList.get(ChangeMVEncryptionStateWorkerArgumentPosition.TriggerEvent.getValue()));
            m_oldExtractDescriptor = (String) jobArgList.get(ChangeMVEncryptionStateWorkerArgumentPosition.OldExtractDescriptor.getValue());
            m_newExtractDescriptor = (String) jobArgList.get(ChangeMVEncryptionStateWorkerArgumentPosition.NewExtractDescriptor.getValue());
        }

        /**
         * The descriptors must come as a pair: either both are null or both are set. For example
         * (null, "d2") is rejected, while (null, null) and ("d1", "d2") pass.
         */
        public boolean hasValidExtractDescriptors() {
            return (m_oldExtractDescriptor == null) == (m_newExtractDescriptor == null);
        }

        public boolean hasValidTriggerEvent() {
            return m_triggerEvent.isEncryptionRelatedEvent();
        }
    }

    /**
     * Log messages share the "tableau-materialized-views:" prefix so that the lines can be grepped
     * together.
     */
    private final Logger m_logger = LoggerFactory.getLogger(ChangeMaterializedViewsEncryptionStateWorker.class);

    private final IMaterializedViewService m_materializedViewService;
    private final IWorkbookService m_workbookService;
    private final MaterializedViewsEncryptionService m_mvEncryptionService;
    private final RegistryHelper m_registryHelper;
    private final IAuthorizationService m_authorizationService;
    private final MaterializedViewSessionService m_materializedViewSessionService;
    /**
     * Storage access for the materialized view type; it is used to delete the previous directory
     * after a new one has been uploaded.
     */
    private final IAccess m_access;
    private final IExtractService m_extractService;

    /**
     * Dependencies are injected by Spring. Because of the conditional annotation, the bean exists
     * only when the feature key is configured.
     */
    @Autowired
    public ChangeMaterializedViewsEncryptionStateWorker(
        IBackgroundJobService backgroundJobService,
        IDataEngineService dataEngineService,
        IAppConfig appConfig,
        IInternationalizationService i18nService,
        IMaterializedViewService materializedViewService,
        MaterializedViewsEncryptionService mvEncryptionService,
        RegistryHelper registryHelper,
        IWorkbookService workbookService,
        IAuthorizationService authorizationService,
        MaterializedViewSessionService materializedViewSessionService,
        IExtractService extractService) {
        super(backgroundJobService, dataEngineService, appConfig, i18nService);
        m_logger.info("tableau-materialized-views: creating ChangeMaterializedViewsEncryptionStateWorker");
        m_materializedViewService = materializedViewService;
        m_mvEncryptionService = mvEncryptionService;
        m_registryHelper = registryHelper;
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
        m_materializedViewSessionService = materializedViewSessionService;
        // This must come after m_registryHelper and m_materializedViewService are assigned,
        // because it reads both of them to resolve the storage typename.
        m_access = m_registryHelper.getAccess(m_materializedViewService.getSosTypenameForMaterializedView());
        m_extractService = extractService;
    }

    @Override
    protected void executeWithDataengine(Object... args) throws Exception {
        List<Object> jobArgList = (List<Object>) args[0];
        ChangeMVEncryptionStateWorkerArguments jobArguments = new ChangeMVEncryptionStateWorkerArguments(jobArgList);

        if (!jobArguments.hasValidTriggerEvent()) {
            m_logger.error("tableau-materialized-views: invalid trigger event {}", jobArguments.m_triggerEvent);
            return;
        }

        if (!jobArguments.hasValidExtractDescriptors()) {
            m_logger.error("tableau-materialized-views: invalid extract descriptor pairs {} and {}", jobArguments.m_oldExtractDescriptor, jobArguments.m_newExtractDescriptor);
            return;
        }

        // The lookup runs as the site's service process user and searches across all sites. A
        // missing workbook is logged as a warning and the job ends.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(jobArguments.m_siteId);
        IWorkbook workbook = m_workbookService.findByIdAllSites(serviceProcessUser, jobArguments.m_workbookId);
        if (workbook == null) {
            m_logger.warn("tableau-materialized-views: unable to find workbook id {}", jobArguments.m_workbookId);
            return;
        }

        changeMaterializedViewsEncryptionState(jobArguments.m_triggerEvent, serviceProcessUser, workbook, ImmutablePair.of(jobArguments.m_oldExtractDescriptor, jobArguments.m_newExtractDescriptor));
    }

    /**
     * Drives a single run. A skip or an empty connection list returns quietly. Any exception from
     * the later steps is caught here and not rethrown: it invalidates the materialized views as of
     * now and stores JobFailed. encryptionResult stays null until the new files are uploaded, so
     * the finally block deletes the old directory only after a successful upload, even if the
     * repository update or the audit then fails.
     */
    private void changeMaterializedViewsEncryptionState(
        IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent,
        IAuthenticatedUser serviceProcessUser,
        IWorkbook workbook,
        ImmutablePair<String, String> oldNewExtractDecriptors) throws Exception {
        final int workbookId = workbook.getId();
        MaterializedViewsEncryptionService.MaterializedViewEncryptionResult encryptionResult = null;

        try {
            m_logger.info("tableau-materialized-views: handling {} for workbook id {}", triggerEvent, workbookId);

            // Only connections that have both source and materialized view attributes are kept, so
            // an empty list also covers connections whose attributes are missing.
            final List<IMaterializedViewConnection> materializedViewConnections = getMaterializedViewConnections(workbook);
            if (materializedViewConnections.isEmpty()) {
                m_logger.info("tableau-materialized-views: no materialized views found for workbook id {}", workbookId);
                return;
            }

            MaterializedViewsEncryptionService.ChangeEncryptionStateTarget encryptionChangeTarget =
                    findChangeEncryptionStateTarget(serviceProcessUser, triggerEvent, workbook, materializedViewConnections, oldNewExtractDecriptors);
            // Called with workbook.getId(), the same value as workbookId.
            if (shouldSkipEncryption(workbook.getId(), encryptionChangeTarget, oldNewExtractDecriptors, materializedViewConnections, triggerEvent)) {
                return;
            }

            // These steps must run in this order: the upload must finish before the repository
            // points at the new directory, and the audit needs the key ids from the result.
            encryptionResult = encryptMaterializedViews(encryptionChangeTarget, triggerEvent, workbook, materializedViewConnections);
            updateRepository(workbook, encryptionResult, oldNewExtractDecriptors.getRight());
            auditChangeMVEncryptionStateEvent(workbook, triggerEvent, encryptionChangeTarget, encryptionResult);
        } catch (Exception ex) {
            // The exception is not rethrown, so the job itself returns normally after recording
            // the failure state.
            m_logger.info("tableau-materialized-views: failed to change encryption state for workbook id {}. Ex: {}", workbookId, ex.getMessage());
            m_materializedViewService.invalidateMaterializedViews(workbookId, new Date());
            m_materializedViewService.storeObjectMaterializationState(workbookId, workbook.getSiteId(), IMaterializedViewService.MaterializedViewStateForResource.JobFailed);
        } finally {
            // Once new files have been uploaded, the previous materialized view directory is removed
            if (encryptionResult != null) {
                // Describes the workbook and old directory in both log outcomes of the deletion
                // below.
                String workbookIdSosId = String.format("workbook id %d sos id %s", workbookId, encryptionResult.m_oldMaterializedViewSosId);
                try {
                    // A failed deletion is only logged, so it can neither undo the new files nor
                    // change the job result.
                    m_access.delete(encryptionResult.m_oldMaterializedViewSosId);
                    m_logger.info("tableau-materialized-views: materialized view files deleted for {}", workbookIdSosId);
                } catch (Exception ex) {
                    m_logger.info("tableau-materialized-views: failed to delete materialized for {}", workbookIdSosId);
                }
            }
        }
    }

    /**
     * Takes the target that the encryption service proposes and narrows it when the job carried no
     * extract descriptors. With no descriptor, All becomes PublishedExtracts and EmbeddedExtracts
     * becomes None, so embedded files are changed only when the descriptors name which extract
     * changed. Checking the left descriptor alone is enough, because the pair was already checked
     * to be both null or both set.
     */
    private ChangeEncryptionStateTarget findChangeEncryptionStateTarget(IAuthenticatedUser serviceProcessUser,
                                                                        IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent,
                                                                        IWorkbook workbook,
                                                                        List<IMaterializedViewConnection> materializedViewConnections,
                                                                        ImmutablePair<String, String> oldNewExtractDecriptors) {
        ChangeEncryptionStateTarget encryptionChangeTarget =
                m_mvEncryptionService.findChangeEncryptionStateTarget(serviceProcessUser, triggerEvent, workbook, materializedViewConnections);

        boolean extractDescriptorReceived = oldNewExtractDecriptors.getLeft() != null;

        switch (encryptionChangeTarget) {
            case All:
                return extractDescriptorReceived ? ChangeEncryptionStateTarget.All : ChangeEncryptionStateTarget.PublishedExtracts;
            case EmbeddedExtracts:
                return extractDescriptorReceived ? ChangeEncryptionStateTarget.EmbeddedExtracts : ChangeEncryptionStateTarget.None;
            case PublishedExtracts:
            case None:
                return encryptionChangeTarget;
            default:
                // Unreachable while the enum has only these four constants; it guards against a
                // new constant being added later.
                throw new TableauRuntimeException(
                        String.format("invalid ChangeEncryptionStateTarget: %s", encryptionChangeTarget.name()),
                        new ServerStatusInfo(new TableauErrorCode(1061664510), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Returns true when the job should do nothing. PublishedExtracts is never skipped and None is
     * always skipped. For All and EmbeddedExtracts it skips when the workbook's current extract no
     * longer matches the new descriptor, or when the embedded materialized views were built from
     * an extract other than the old one. Each skip is logged with its reason.
     */
    private boolean shouldSkipEncryption(int workbookId,
                                         ChangeEncryptionStateTarget encryptionChangeTarget,
                                         ImmutablePair<String, String> oldNewExtractDecriptors,
                                         List<IMaterializedViewConnection> materializedViewConnections, IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent) {

        if (encryptionChangeTarget == ChangeEncryptionStateTarget.PublishedExtracts) {
            return false;
        }

        final String messagePrefix = String.format("tableau-materialized-views: skipping handling %s for workbook id %d, ", triggerEvent.name(), workbookId);
        String skipJobReason = null;

        if (encryptionChangeTarget == ChangeEncryptionStateTarget.None) {
            skipJobReason = "materialized views do not exist or are correctly encrypted/unencrypted";
        } else if (workbookHasDifferentExtract(workbookId, oldNewExtractDecriptors.getRight())) {
            skipJobReason = "the workbook has a different extract";
        } else if (materializedViewsHaveDifferentEmbeddedExtract(materializedViewConnections, oldNewExtractDecriptors.getLeft())) {
            skipJobReason = "materialized views are for a different extract";
        }

        if (skipJobReason != null) {
            m_logger.info("{} {}", messagePrefix, skipJobReason);
            return true;
        }

        return false;
    }

    /**
     * Package-private rather than private. A null descriptor means no extract was named, so it
     * reports no difference. A workbook with no extract counts as different, because the job's
     * descriptor then names something the workbook no longer has.
     */
    boolean workbookHasDifferentExtract(int workbookId, String newExtractDescriptor) {
        if (newExtractDescriptor == null) {
            return false;
        }

        // Compares descriptors as strings with StringUtils.equals, which handles a null descriptor
        // on the extract.
        IExtract extract = m_extractService.getExtractForWorkbook(workbookId);
        return extract == null || !StringUtils.equals(extract.getDescriptor(), newExtractDescriptor);
    }

    /**
     * Compares the old extract's storage path with the directory that holds the first "hyper"
     * connection's database file. For example, a dbname of /data/ex/abc/file.hyper has the parent
     * /data/ex/abc, and if the old extract path is /data/ex/abc the result is false, so the job is
     * not skipped.
     */
    private boolean materializedViewsHaveDifferentEmbeddedExtract(List<IMaterializedViewConnection> materializedViewConnections,
                                                                  String oldExtractDescriptor) {
        // No old descriptor means there is nothing to compare, so it does not block the job.
        if (oldExtractDescriptor == null) {
            return false;
        }

        String oldExtractPath = m_extractService.extractDescriptorToPath(oldExtractDescriptor);

        String sourceDBPathInMVConnection = null;
        // Only the first embedded connection is examined, and break stops the loop there.
        for (IMaterializedViewConnection materializedViewConnection : materializedViewConnections) {
            if (StringUtils.equals("hyper", materializedViewConnection.getSourceDataConnectionAttributes().get("class"))) {
                sourceDBPathInMVConnection = materializedViewConnection.getSourceDataConnectionAttributes().get("dbname");
                break;
            }
        }

        if (sourceDBPathInMVConnection == null) {
            // Reached when no connection has the class "hyper" even though the target involves
            // embedded extracts. The exception reaches the caller's catch, which marks the job
            // failed.
            throw new TableauRuntimeException("tableau-materialized-views: unable to find materialized views against embedded extracts.",
                    new ServerStatusInfo(new TableauErrorCode(307772753), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // Path equality follows Paths semantics, so "/a/b" and "/a/b/" compare equal, while a
        // relative path never equals an absolute one.
        return !(Paths.get(oldExtractPath).equals(Paths.get(sourceDBPathInMVConnection).getParent()));
    }

    /**
     * Fetches the connections for the workbook's current revision and drops any whose source or
     * materialized view attribute map is null or empty. The later steps read "class" and "dbname"
     * from these maps.
     */
    private List<IMaterializedViewConnection> getMaterializedViewConnections(IWorkbook workbook) {
        Collection<IMaterializedViewConnection> materializedViewConnections =
                m_materializedViewService.getMaterializedViewConnections(workbook.getSiteId(), workbook.getId(), workbook.getRevision());

        List<IMaterializedViewConnection> connectionWithConnAttributes = materializedViewConnections.stream()
                .filter(materializedViewConnection -> !MapUtils.isEmpty(materializedViewConnection.getSourceDataConnectionAttributes())
                        && !MapUtils.isEmpty(materializedViewConnection.getMaterializedViewAttributes()))
                .collect(Collectors.toList());

        return connectionWithConnAttributes;
    }

    /**
     * Builds a new storage directory and either re-encrypts each group's files into its working
     * path or copies them there unchanged, then uploads it. The old directory id comes from the
     * first connection; the caller has already ensured that the list is not empty. The directory
     * is closed in finally whether the upload succeeds or not, and the returned result carries the
     * old directory id and both groups' old and new key ids for the repository update and the
     * audit.
     */
    private MaterializedViewsEncryptionService.MaterializedViewEncryptionResult encryptMaterializedViews(
            MaterializedViewsEncryptionService.ChangeEncryptionStateTarget encryptionChangeTarget,
            IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent,
            IWorkbook workbook,
            List<IMaterializedViewConnection> materializedViewConnections) throws Exception {
        final String oldMaterializedViewSosId = materializedViewConnections.get(0).getMaterializedViewDirectorySosId();
        final ImmutablePair<MaterializedViewsFiles, MaterializedViewsFiles> materializedViewsFilePathsPair = getMaterializedViewsFilePaths(encryptionChangeTarget, materializedViewConnections);
        MaterializedViewSosDirectory newMaterializedViewSosDir = null;
        try {
            newMaterializedViewSosDir = new MaterializedViewSosDirectory(m_registryHelper, m_materializedViewService.getSosTypenameForMaterializedView(), m_app);
            newMaterializedViewSosDir.create();
            Path sosRoot = newMaterializedViewSosDir.getSosRoot();

            // The embedded group (left) is handled before the published group (right). An empty
            // group still gets its key set, but it adds no files.
            handleMaterializedViewFiles(workbook.getSiteId(), triggerEvent, sosRoot, newMaterializedViewSosDir, materializedViewsFilePathsPair.getLeft());
            handleMaterializedViewFiles(workbook.getSiteId(), triggerEvent, sosRoot, newMaterializedViewSosDir, materializedViewsFilePathsPair.getRight());

            // The upload happens only after both groups are in the working path, so a failure in
            // either group leaves no new directory in use.
            newMaterializedViewSosDir.upload();
            m_logger.info("tableau-materialized-views: new materialized view files for workbook id {} uploaded", workbook.getId());

            return new MaterializedViewsEncryptionService.MaterializedViewEncryptionResult(oldMaterializedViewSosId,
                    newMaterializedViewSosDir,
                    materializedViewsFilePathsPair.getLeft().m_oldEncryptionKeyId,
                    materializedViewsFilePathsPair.getRight().m_oldEncryptionKeyId,
                    materializedViewsFilePathsPair.getLeft().m_newEncryptionKeyId,
                    materializedViewsFilePathsPair.getRight().m_newEncryptionKeyId,
                    encryptionChangeTarget);
        } finally {
            if (newMaterializedViewSosDir != null) {
                newMaterializedViewSosDir.close();
            }
        }
    }

    /**
     * Sets the group's new key first, because the re-encryption call reads m_newEncryptionKey. A
     * group whose state stays the same is copied byte for byte. A group that changes is handed to
     * the session service as absolute source paths under sosRoot, together with the old and new
     * keys, the trigger event and the language code.
     */
    private void handleMaterializedViewFiles(int siteId,
                                             IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent,
                                             Path sosRoot,
                                             MaterializedViewSosDirectory newMaterializedViewSosDir, MaterializedViewsFiles materializedViewsFiles) throws Exception {

        getNewEncrptionKey(materializedViewsFiles, siteId, triggerEvent);

        if (!materializedViewsFiles.m_shouldChangeEncryptionStatus) {
            copyMaterializedViewFiles(sosRoot, materializedViewsFiles.m_materializedViewsFilePaths, Paths.get(newMaterializedViewSosDir.getSosWorkingPath()));
        } else {
            m_materializedViewSessionService.changeMaterializedViewsEncryptionState(siteId, materializedViewsFiles.m_materializedViewsFilePaths.stream()
                            .map(filePath -> Paths.get(sosRoot.toString(), filePath).toString())
                            .collect(Collectors.toList()),
                    Paths.get(newMaterializedViewSosDir.getSosWorkingPath()),
                    materializedViewsFiles.m_oldEncryptionKey,
                    materializedViewsFiles.m_newEncryptionKey,
                    triggerEvent,
                    getLanguageCode());
        }
    }

    /**
     * Each relative path is resolved against sosRoot. FileUtils.copyFileToDirectory keeps the file
     * name, so two paths with the same file name in different folders would land on the same
     * target name.
     */
    private void copyMaterializedViewFiles(Path sosRoot, Collection<String> materializedViewFilePaths, Path destPath) throws IOException {
        for (String materializedViewFilePath : materializedViewFilePaths) {
            FileUtils.copyFileToDirectory(Paths.get(sosRoot.toString(), materializedViewFilePath).toFile(), destPath.toFile());
        }
    }

    /**
     * Converts the new descriptor to a storage path only when one was given; for jobs without
     * descriptors it passes null.
     */
    private void updateRepository(IWorkbook workbook, MaterializedViewsEncryptionService.MaterializedViewEncryptionResult encryptionResult, String newExtractDescriptor){
        m_mvEncryptionService.updateRepositoryAfterEncryptionChanges(workbook, encryptionResult, newExtractDescriptor == null ? null : m_extractService.extractDescriptorToPath(newExtractDescriptor));
    }

    /**
     * Splits the connections into an embedded group (class "hyper", left) and a published group
     * (class "sqlproxy", right). Whether each group changes state comes from the encryption
     * service's rule for the target and class. Each group takes its old key id and key from the
     * first connection of that class, and file paths are gathered into a set, so a repeated dbname
     * is kept only once.
     */
    private ImmutablePair<MaterializedViewsFiles, MaterializedViewsFiles> getMaterializedViewsFilePaths(ChangeEncryptionStateTarget encryptionChangeTarget, List<IMaterializedViewConnection> materializedViewConnections) {
        MaterializedViewsFiles materializedViewsFilesForEmbeddedExtracts = new MaterializedViewsFiles(MaterializedViewsEncryptionService.shouldChangeEncryptionStatus(encryptionChangeTarget, "hyper"));
        MaterializedViewsFiles materializedViewsFilesForPublishedExtracts = new MaterializedViewsFiles(MaterializedViewsEncryptionService.shouldChangeEncryptionStatus(encryptionChangeTarget, "sqlproxy"));

       materializedViewConnections.forEach(materializedViewConnection -> {
            String materializedViewFilePath = materializedViewConnection.getMaterializedViewAttributes().get("dbname");
            String datasourceClass = materializedViewConnection.getSourceDataConnectionAttributes().get("class");

            if (StringUtils.equals(datasourceClass, "hyper")) {
                materializedViewsFilesForEmbeddedExtracts.m_materializedViewsFilePaths.add(materializedViewFilePath);
                if (materializedViewsFilesForEmbeddedExtracts.m_oldEncryptionKeyId == null) {
                    materializedViewsFilesForEmbeddedExtracts.m_oldEncryptionKeyId = materializedViewConnection.getEncryptionKeyId();
                    materializedViewsFilesForEmbeddedExtracts.m_oldEncryptionKey = materializedViewConnection.getEncryptionKey();
                }
            } else if (StringUtils.equals(datasourceClass, "sqlproxy")) {
                materializedViewsFilesForPublishedExtracts.m_materializedViewsFilePaths.add(materializedViewFilePath);
                if (materializedViewsFilesForPublishedExtracts.m_oldEncryptionKeyId == null) {
                    materializedViewsFilesForPublishedExtracts.m_oldEncryptionKeyId = materializedViewConnection.getEncryptionKeyId();
                    materializedViewsFilesForPublishedExtracts.m_oldEncryptionKey = materializedViewConnection.getEncryptionKey();
                }
            } else {
                // Any other source class stops the whole job. The exception is thrown inside
                // forEach and reaches the caller's catch.
                throw new TableauRuntimeException(
                        String.format("unexpected datasource class: %s", datasourceClass),
                        new ServerStatusInfo(new TableauErrorCode(1817838104), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
        });

        return new ImmutablePair<>(materializedViewsFilesForEmbeddedExtracts, materializedViewsFilesForPublishedExtracts);
    }

    /**
     * File set and key material for one group. The old key values come from the group's first
     * connection, and the new values are filled in by getNewEncrptionKey before the files are
     * handled.
     */
    private class MaterializedViewsFiles {
        MaterializedViewsFiles(boolean shouldChangeEncryptionStatus) {
            m_shouldChangeEncryptionStatus = shouldChangeEncryptionStatus;
            m_oldEncryptionKeyId = null;
            m_oldEncryptionKey = null;
        }

        /**
         * Fixed at construction from the target. When false, the files are copied and the new key
         * equals the old one.
         */
        protected final boolean m_shouldChangeEncryptionStatus;
        protected Set<String> m_materializedViewsFilePaths = Sets.newHashSet();
        protected String m_oldEncryptionKeyId;
        protected String m_oldEncryptionKey;
        protected String m_newEncryptionKeyId;
        protected String m_newEncryptionKey;
    }

    /**
     * Fills in the new key for one group. An unchanged group reuses its old key and id. A changing
     * group gets a freshly generated site key on ExtractEncrypted or ExtractRekeyed. On any other
     * event, such as ExtractDecrypted, the new key and id stay null, so the files are written
     * without a key.
     */
    private void getNewEncrptionKey(MaterializedViewsFiles materializedViewsFileSet, int siteId, IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent) {
        if (!materializedViewsFileSet.m_shouldChangeEncryptionStatus) {
            materializedViewsFileSet.m_newEncryptionKey = materializedViewsFileSet.m_oldEncryptionKey;
            materializedViewsFileSet.m_newEncryptionKeyId = materializedViewsFileSet.m_oldEncryptionKeyId;
            return;
        }

        if (triggerEvent == IMaterializedViewService.MaterializedViewTriggerEvent.ExtractEncrypted
                || triggerEvent == IMaterializedViewService.MaterializedViewTriggerEvent.ExtractRekeyed) {
            KeyGenerationResult result = m_mvEncryptionService.generateEncryptionKey(siteId);

            // Optional.get throws NoSuchElementException if the generated result carries no key
            // id, which fails the job through the caller's catch.
            materializedViewsFileSet.m_newEncryptionKeyId = result.getKeyID().get();
            // The key is stored in the format the encryption service uses for a connection
            // property, which is the form the session service receives.
            materializedViewsFileSet.m_newEncryptionKey = m_mvEncryptionService.formatEncryptionKeyConnectionProperty(result.getKey());
        }
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        return false;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.ChangeMaterializedViewsEncryptionState;
    }

    /**
     * Builds one audit entry per group that changed, using the key ids from the result. All gives
     * two entries, embedded first and then published, each tagged with its own target rather than
     * All. None writes nothing.
     */
    private void auditChangeMVEncryptionStateEvent(IWorkbook workbook,
                                                   IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent,
                                                   ChangeEncryptionStateTarget encryptionChangeTarget,
                                                   MaterializedViewsEncryptionService.MaterializedViewEncryptionResult encryptionResult) {
        final int workbookId = workbook.getId();
        List<MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs> auditingArgsList = new ArrayList<>();

        switch (encryptionChangeTarget) {
            case All:
                auditingArgsList.add(new MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs(workbookId, encryptionResult.m_oldEncryptionKeyIdForEmbeddedExtracts, encryptionResult.m_newEncryptionKeyIdForEmbeddedExtracts, null, workbook.getName(), ChangeEncryptionStateTarget.EmbeddedExtracts));
                auditingArgsList.add(new MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs(workbookId, encryptionResult.m_oldEncryptionKeyIdForPublishedExtracts, encryptionResult.m_newEncryptionKeyIdForPublishedExtracts, null, workbook.getName(), ChangeEncryptionStateTarget.PublishedExtracts));
                break;
            case EmbeddedExtracts:
                auditingArgsList.add(new MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs(workbookId, encryptionResult.m_oldEncryptionKeyIdForEmbeddedExtracts, encryptionResult.m_newEncryptionKeyIdForEmbeddedExtracts, null, workbook.getName(), encryptionChangeTarget));
                break;
            case PublishedExtracts:
                auditingArgsList.add(new MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs(workbookId, encryptionResult.m_oldEncryptionKeyIdForPublishedExtracts, encryptionResult.m_newEncryptionKeyIdForPublishedExtracts, null, workbook.getName(), encryptionChangeTarget));
                break;
            case None:
                return;
            default:
                // Unreachable while the enum has only these four constants.
                m_logger.error("tableau-materialized-views: invalid ChangeEncryptionStateTarget {} when auditing", encryptionChangeTarget);
                return;
        }

        auditChangeMVEncryptionStateEvent(triggerEvent, auditingArgsList);
    }

    /**
     * A null trigger event skips auditing. In this flow the event was parsed with valueOf, so it
     * is not null here.
     */
    private void auditChangeMVEncryptionStateEvent(IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent, List<MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs> auditingArgsList) {
        if (triggerEvent == null) {
            return;
        }

        m_mvEncryptionService.auditMaterializedViewsEvents(mapTriggerEventToAuditEvent(triggerEvent), getLanguageCode(), auditingArgsList);
    }

    /**
     * Maps the trigger event to its audit event type. Any other event logs an error and returns
     * null, and the null is passed on to auditMaterializedViewsEvents as it is.
     */
    private HistoricalEventType mapTriggerEventToAuditEvent(IMaterializedViewService.MaterializedViewTriggerEvent triggerEvent) {
        switch (triggerEvent) {
            case ExtractEncrypted:
                return HistoricalEventType.ENCRYPT_MATERIALIZED_VIEWS;
            case ExtractDecrypted:
                return HistoricalEventType.DECRYPT_MATERIALIZED_VIEWS;
            case ExtractRekeyed:
                return HistoricalEventType.REKEY_MATERIALIZED_VIEWS;
            default:
                m_logger.error("tableau-materialized-views: unknown triggerEvent {} for auditing", triggerEvent);
                return null;
        }
    }
}
