/*
 * Stores a published workbook's file forms through registry access handles and records workbook
 * revisions through the version DAO. saveWorkbookFile clears the workbook's stored data ids, then,
 * as the RepoStorage flags ask, builds a complete and/or a reduced twbx with
 * prepareTwbxForRepository, puts each into the "workbook" or "workbook_reduced" access, and writes
 * the returned ids, size, checksum and extract format onto the Workbook entity.
 * prepareTwbxForRepository picks or builds a source file and then passes it through
 * VqlServerService editing, adding each file it creates to a temp list that saveWorkbookFile
 * deletes in its finally block. createRevisionMetadata and createRevision persist WorkbookVersion
 * rows whose sheet metadata is ordered by view index.
 */
package com.elverel.domain.content.publishing;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.reducedresource.ExternalFileInfoList;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.content.workbooks.entity.WorkbookVersion;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.TableauNativeException;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.SosLocation;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.LocalDataInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.utils.ChecksumUtils;
import com.elverel.utils.file.FileUtil;
import com.elverel.web.utils.RedirectUrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Functions for storing Tableau workbook files (.twb/.twbx) and their revisions
 */
@Component
public class WorkbookFileStoringHandler extends PublishedResourceFileStoringHandler {
    /**
     * Name handed to the base class through getResourceName.
     */
    private final static String RESOURCE_NAME = "Workbook";

    final Logger m_logger = LoggerFactory.getLogger(WorkbookFileStoringHandler.class);
    final ISiteService m_siteService;
    final VqlServerService m_vqlServerService;
    final IWorkbookVersionDao m_workbookVersionDao;

    @Autowired
    public WorkbookFileStoringHandler(IAppConfig appConfig,
                                      IAuthorizationService authorizationService,
                                      ISiteService siteService,
                                      VqlServerService vqlServerService,
                                      IWorkbookVersionDao workbookVersionDao) {
        // The version DAO and site service also go to the base class; this class keeps its own
        // references for revision rows and site lookups.
        super(workbookVersionDao, authorizationService, siteService, appConfig);
        this.m_siteService = siteService;
        this.m_vqlServerService = vqlServerService;
        m_workbookVersionDao = workbookVersionDao;
    }

    @Override
    String getResourceName() {
        return RESOURCE_NAME;
    }

