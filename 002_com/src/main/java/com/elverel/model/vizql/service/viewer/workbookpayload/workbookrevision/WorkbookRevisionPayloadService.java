/*
 * Builds the data needed to view an older revision of a published workbook. It looks up the
 * current workbook by repository URL in the session's site and checks view capabilities against
 * that workbook's first view. It then loads the revision's stored file and turns the revision's
 * sheet list into unsaved View objects. fetchPayloadImpl is the entry point, and getKeychain and
 * getStickyVqlSessionKey read the FetchViewResponse it fills in. The params object is shared
 * state: fetching sets isWorkbookOwner, which getKeychain later reads to decide whether the
 * embedded keychain is decrypted.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload.workbookrevision;

import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.content.editor.IFileEdit;
import com.elverel.domain.content.editor.ResourceFileProperties;
import com.elverel.domain.content.editor.ResourceFilePropertiesFactory;
import com.elverel.domain.content.editor.WorkbookFileEditor;
import com.elverel.domain.content.publishing.SheetMetadata;
import com.elverel.domain.content.publishing.WorkbookVersionPublishMetadata;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.content.workbooks.entity.WorkbookVersion;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.repository.service.IRevisionFileStoreService;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.service.viewer.workbookpayload.AbstractWorkbookPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.CacheKeyGenerator;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.util.IVizqlAuthorizationService;
import com.elverel.model.workgroup.SosLocation;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.dll.ViewMetaInfo;
import com.elverel.nativeapi.dll.ViewMetaInfoList;
import com.elverel.nativeapi.dll.WorkbookMetaInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Works on WorkbookRevisionPayloadParams, whose revision must parse as an int and whose optional
 * viewName, when set, must equal a sheet id of that revision.
 */
@Service
public class WorkbookRevisionPayloadService extends AbstractWorkbookPayloadService<WorkbookRevisionPayloadParams> {
    protected Logger m_logger = LoggerFactory.getLogger(WorkbookRevisionPayloadService.class);

    private final IKeychainService m_keychainService;
    private final IWorkbookDao m_workbookDao;
    private final IWorkbookVersionDao m_workbookVersionDao;
    /**
     * Fallback source for revision files when the registry has no access object for the version's
     * storage type.
     */
    private final IRevisionFileStoreService m_revisionFileStoreService;
    private final IVizqlAuthorizationService m_vizqlAuthorizationService;
    private final IViewOptionService m_viewOptionService;
    private final VqlServerService m_vqlServerService;
    private final WorkbookFileEditor m_workbookFileEditor;
    private final ResourceFilePropertiesFactory m_resourceFilePropertiesFactory;
    private final IEncryptedAttributesService m_encryptedAttributesService;

    @Autowired
    public WorkbookRevisionPayloadService(IKeychainService keychainService,
                                          IWorkbookDao workbookDao,
                                          IVizqlAuthorizationService vizqlAuthorizationService,
                                          IViewOptionService viewOptionService,
                                          IWorkbookVersionDao workbookVersionDao,
                                          IRevisionFileStoreService revisionFileStoreService,
                                          VqlServerService vqlServerService, WorkbookFileEditor workbookFileEditor,
                                          ResourceFilePropertiesFactory resourceFilePropertiesFactory, IEncryptedAttributesService encryptedAttributesService) {
        this.m_keychainService = keychainService;
        this.m_workbookDao = workbookDao;
        this.m_vizqlAuthorizationService = vizqlAuthorizationService;
        this.m_viewOptionService = viewOptionService;
        this.m_workbookVersionDao = workbookVersionDao;
        this.m_revisionFileStoreService = revisionFileStoreService;
        this.m_vqlServerService = vqlServerService;
        this.m_workbookFileEditor = workbookFileEditor;
        this.m_resourceFilePropertiesFactory = resourceFilePropertiesFactory;
        this.m_encryptedAttributesService = encryptedAttributesService;
    }

