/*
 * Stores and reads the files behind published datasources, adding a separated store next to the
 * generic store handled by the base class. On publish, saveDatasourceFile clears every stored-file
 * id, edits the tds file once, and writes it to SOS and/or the separated store depending on two
 * per-site feature flags, then applies the extract upload result. The read hooks
 * (getRepositoryFile, hasCompleteResourceFile, hasReducedResourceFile) check the separated store
 * first and fall back to the base class. createRevisionMetadata and saveDatasourceFileRevision add
 * DatasourceVersion rows and then enforce the version limit, which is why they run after the file
 * is stored.
 */
package com.elverel.domain.content.publishing;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.dao.IDatasourceVersionDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.datasources.entity.DatasourceVersion;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.extracts.IDatasourceExtractPublishingService;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.publishing.separateddatasource.SeparatedDatasourcePublishingParams;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.SosLocation;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.utils.file.FileUtil;
import com.elverel.web.utils.RedirectUrlUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component that specialises the generic published-resource file handler for datasources;
 * m_registry, m_authorizationService and m_reducedResourcePublishingService used below are
 * inherited from the base class.
 */
@Component
public class DatasourceFileStoringHandler extends PublishedResourceFileStoringHandler {
    private static final String RESOURCE_NAME = "Datasource";

    final Logger m_logger = LoggerFactory.getLogger(DatasourceFileStoringHandler.class);
    final ISiteService m_siteService;
    final VqlServerService m_vqlServerService;
    final IDatasourceExtractPublishingService m_datasourceExtractPublishingService;
    final IDatasourceVersionDao m_datasourceVersionDao;
    /**
     * Consulted on every read hook to decide whether the separated store answers first, and used
     * on publish to write the separated tdsx and tds.xml.
     */
    final ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;
    /**
     * Answers the per-site flags that decide where the edited tds file is written on publish.
     */
    final IFeatureActivationService m_featureActivationService;

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceFileStoringHandler.class);

    @Autowired
    public DatasourceFileStoringHandler(
            final ISiteService siteService,
            final VqlServerService vqlServerService,
            final IDatasourceExtractPublishingService datasourceExtractPublishingService,
            final IAuthorizationService authorizationService,
            final IDatasourceVersionDao datasourceVersionDao,
            final IAppConfig appConfig,
            final ISeparatedDatasourcePublishingService separatedDatasourcePublishingService,
            final IFeatureActivationService featureActivationService) {

        // The dao and site service go both to the base class and into local fields, so both layers
        // use the same instances.
        super(datasourceVersionDao, authorizationService, siteService, appConfig);
        m_siteService = siteService;
        m_vqlServerService = vqlServerService;
        m_datasourceExtractPublishingService = datasourceExtractPublishingService;
        m_datasourceVersionDao = datasourceVersionDao;
        m_separatedDatasourcePublishingService = separatedDatasourcePublishingService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * @inheritDoc
     */
    @Override
    File getRepositoryFile(final IPublishedResource resource, boolean useReduced) throws Exception {

        // Check for separated data source first.
        if (resource instanceof Datasource) {
            final Datasource datasource = (Datasource) resource;
            // The domain wrapper is built with a null second argument only so it can be passed to
            // the separated service.
            final IDatasource iDatasource = new com.elverel.domain.content.datasources.Datasource(datasource, null);

            // When a separated file is readable, the file is rebuilt from the separated store and
            // useReduced plays no part; the base class is not consulted.
            if (m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(iDatasource)) {
                return m_separatedDatasourcePublishingService.constructRepositoryFileFromSeparated(iDatasource);
            }
        }

        // Non-datasource resources, and datasources with no separated file, use the generic
        // repository lookup.
        return super.getRepositoryFile(resource, useReduced);
    }
    
    /**
     * Returns a flag indicating whether the separated datasource file is to be saved.
     * The flag is true if the TDSSaveToTDSService Feature Activation is active for the site.
     */
    private boolean shouldSaveSeparatedRepositoryFile(final Datasource datasource) {
        // The flag is keyed by the site id; intValue unboxes it, so a datasource with a null site
        // id throws NullPointerException here.
        return m_featureActivationService.isFeatureActive("TDSSaveToTDSService", datasource.getSiteId().intValue());
    }


    @Override
    protected boolean shouldAddExtractsToReducedRevisionFiles() {
        // Hook read by the base class; datasources always answer false.
        return false;
    }

    /**
     * Returns a flag indicating whether the tds file is to be saved in SOS by Monolith.
     * 
     * The flag is true if TDSDisableSaveInMonolith is NOT active for the site. 
     */
    private boolean shouldKeepTdsFileSaveByMonolith(final Datasource datasource) {
        // Negated flag: with TDSDisableSaveInMonolith inactive the result is true, so SOS storage
        // is the default.
        return !m_featureActivationService.isFeatureActive("TDSDisableSaveInMonolith",
                datasource.getSiteId().intValue());
    }

    /**
     * @inheritDoc
     */
    @Override
    protected boolean hasCompleteResourceFile(IPublishedResource resource) {
        if (resource instanceof Datasource) {
            // Check for separated data source first.
            final Datasource datasource = (Datasource) resource;
            final IDatasource iDatasource = new com.elverel.domain.content.datasources.Datasource(datasource, null);

            // Separated datasources store either a complete or a reduced file, chosen by
            // getDataEngineExtracts; a null value counts as false, so such a datasource reports a
            // complete file.
            if (m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(iDatasource)) {
                // If the separated data source has extracts, it has no complete file.
                return !Boolean.TRUE.equals(datasource.getDataEngineExtracts());
            }
        }

        return super.hasCompleteResourceFile(resource);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected boolean hasReducedResourceFile(IPublishedResource resource) {
        if (resource instanceof Datasource) {
            // Check for separated data source first.
            final Datasource datasource = (Datasource) resource;
            final IDatasource iDatasource = new com.elverel.domain.content.datasources.Datasource(datasource, null);

            // Inverse of hasCompleteResourceFile for separated datasources: exactly one of the two
            // hooks returns true, e.g. getDataEngineExtracts true gives reduced true and complete
            // false.
            if (m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(iDatasource)) {
                // If data source has extracts we have separated reduced file
                return Boolean.TRUE.equals(datasource.getDataEngineExtracts());
            }
        }

        return super.hasReducedResourceFile(resource);
    }

    /**
     * Stores the edited tds file and the extracts of a published data source.
     */
    @Instrumented("handler.publishing.datasourceFileStoring.saveDatasourceFile")
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveDatasourceFile(
            final Datasource datasource,
            final PublishDatasourceParams datasourceParams,
            final DatasourceExtractInfo datasourceExtractInfo,
            final IUser user,
            final Set<String> localWebdataconnectors,
            final IReducedResourcePublishingService.IUploadResult result) throws Exception {

        final String tdsPath = datasourceParams.getTdsPath();
        final String workgroupSessionId = datasourceParams.getWorkgroupSessionId();
        final String xmlbase = datasourceParams.getXmlbase();

        // The extract flags are copied from the external file status before storing, whichever
        // storage targets are chosen below.
        datasource.setRefreshableExtracts(datasourceExtractInfo.getExternalFileStatus().hasActiveExtracts);
        datasource.setIncrementableExtracts(datasourceExtractInfo.getExternalFileStatus().hasIncrementableExtracts);
       
        // The tds goes to SOS only if the complete file is stored and TDSDisableSaveInMonolith is
        // inactive for the site.
        boolean saveInSos = datasourceExtractInfo.getRepoStorage().storeComplete
           && shouldKeepTdsFileSaveByMonolith(datasource);
        
        // Both targets can be chosen at once, e.g. storeComplete with TDSSaveToTDSService active
        // and TDSDisableSaveInMonolith inactive writes the edited file to SOS and to the separated
        // store.
        boolean saveSeparateDataSource = datasourceExtractInfo.getRepoStorage().storeComplete 
           && shouldSaveSeparatedRepositoryFile(datasource);
        
        boolean saveExtractsIntoSos = datasourceExtractInfo.getRepoStorage().storeReduced();

        // A non-empty localDataType fails with IllegalArgumentException before the datasource is
        // modified.
        Preconditions.checkArgument(Strings.isNullOrEmpty(datasourceExtractInfo.getExternalFileStatus().localDataType));
        // Storing the reduced form requires uploadExtracts; otherwise IllegalArgumentException is
        // thrown, again before any field is cleared.
        Preconditions.checkArgument(!saveExtractsIntoSos || datasourceExtractInfo.getRepoStorage().uploadExtracts);

        // All stored-file ids are cleared so ids from an earlier publish do not survive when a
        // target is not written this time.
        datasource.setRepositoryDataId(null);
        datasource.setDataId(null);
        datasource.setRepositoryExtractDataId(null);
        datasource.setReducedDataId(null);
        datasource.setSeparatedDataId(null);
        datasource.setTdsLuid(null);

        // Links from earlier external files to this datasource are dropped before the new files
        // are stored.
        m_reducedResourcePublishingService.dissociateExternalFilesWithContent(ContentType.DATASOURCE, datasource.getId());

        // The wrapper is built after the ids are cleared, so later calls see the cleared values.
        final IDatasource iDatasource = new com.elverel.domain.content.datasources.Datasource(datasource, null);

        // 1. Get the tds file edited for publishing
        if (saveInSos || saveSeparateDataSource) {
            File editedTdsFile = null;
            try {
                // The site is read as the service process user to build the datasources
                // URL-namespace prefix for the edit.
                final ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), datasource.getSiteId().intValue());
                final String urlNsPrefix = RedirectUrlUtils.prefix(site.getUrlNamespace(), "/datasources");

                editedTdsFile = m_vqlServerService.editDatasourceOnPublish(tdsPath, iDatasource, xmlbase, urlNsPrefix, localWebdataconnectors);

                // 2. Save the edited tds file into SOS and/or as a separated data source.

                if (saveInSos) {
                    final IAccess access = m_registry.getAccess("datasource");
                    // A registry without a "datasource" access fails with IllegalStateException,
                    // which the finally block still cleans up after.
                    Preconditions.checkState(access != null);

                    final String dataId = access.putFile(editedTdsFile);
                    datasource.setDataId(dataId);
                    m_logger.info("Storing to SOS:" + datasource.getRepositoryUrl() + " dataId:" + dataId + " size:" + datasource.getSize());
                    // Size is set from the edited file after the log line, so the logged size is
                    // the value held before this store.
                    datasource.setSize(editedTdsFile.length());
                }

                if (saveSeparateDataSource) {
                    // Length is read before the file is handed to the separated service and
                    // applied only after that save succeeds.
                    final long editedTdsFileLength = editedTdsFile.length();
                    saveSeparateDatasourceAndUpdateResult(datasource, editedTdsFile);
                    datasource.setSize(editedTdsFileLength);
                }
            } finally {
                // clean up
                if (editedTdsFile != null) {
                    editedTdsFile.delete();
                }
            }
        }

        // 3. Apply the extract upload result.
        datasource.setExtractStorageFormat(ExtractStorageFormat.NO_EXTRACTS);
        if (saveExtractsIntoSos) {
            try {
                m_datasourceExtractPublishingService.updateDatasourceWithUploadResult(
                        iDatasource,
                        user,
                        workgroupSessionId,
                        xmlbase,
                        localWebdataconnectors,
                        result);
                datasource.setExtractStorageFormat(result.getExtractStorageFormat());

            } catch (final TableauException te) {
                // TableauException is rethrown as a domain error with the extract-upload code;
                // under rollbackFor = Exception the transaction rolls back.
                throw convertTableauException(DatasourceErrorCode.DATASOURCE_UPLOAD_EXTRACT_FAILED, te);
            }
        }

        // True only when extracts are stored and the tds went to neither target, e.g. storeReduced
        // true with storeComplete false; this flag later steers the separated read hooks.
        datasource.setDataEngineExtracts(saveExtractsIntoSos && !saveInSos && !saveSeparateDataSource);
    }

    /**
     * Saves the separated tdsx and tds.xml file, and updates the fields of the data source.
     * Note: This method does not add an entry to the table data source versions.
     */
    private void saveSeparateDatasourceAndUpdateResult(final Datasource datasource, final File editedTdsFile) throws Exception {

        // The separated id is optional and set only when returned, but a missing tds luid aborts
        // the publish with IllegalStateException.
        final SeparatedDatasourcePublishingParams publishResult = m_separatedDatasourcePublishingService.saveSeparatedTdsxAndTdsXmlFile(datasource.getSiteId(), editedTdsFile);
        if (publishResult.getSeparatedDataId() != null) {
            datasource.setSeparatedDataId(publishResult.getSeparatedDataId());
        }
        if (publishResult.getTdsLuid() != null) {
            datasource.setTdsLuid(publishResult.getTdsLuid());
        } else {
            throw new IllegalStateException(" missing .tds file in published data source file");
        }
    }

    public ExternalFileStatus computeDatasourceExternalFileStatus(DatasourceInfo datasourceInfo) {
        // A single datasource is checked as a one-element list, with null as the second argument
        // of the base computation.
        List<DatasourceInfo> datasourceInfoList  = Collections.singletonList(datasourceInfo);
        return computeExternalFileStatus(datasourceInfoList, null);
    }

    @Instrumented("handler.publishing.datasourceFileStoring.createRevisionMetadata")
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void createRevisionMetadata(final Datasource datasource) throws Exception {

        // Revision metadata is per site; with version history disabled nothing is recorded and the
        // version limit is not enforced.
        final ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), datasource.getSiteId().intValue());

        // code below handles repository revision...
        if (!site.isVersionHistoryEnabled()) {
            return;
        }

        // The version row records the id and type of the datasource's current SOS location, so
        // this must run after the file is stored.
        final SosLocation sosLocation = SosLocation.forResourceOrElseThrow(datasource);

        //construct and save metadata to our index
        Integer revisionNumber = datasource.getContentVersion();
        // A datasource with no content version is recorded as revision 1.
        if (revisionNumber == null) {
            revisionNumber = 1;
        }

        // Size comes from the stored SOS file, not from the datasource's size field.
        final long fileSize = getSosFileSize(sosLocation);
        final DatasourceVersion datasourceVersion = new DatasourceVersion(datasource, revisionNumber, sosLocation.getId(), fileSize);
        datasourceVersion.setSosType(sosLocation.getType());
        m_datasourceVersionDao.persist(datasourceVersion);

        // The limit is enforced after persisting, so the new version counts toward it.
        enforceVersionLimit(datasource);
    }

    /**
     * Saves the given file as a new revision of the data source and enforces the version limit.
     */
    @Instrumented("handler.publishing.datasourceFileStoring.saveDatasourceFileRevision")
    public void saveDatasourceFileRevision(final IUser user, final Datasource datasource, final File datasourceFile) throws Exception {
        m_logger.info(String.format("User [%s] saving revision of datasource '%s' [%s].", user.getId(), datasource.getName(), datasource.getId()));

        // Code below handles repository revision...
        createRevision(datasource, datasourceFile);
        enforceVersionLimit(datasource);
    }

    /**
     * Creates a revision for the specified datasource that was just saved/published.
     */
    private void createRevision(final Datasource datasource, final File fileToSave) {
        try {
            Integer revisionNumber = datasource.getContentVersion();
            if (revisionNumber == null) {
                revisionNumber = 1;
            }

            // Revisions use the "revision" access, separate from the "datasource" access used on
            // publish.
            final IAccess access = m_registry.getAccess("revision");
            if (access == null) {
                // This runtime exception is caught by the catch block below and only logged.
                throw new TableauRuntimeException(
                        "Registry does not support revision",
                        new ServerStatusInfo(
                                new TableauErrorCode(-4468959),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }

            // put file into versions access
            final String contentKey = access.putFile(fileToSave);
            final DatasourceVersion datasourceVersion = new DatasourceVersion(datasource, revisionNumber, contentKey, fileToSave.length());
            // Rows from this path are typed "revision", whereas createRevisionMetadata uses the
            // type of the SOS location.
            datasourceVersion.setSosType("revision");
            m_datasourceVersionDao.persist(datasourceVersion);

            m_logger.info("Revision [" + revisionNumber + "] created for datasource [" + datasource.getId() + "], saved under key [" + contentKey + "]");
        } catch (final Exception ex) {
            // The log shows getRevision, which is separate from the content version used as the
            // revision number above.
            m_logger.error("Unable to save revision for datasource [" + datasource.getId() + "], revision [" + datasource.getRevision() + "]", ex);
        }
    }

    /**
     * Creates separated version of the data source file.
     * @param datasource the data source for which we want to create the separated file
     * @param useReduced a flag describing whether the reduced repository file is to be read
     */
    public SeparatedDatasourcePublishingParams createSeparatedTdsxAndTdsXmlFile(final Datasource datasource, final boolean useReduced) throws Exception {
        File unseparatedDatasourceFile = null;
        try {
            // Calls the base lookup directly, skipping the separated-store check in this class's
            // override, so the unseparated stored file is always read.
            unseparatedDatasourceFile = super.getRepositoryFile(datasource, useReduced);
            if (unseparatedDatasourceFile == null) {
                throw new IllegalStateException("Could not retrieve the un-separated data source file to separate.");
            }

            return m_separatedDatasourcePublishingService.saveSeparatedTdsxAndTdsXmlFile(datasource.getSiteId(), unseparatedDatasourceFile);

        } finally {
            // The temporary unseparated file is deleted after both success and failure; a failed
            // delete is only logged.
            FileUtil.deleteAndLogFailure(unseparatedDatasourceFile);
        }
    }
    
    @Override
    String getResourceName() {
        // Resource name supplied to the base class through the getResourceName hook.
        return RESOURCE_NAME;
    }
}