    /**
     * Creates and stores filePath into SOS. The filePath is unexpanded twb or twbx filePath. If necessary
     * a new twbx is created and the old one is deleted.
     * @param workbook workbook to save
     * @param workbookParams workbook publishing parameters
     * @param externalFileInfo external file status
     * @param user user to do the operation
     * @param uploadResult upload result, optional
     * @param localWebdataconnectors set of local web data connectors
     * @param calculateChecksum whether to compute and store the checksum of the complete twbx
     * @throws Exception
     */
    @Instrumented(value = "handler.publishing.workbookFileStoring.saveWorkbookFile")
    @Transactional(rollbackFor = Exception.class, noRollbackFor = TableauNativeException.class, propagation = Propagation.REQUIRED)
    public void saveWorkbookFile(final IWorkbook workbook,
                                 final PublishWorkbookParams workbookParams,
                                 final WorkbookExternalFileInfo externalFileInfo,
                                 final IUser user,
                                 final Optional<IReducedResourcePublishingService.IUploadResult> uploadResult,
                                 final Set<String> localWebdataconnectors,
                                 boolean calculateChecksum) throws Exception {
        // The cast requires the structural object to be a Workbook entity; any other type fails
        // here with ClassCastException before anything is stored.
        final Workbook w = (Workbook) workbook.getStructuralObject();
        // Checked only when JVM assertions are enabled, so an empty view list is not rejected in
        // normal runs.
        assert (w.getViews() != null && w.getViews().size() > 0);
        final File twbPath = new File(workbookParams.getTwbPath());

        final ExternalFileStatus externalFileStatus = externalFileInfo.getExternalFileStatus();
        w.setRefreshableExtracts(externalFileStatus.hasActiveExtracts);
        w.setIncrementableExtracts(externalFileStatus.hasIncrementableExtracts);
        final RepoStorage repoStorage = externalFileInfo.getRepoStorage();
        // The three flags decide the whole flow: storeComplete drives the complete branch,
        // storeReduced the reduced branch, and uploadExtracts only feeds the data engine flag at
        // the end.
        final boolean storeComplete = repoStorage.storeComplete;
        final boolean uploadExtracts = repoStorage.uploadExtracts;
        final boolean storeReduced = repoStorage.storeReduced();

        // Collects every file created by prepareTwbxForRepository, so the finally block can delete
        // them; the caller's input file and an upload result's reduced file are never added.
        final List<File> tempFiles = new ArrayList<>();
        // Set only after external files have been associated; after a normal run it is false
        // exactly when storeReduced is false.
        boolean associatedExternalFiles = false;
        try {
            // reset historical repository data
            w.setRepositoryDataId(null);
            w.setDataId(null);
            w.setRepositoryExtractDataId(null);
            w.setReducedDataId(null);
            w.setExtractStorageFormat(ExtractStorageFormat.NO_EXTRACTS);

            // The service process user of the workbook's site supplies the session id used to
            // rebuild a complete file and is the user for associating external files.
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId());

            if (storeComplete) {
                // need a complete twbx
                final PrepareTwbxResult prepareTwbxResult = prepareTwbxForRepository(twbPath, RepositoryTwbxType.COMPLETE_TWBX,
                        user, workbook, workbookParams, uploadResult, localWebdataconnectors, tempFiles, serviceProcessUser.getSessionId());

                final File preparedTwbxFile = prepareTwbxResult.preparedTwbxFile;
                // Both complete paths of prepareTwbxForRepository leave externalFiles null, so a
                // complete twbx never carries separate external files.
                assert (prepareTwbxResult.externalFiles == null);

                final IAccess access = m_registry.getAccess("workbook");
                // A missing access handle throws IllegalStateException, which is not converted by
                // the catch below but still lets the finally block delete temp files.
                Preconditions.checkState(access != null);
                final String dataId = access.putFile(preparedTwbxFile);
                w.setDataId(dataId);
                m_logger.info("Storing to SOS:" + w.getRepositoryUrl() + " dataId:" + dataId + " size:" + w.getSize());
                // Size is the edited complete file's length; when a reduced file is also stored
                // and public.enabled is false, it is overwritten below.
                w.setSize(preparedTwbxFile.length());
                // Only the complete twbx gets a checksum; a reduced-only store leaves the checksum
                // untouched.
                if (calculateChecksum){
                    String checksum = ChecksumUtils.computeChecksumForFile(preparedTwbxFile);
                    w.setChecksum(checksum);
                }
            }

            if (storeReduced) {
                // need a reduced twbx
                final PrepareTwbxResult prepareTwbxResult = prepareTwbxForRepository(twbPath, RepositoryTwbxType.REDUCED_TWBX,
                        user, workbook, workbookParams, uploadResult, localWebdataconnectors, tempFiles, serviceProcessUser.getSessionId());

                final File preparedTwbxFile = prepareTwbxResult.preparedTwbxFile;
                final ExternalFileInfoList uploadedFiles = prepareTwbxResult.externalFiles;
                // Only this branch sets a real extract format; without a reduced store the
                // workbook keeps the NO_EXTRACTS set above.
                w.setExtractStorageFormat(prepareTwbxResult.extractStorageFormat);

                // associate all the uploaded files with the workbook to be persisted
                m_reducedResourcePublishingService.associateExternalFilesWithContent(serviceProcessUser, ContentType.WORKBOOK, workbook.getId(), uploadedFiles);
                // Set after association returns; if association throws, the exception leaves the
                // method and the dissociation below is not reached.
                associatedExternalFiles = true;

                final IAccess access = m_registry.getAccess("workbook_reduced");
                Preconditions.checkState(access != null);
                final String reducedDataId = access.putFile(preparedTwbxFile);
                w.setReducedDataId(reducedDataId);
                // Size arithmetic example: a 1 MB reduced twbx with 4 MB of external files gives a
                // size of 5 MB below, replacing a complete file's 10 MB set earlier.
                final long externalFileSize = uploadedFiles.getTotalSize();
                m_logger.info("Storing to SOS: reducedDataId:{} size:{} (twb) + {} (external) = {}", reducedDataId, preparedTwbxFile.length(), externalFileSize, w.getSize());
                // update disk usage information on workbook when public is disabled
                if (!m_appConfig.getBool("public.enabled")) {
                    w.setSize(preparedTwbxFile.length() + externalFileSize);
                }
            }
        } catch (TableauException exc) {
            // Native exceptions from preparation or storage are rethrown with
            // WORKBOOK_REPOSITORY_FILE_NOT_SAVED; other exceptions pass through unchanged, and the
            // rollback rules in the annotation decide whether the transaction is undone.
            throw convertTableauException(WorkbookErrorCode.WORKBOOK_REPOSITORY_FILE_NOT_SAVED, exc);
        } finally {
            // delete the temporarily created twbx file.
            for (final File file : tempFiles) {
                // Runs on success and on failure, so edited and reconstructed copies do not
                // outlive the call.
                FileUtil.deleteAndLogFailure(file);
            }
        }
        // Reached only after the try completes normally, so this clears external file links
        // exactly when the workbook is stored without a reduced twbx.
        if (!associatedExternalFiles) {
            // dissociate any external files from the workbook when none were associated
            m_reducedResourcePublishingService.dissociateExternalFilesWithContent(ContentType.WORKBOOK, workbook.getId());
        }
        // True only for a reduced-only store with uploaded extracts: storeComplete=false,
        // storeReduced=true, uploadExtracts=true gives true, and storing a complete file always
        // gives false.
        w.setDataEngineExtracts(uploadExtracts && storeReduced && !storeComplete);
    }

    private enum RepositoryTwbxType {
        COMPLETE_TWBX,
        REDUCED_TWBX
    }

    /**
     * holds the result of prepareTwbxForRepository
     */
    private static class PrepareTwbxResult {
        /**
         * Ends as the edited copy produced by editWorkbookOnPublish, not the file chosen in the
         * four cases.
         */
        public File preparedTwbxFile;
        /**
         * Null for both complete cases; filled from the upload result or the external files
         * locator for reduced cases.
         */
        public ExternalFileInfoList externalFiles;
        public ExtractStorageFormat extractStorageFormat;
    }

    /**
     * creates a twbx ready for storing based on the provided params.
     */
    PrepareTwbxResult prepareTwbxForRepository(final File twbPath,
                                               final RepositoryTwbxType requestedTwbxType,
                                               final IUser user,
                                               final IWorkbook workbook,
                                               final PublishWorkbookParams workbookParams,
                                               final Optional<IReducedResourcePublishingService.IUploadResult> uploadResult,
                                               final Set<String> localWebdataconnectors,
                                               final List<File> tempFiles,
                                               final String userSessionId) throws Exception {

        // Whether the file at twbPath is already reduced decides the four cases: plain file and
        // complete requested uses twbPath as-is, plain and reduced uses the upload result, reduced
        // and complete rebuilds a complete file, reduced and reduced uses twbPath with locator
        // info.
        final boolean isReducedTwbx = workbookParams.isReducedTwbx();
        final ExternalFilesLocator externalFilesLocator = workbookParams.getExternalFilesLocator();
        final String host = workbookParams.getHost();
        final String xmlbase = workbookParams.getXmlbase();

        final PrepareTwbxResult result = new PrepareTwbxResult();
        result.extractStorageFormat = ExtractStorageFormat.NO_EXTRACTS;
        if (!isReducedTwbx) {
            if (requestedTwbxType == RepositoryTwbxType.COMPLETE_TWBX) {
                // publish as-is.
                result.preparedTwbxFile = twbPath;
            } else {
                // requested reduced twbx.
                Preconditions.checkState(uploadResult.isPresent(), "Extract must have been uploaded for storing reduced twbx.");
                // This file belongs to the upload result and is not added to tempFiles, so it is
                // not deleted by saveWorkbookFile.
                result.preparedTwbxFile = uploadResult.get().getReducedFile();
                result.externalFiles = uploadResult.get().getExternalFiles();
                result.extractStorageFormat = uploadResult.get().getExtractStorageFormat();
            }
        } else {
            if (requestedTwbxType == RepositoryTwbxType.COMPLETE_TWBX) {
                // we also need complete twbx.
                final Workbook w = (Workbook) workbook.getStructuralObject();
                File completeWorkbook = m_reducedResourcePublishingService.constructCompleteResourceFile(user, w, twbPath, userSessionId, externalFilesLocator);
                // Added before editing, so the caller's finally block deletes the rebuilt file
                // even if editing throws.
                tempFiles.add(completeWorkbook);
                result.preparedTwbxFile = completeWorkbook;
            } else {
                // reduced filePath. just return the passed file.
                result.preparedTwbxFile = twbPath;
                result.externalFiles = m_reducedResourcePublishingService.getExternalFileInfo(externalFilesLocator);
                result.extractStorageFormat = m_reducedResourcePublishingService.getExtractStorageFormat(externalFilesLocator);
            }
        }

        // The site is read only for its URL namespace, which scopes the workbooks path given to
        // the editor.
        final ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), workbook.getSiteId());

        final String path = RedirectUrlUtils.prefix(site.getUrlNamespace(), "/workbooks");
        File editedFile = m_vqlServerService.editWorkbookOnPublish(result.preparedTwbxFile.getAbsolutePath(),
                workbook, xmlbase, path, host, localWebdataconnectors);
        // Every output, complete or reduced, is an edited copy tracked for deletion; the pre-edit
        // file is deleted only if it was itself added to tempFiles.
        tempFiles.add(editedFile);
        result.preparedTwbxFile = editedFile;
        return result;
    }


    /**
     * Records a new version of the given workbook in the database when version history is enabled
     * on its site, then enforces the version limit.
     * @param workbook workbook to create a new version for
     */
    @Instrumented("handler.publishing.workbookFileStoring.createRevisionMetadata")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void createRevisionMetadata(final Workbook workbook) {
        // With version history off the method returns before any location, size lookup, persist or
        // limit enforcement.
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), workbook.getSiteId());
        if (!site.isVersionHistoryEnabled()) {
            return;
        }

        // The version row stores this location's id and type, and its file size comes from the
        // base class getSosFileSize.
        SosLocation sosLocation = SosLocation.forResourceOrElseThrow(workbook);
        Integer versionNumber = workbook.getContentVersion();
        // A workbook without a content version is recorded as version 1.
        if (versionNumber == null) {
            versionNumber = 1;
        }
        // ObjectUtils.compare orders a null index before any number, so views with indexes 2,
        // null, 0 are listed null, 0, 2.
        List<SheetMetadata> viewNameAndSheetIdList =
                workbook.getViews().stream().sorted((v1, v2) -> ObjectUtils.compare(v1.getIndex(), v2.getIndex()))
                .map(view -> new SheetMetadata(view.getName(), view.getSheetId())).collect(Collectors.toList());
        WorkbookVersionPublishMetadata publishMetadata = new WorkbookVersionPublishMetadata(viewNameAndSheetIdList);
        long fileSize = getSosFileSize(sosLocation);
        WorkbookVersion workbookVersion = new WorkbookVersion(workbook, versionNumber, sosLocation.getId(), fileSize, publishMetadata);
        workbookVersion.setSosType(sosLocation.getType());
        m_workbookVersionDao.persist(workbookVersion);
        // Runs after persist, so the new version is already saved when the limit is applied.
        enforceVersionLimit(workbook);
    }

    /**
     * Unlike createRevisionMetadata, stores the given file itself in the "revision" access, skips
     * the site history check and limit enforcement, and sets no SOS type on the row.
     */
    void createRevision(Workbook workbook, File fileToSave) {
        Integer versionNumber = workbook.getContentVersion();
        if (versionNumber == null) {
            versionNumber = 1;
        }

        List<SheetMetadata> viewNameAndSheetIdList =
                workbook.getViews().stream()
                        .sorted((v1, v2) -> ObjectUtils.compare(v1.getIndex(), v2.getIndex()))
                        .map(view -> new SheetMetadata(view.getName(), view.getSheetId()))
                        .collect(Collectors.toList());
        WorkbookVersionPublishMetadata publishMetadata = new WorkbookVersionPublishMetadata(viewNameAndSheetIdList);
        IAccess access = m_registry.getAccess("revision");
        // Without a revision access nothing is stored or persisted; the call fails with a
        // TableauRuntimeException carrying a fixed error code.
        if (access == null) {
            throw new TableauRuntimeException("Registry does not support revision",
                    new ServerStatusInfo(new TableauErrorCode(1103674640),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        String key = access.putFile(fileToSave);
        // The recorded size is the length of the file just stored, read after putFile.
        WorkbookVersion workbookVersion = new WorkbookVersion(workbook, versionNumber, key, fileToSave.length(), publishMetadata);
        m_workbookVersionDao.persist(workbookVersion);
        m_logger.info("Revision [" + versionNumber + "] created for workbook [" + workbook.getId()
                + "], saved under key [" + key + "]");
    }

    /*
     * Use this method to compute external file status for workbook.datasources, workbook.localData list should be passed as params.
     */
    public ExternalFileStatus computeWorkbookExternalFileStatus(final List<DatasourceInfo> datasourceInfoList, final LocalDataInfo localDataInfo) {
        // Delegates unchanged to the base class computation over the workbook's data sources and
        // local data.
        return computeExternalFileStatus(datasourceInfoList, localDataInfo);
    }
}