    @Override
    protected FetchViewResponse fetchPayloadImpl(IAuthenticatedUser authUser, WorkbookRevisionPayloadParams params)
            throws Exception {
        return fetchView(authUser, params);
    }

    @Override
    protected String getKeychain(IAuthenticatedUser user, WorkbookRevisionPayloadParams params, FetchViewResponse response) {
        // Stays null for non-owners, so the keychain service gets no embedded keychain for them.
        String embeddedKeychain = null;
        // isWorkbookOwner is assigned in fetchViewFromRevisionService, so this only reflects the
        // current user after that fetch has run on the same params.
        if (params.isWorkbookOwner) {
            // only use the embedded keychain if the user is the workbook owner
            embeddedKeychain = m_encryptedAttributesService.decryptAttribute(response.workbook.getEmbeddedAndAssetKey()).getPlainText();
        }
        // response.workbook is the rendered copy, which carries the real workbook id, session site
        // id and the embedded key copied from the stored workbook.
        return m_keychainService.decryptKeychainForWorkbookService(response.workbook.getId(), embeddedKeychain, user.getUserId(),
                Optional.of(response.workbook.getSiteId()).orElse(null),
                user.getSessionId());
    }

    @Override
    protected CacheKeyGenerator<Object> getStickyVqlSessionKey(IAuthenticatedUser user, WorkbookRevisionPayloadParams params, FetchViewResponse response) {
        // The key combines the session part added by the inherited helper with workbook id and
        // revision, so two revisions of one workbook never share a sticky session key.
        CacheKeyGenerator cacheKeyGenerator = CacheKeyGenerator.newGenerator();
        addSessionToCacheKey(cacheKeyGenerator, params);
        cacheKeyGenerator.add("workbookId", response.workbook.getId())
                .add("revision", params.revision);
        return cacheKeyGenerator;
    }

    /**
     * fetches view from revision service
     */
    private FetchViewResponse fetchView(IAuthenticatedUser authUser, WorkbookRevisionPayloadParams params) throws Exception {
        // The inner fetch returns early with empty capabilities instead of throwing, so the
        // permission failure is raised here.
        FetchViewResponse res = fetchViewFromRevisionService(authUser, params);

        // if capabilities is null or empty, the user does not have View access permission
        if (res.allowedCapabilities == null || res.allowedCapabilities.size() == 0) {
            throw new FailedAuthorizationException("Permission check failed");
        }
        return res;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private Workbook loadWorkbook(String workbookRepositoryUrl, Integer siteId) {
        // A missing workbook yields null rather than an exception; the caller turns that into
        // MissingDataException.
        Workbook workbook = m_workbookDao.findByRepositoryUrl(workbookRepositoryUrl, siteId);
        if (workbook == null) {
            return null;
        }
        // Forces the lazy views collection and the listed properties to load so they can still be
        // read once this method has returned.
        Hibernate.initialize(workbook.getViews());
        Hibernate.initialize(workbook.getId());
        Hibernate.initialize(workbook.getRepositoryUrl());
        Hibernate.initialize(workbook.getName());
        Hibernate.initialize(workbook.getSiteId());
        Hibernate.initialize(workbook.getOwnerId());
        return workbook;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private WorkbookVersion getWorkbookVersionByIdAndRevision(Integer siteId, Integer workbookId, int revision) {
        WorkbookVersion workbookVersion = m_workbookVersionDao.findVersionByResourceIdAndVersionNumber(siteId, workbookId, revision);
        if (workbookVersion == null) {
            return null;
        }
        // Loads the fields read later: content key and storage type for locating the file, parsed
        // metadata for the sheet list, and publish time for each view.
        Hibernate.initialize(workbookVersion.getContentKey());
        Hibernate.initialize(workbookVersion.getSosType());
        Hibernate.initialize(workbookVersion.getPublishMetadataParsed());
        Hibernate.initialize(workbookVersion.getPublishedAt());
        return workbookVersion;
    }

    private FetchViewResponse fetchViewFromRevisionService(IAuthenticatedUser authUser, WorkbookRevisionPayloadParams params)
            throws Exception {
        m_logger.debug("Fetching views from: " + params.workbookRepoUrl + "@" + params.revision);

        FetchViewResponse response = new FetchViewResponse();

        // The site comes from the session, not from params, so the same repository URL resolves
        // only within the caller's current site.
        Integer siteId = SessionSite.getSiteId();
        Workbook workbook = loadWorkbook(params.workbookRepoUrl, siteId);

        if (workbook == null) {
            throw new MissingDataException(
                    "workbook not found",
                    new ServerStatusInfo(
                            new TableauErrorCode(-1819927060),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
        // Permission is checked on the first view of the current workbook, not on the revision's
        // sheets, so one check covers every sheet of the revision.
        View view = workbook.getViews().get(0);

        /* ************ Check viewing capabilities for user ************ */
        final boolean useUsageType = false;
        response.allowedCapabilities = m_vizqlAuthorizationService.getCapabilitiesForVizViewing(
                authUser,
                view.getId(),
                useUsageType);

        // Empty or null capabilities stop here before any revision file is read, and fetchView
        // then rejects the request.
        if ((response.allowedCapabilities == null) || response.allowedCapabilities.isEmpty()) {
            return response;
        }

        // A revision string that is not an int makes parseInt throw NumberFormatException before
        // any lookup.
        int revision = Integer.parseInt(params.revision);
        WorkbookVersion workbookVersion = getWorkbookVersionByIdAndRevision(siteId, workbook.getId(), revision);
        if (workbookVersion == null) {
            throw new MissingDataException(
                    "workbook revision not found",
                    new ServerStatusInfo(
                            new TableauErrorCode(-789085137),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
        File revisionFile = getRevisionFile(workbookVersion);

        // Only versions with a storage type get their extract references rewritten; versions
        // without one use the stored file unchanged.
        boolean usesSosStorageFormat = workbookVersion.getSosType() != null;
        if (usesSosStorageFormat) {
            revisionFile = updateRevisionFileExtractsIfNeeded(workbook, revisionFile);
        }
        response.workbookFileName = (revisionFile.getAbsolutePath());

        // The response gets a new detached Workbook carrying the requested revision, not the
        // current persisted one.
        Workbook workbookToRender = createWorkbookRevisionToRender(workbook, params);
        response.workbook = workbookToRender;
        response.workbookOwnerId = workbookToRender.getOwnerId();

        // get the view options for this workbook
        response.viewOptions =
                com.elverel.model.vizql.RequestMetricsWrappers
                        .getViewOptionsForWorkbook(m_viewOptionService,
                                workbook);

        // Set here so getKeychain can read it later from the same params object.
        params.isWorkbookOwner = isUserWorkbookOwner(params, response);

        try {
            List<SheetMetadata> sheetMetadatas = getSheetMetadatasForWorkbookVersion(response.workbookFileName, workbookVersion);
            response.views = new ArrayList<View>();
            // An empty viewName becomes null so no sheet id can match it, which leads to the
            // default of the first sheet.
            String preferredSheetId = StringUtils.isEmpty(params.viewName) ? null : params.viewName;
            // For example, with sheet ids [a, b, b] and viewName b, the loop keeps overwriting the
            // match, so the view at index 2 wins; with viewName c, nothing matches and the check
            // below throws.
            for (int i = 0; i < sheetMetadatas.size(); i++) {
                String sheetId = sheetMetadatas.get(i).getSheetId();
                View viewToRender = createView(workbookVersion, workbookToRender, sheetMetadatas.get(i).getSheetName(), i, sheetId);
                m_logger.debug("View from workbook revision: " + sheetId);
                response.views.add(viewToRender);
                if (sheetId.equals(preferredSheetId)) {
                    response.view = viewToRender;
                }
            }

            if (response.view == null) {
                // A named view that is not in this revision is an error rather than falling back
                // to the first sheet.
                if (!StringUtils.isEmpty(params.viewName)) {
                    throw new MissingDataException(
                            "Specified view does not exist",
                            new ServerStatusInfo(
                                    new TableauErrorCode(-234592151),
                                    TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN));
                } else {
                    // The list is non-empty here because getSheetMetadatasForWorkbookVersion
                    // throws on an empty list.
                    response.view = response.views.get(0);
                }
            }
        } catch (TableauException exc) {
            // Only native exceptions from reading sheet metadata or building views are converted
            // here; earlier steps let their exceptions propagate unchanged.
            throw TableauExceptionUtils.toNativeException(exc, new TableauErrorCode(-1250792974));
        }

        // Guards the string concatenation so it runs only when debug logging is on.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("Fetched views " + params.workbookRepoUrl + "@" + params.revision + " from the revision storage. Workbook temp file is " + response.workbookFileName);
        }
        return response;
    }

    /**
     * Builds an unsaved view with id 0 from one sheet; its index follows the sheet order in the
     * revision, and its cache timestamp is the current time.
     */
    private View createView(WorkbookVersion workbookVersion, Workbook workbookToRender, String sheetName, int i, String sheetId) {
        View viewToRender = new View();
        viewToRender.setId(0);
        viewToRender.setName(sheetName);
        viewToRender.setIndex(i);
        viewToRender.setWorkbook(workbookToRender);
        viewToRender.setForCacheUpdatedAt(new Date());
        viewToRender.setFirstPublishedAt(workbookVersion.getPublishedAt());
        viewToRender.setSheetId(sheetId);
        return viewToRender;
    }

    private List<SheetMetadata> getSheetMetadatasForWorkbookVersion(String workbookFileName, WorkbookVersion workbookVersion) throws MissingDataException {
        final Optional<WorkbookVersionPublishMetadata> metadata = workbookVersion.getPublishMetadataParsed();

        // Publish metadata wins when present, and if it yields a null list, Optional.map treats it
        // as absent and the file is read instead. A present but empty list is not a fallback case
        // and leads to the exception below.
        List<SheetMetadata> metadataList = metadata.map(WorkbookVersionPublishMetadata::getPublishedSheetMetadatas)
                .orElseGet(() -> {
                    // Without publish metadata, read the sheet list from the workbook file itself.
                    WorkbookMetaInfo workbookMetaInfoFromTwb = m_vqlServerService.getWorkbookMetaInfo(workbookFileName);
                    List<SheetMetadata> metadatas = new ArrayList<>();
                    ViewMetaInfoList viewMetaInfoList = workbookMetaInfoFromTwb.getViewMetaInfoList();
                    // Each native view entry becomes a SheetMetadata from its view name and view
                    // id, in the file's order.
                    for (int i = 0; i < viewMetaInfoList.size(); i++) {
                        ViewMetaInfo viewMetaInfo = viewMetaInfoList.get(i);
                        metadatas.add(new SheetMetadata(viewMetaInfo.getViewName(), viewMetaInfo.getViewId()));
                    }
                    return metadatas;
                });

        // An empty sheet list is rejected, which lets the caller take element 0 without a bounds
        // check.
        if (metadataList.isEmpty()) {
            throw new MissingDataException(
                    "workbook revision does not contain any views",
                    new ServerStatusInfo(
                            new TableauErrorCode(-1912526776),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
        return metadataList;
    }

    private File updateRevisionFileExtractsIfNeeded(Workbook workbook, File revisionFile) throws MissingDataException {
        // If the current workbook's file cannot be fetched, the revision file is used as is.
        Optional<File> currentWorkbook = downloadTwbFromSos(workbook);
        if (currentWorkbook.isPresent()) {
            return updateExtractConnectionReferences(revisionFile, currentWorkbook.get());
        }
        return revisionFile;
    }

    private File getRevisionFile(WorkbookVersion workbookVersion) throws Exception {
        String contentKey = workbookVersion.getContentKey();
        // A null or empty content key means no stored file exists to open, so the revision cannot
        // be rendered.
        if ((contentKey == null) || contentKey.isEmpty()) {
            throw new MissingDataException(
                    "workbook revision cannot be viewed",
                    new ServerStatusInfo(
                            new TableauErrorCode(-877050481),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
        // Versions without a storage type are looked up under the type name revision.
        String type = workbookVersion.getSosType() == null ? "revision" : workbookVersion.getSosType();
        IAccess access = m_registry.getAccess(type);

        File file;
        // Registry access is preferred; the file store service is used only when no access object
        // is registered for the type.
        if (access != null) {
            file = access.getFile(contentKey);
        } else {
            file = m_revisionFileStoreService.getRevisionFile(contentKey);
        }
        if (file == null) {
            throw new MissingDataException(
                    "workbook revision cannot be found",
                    new ServerStatusInfo(
                            new TableauErrorCode(779841120),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        return file;
    }

    private Workbook createWorkbookRevisionToRender(Workbook workbook, WorkbookRevisionPayloadParams params) {
        // Only identity, ownership, key and display fields are copied; views are not set on this
        // copy, and tabs are shown while the toolbar is hidden.
        Workbook workbookToRender = new Workbook();
        workbookToRender.setId(workbook.getId());
        // Takes the session site, which equals the site used to find the workbook in
        // fetchViewFromRevisionService.
        workbookToRender.setSiteId(SessionSite.getSiteId());
        workbookToRender.setName(workbook.getName());
        workbookToRender.setRevision(params.revision);
        workbookToRender.setRepositoryUrl(params.workbookRepoUrl);
        workbookToRender.setOwnerId(workbook.getOwnerId());
        workbookToRender.setEmbeddedAndAssetKey(workbook.getEmbeddedAndAssetKey());
        workbookToRender.setDisplayTabs(true);
        workbookToRender.setShowToolbar(false);
        return workbookToRender;
    }

    private boolean isUserWorkbookOwner(WorkbookRevisionPayloadParams params, FetchViewResponse response) {
        // With no session or no user, the result is false, so the embedded keychain is not used.
        IUser u = params.wgsession != null ? params.wgsession.getUser() : null;

        // A null owner id is treated as not owned, which avoids calling equals on null.
        return u != null && (response.workbookOwnerId != null
                && response.workbookOwnerId.equals(u.getId()));
    }

    private Optional<File> downloadTwbFromSos(Workbook wb) throws MissingDataException {
        // Yields empty when the workbook has no storage location or no access object is registered
        // for its type; a null file from getFile also gives empty through Optional.map.
        Optional<SosLocation> sosLocation = SosLocation.forResource(wb);
        return sosLocation
                .flatMap(location -> Optional.ofNullable(m_registry.getAccess(location.getType())))
                .map(access -> access.getFile(sosLocation.get().getId()));

    }

    private File updateExtractConnectionReferences(File revision, File current) {
        // Both files are parsed so the revision's data sources can be matched against the current
        // workbook's data sources.
        ResourceFileProperties revisionProperties = m_resourceFilePropertiesFactory.workbookProperties(revision);
        ResourceFileProperties currentProperties = m_resourceFilePropertiesFactory.workbookProperties(current);
        // The root extract connection references and the extract references are built as two edits
        // and merged so they are applied to the revision file in one step.
        IFileEdit edit = m_workbookFileEditor.updateRootExtractConnectionReferences(revisionProperties.getAllDatasources(), currentProperties.getAllDatasources());
        edit = edit.merge(m_workbookFileEditor.updateExtractReferences(revisionProperties.getAllDatasources(), currentProperties.getAllDatasources()));
        // Returns the file produced by applying the edit, which becomes the workbookFileName in
        // the response.
        return edit.apply(revision);
    }

    /**
     * Field-injected rather than set in the constructor, so it is only available after
     * construction; getRevisionFile and downloadTwbFromSos both use it to find storage access by
     * type.
     */
    @Autowired
    private IRegistry m_registry;
}
