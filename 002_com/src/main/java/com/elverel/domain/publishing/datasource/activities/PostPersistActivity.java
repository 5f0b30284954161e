/*
 * Finishes publishing a datasource after it has been saved. execute runs a fixed sequence of steps
 * on the saved Datasource: it replaces its data connections, adds tags, applies permissions,
 * stores the datasource file, sets extract encryption, records revision history, re-encrypts the
 * keychain with local web data connectors, and handles OAuth parameters. It then processes refresh
 * schedules and deletes remote refresh schedules. The steps read the request, user, language,
 * keychain and extract info from the shared PublishDataSourceContext. The extract info and site
 * Optionals are read with get(), so they must be filled before execute runs. A present
 * existingDatasource marks an overwrite, which changes connection deletion, default permissions
 * and version storage.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.google.common.base.Strings;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IStoppable;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.dataconnections.CreateDataConnectionsForOwnerParams;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.extracts.PublishingExtractEncryptionService;
import com.elverel.domain.content.publishing.DatasourceExtractInfo;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.datasource.RemoteRefreshScheduleDeleter;
import com.elverel.domain.publishing.datasource.UsingRemoteQueryAgentOptionHelper;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring-managed service whose collaborators are all field-injected; it holds no per-publish
 * state, so everything about one publish travels through the method arguments and the context.
 */
@Service
public class PostPersistActivity {
	/**
	 * Only the remote query agent flag reset in processDataConnections logs through this.
	 */
	protected Logger m_logger = LoggerFactory.getLogger(PostPersistActivity.class);

    @Autowired
    IGlobalSettingService m_globalSettingService;

    @Autowired
    ILocalizedStrings m_localizedStrings;

    @Autowired
	IEncryptedAttributesService m_encryptedAttributesService;

    @Autowired
    IDataConnectionService m_dataConnectionService;

    @Autowired
    ISiteService m_siteService;

    @Autowired
    ITagService m_tagService;

    @Autowired
    ISchedulingService m_schedulingService;

    @Autowired
    IKeychainService m_keychainService;

    @Autowired
    IAuthorizationService m_authorizationService;

    @Autowired
    IRemoteAgentService m_remoteAgentService;

    @Autowired
    PublishingExtractEncryptionService m_publishingExtractEncryptionService;

    @Autowired
    DatasourceFileStoringHandler m_datasourceFileStoringHandler;

    @Autowired
    IDatasourceService m_datasourceService;

    @Autowired
    PublishingHelperService m_publishingHelperService;

    @Autowired
    PublishingExceptionFactory m_publishingExceptionFactory;

    @Autowired
    ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;

    @Autowired
    ProcessDatasourceRefreshSchedulesActivity m_refreshSchedulesProcessor;

    @Autowired
    UsingRemoteQueryAgentOptionHelper m_usingRemoteQueryAgentOptionHelper;

    @Autowired
    RemoteRefreshScheduleDeleter m_remoteRefreshScheduleDeleter;

    /**
     * Order matters: connections exist before tags and permissions, and the file is stored before
     * revision history reads the previous datasource. processPermissions returns the same instance
     * it receives, so every later step works on one object. Any exception thrown by a step stops
     * the remaining steps and propagates to the caller.
     */
    @PublishingInstrumented(monitorSubCalls=true)
    public Datasource execute(IMetric metrics, PublishDataSourceContext context, Datasource datasource, Optional<Datasource> existingDatasource)
        throws Exception {
        // Runs first so that on an overwrite the old connections are gone before the new ones are
        // created from the published extract info.
        processDataConnections(context, datasource, existingDatasource);

    	// The tag service is called only when the request's tag collection is non-null; an empty
    	// collection still goes through to it.
    	if (hasTags(context)) {
    	    processTags(context, datasource);
    	}

        datasource = processPermissions(context, datasource, existingDatasource, metrics);

        processDatasourceFile(metrics, context, datasource);

        processExtractEncryption(metrics, context, datasource, existingDatasource);

        processRevisionHistory(metrics, context, datasource, existingDatasource);

        processWDCandCustomOAuthParams(metrics, context, datasource);

        // Schedules are handled after the OAuth and keychain steps, so they see the datasource's
        // final embedded keychain.
        m_refreshSchedulesProcessor.accept(datasource, context);

        // Both remote schedule deletions run last, after the schedule processor, and this call
        // gets the context while the server-triggered one does not.
        m_remoteRefreshScheduleDeleter.tryDeleteRemoteRefreshSchedules(metrics, datasource, context);
        m_remoteRefreshScheduleDeleter.tryDeleteServerTriggeredRemoteRefreshSchedules(metrics, datasource);

    	return datasource;
    }

    /**
     * The keychain is always rebuilt; the custom OAuth step runs only when the request carries a
     * non-empty OAuth username.
     */
    private void processWDCandCustomOAuthParams(IMetric metrics, PublishDataSourceContext context, Datasource datasource) {
        // Process the web data connectors
        processWebDataConnections(metrics, context, datasource);

        // Process custom OAuth Params for Datasource
        if ( hasCustomOAuthParameters(metrics, context)  ) {
            processCustomOAuthParameters(metrics, context, datasource);
        }
    }

    private void processDataConnections(PublishDataSourceContext context, Datasource datasource,
                                        Optional<Datasource> existingDatasource) {
        IAuthenticatedUser authenticatedUser = context.getAuthenticatedUser();
        LanguageCode languageCode = context.getLanguageCode();
        // Optional.get() throws NoSuchElementException if the context has no extract info, so
        // callers must set it before execute.
        DatasourceExtractInfo extractInfo = context.getDatasourceExtractInfo().get();
        DatasourceInfo dsInfo = extractInfo.getDatasourceInfo();
        String keychain = context.getPublishingKeychain().getKeychain();

        // If overwriting, delete the old data connections
        if (existingDatasource.isPresent()) {
            // Deletion is keyed by the saved datasource's id rather than the id of
            // existingDatasource.
            m_dataConnectionService.deleteByOwner(IDataConnection.OwnerType.Datasource, datasource.getId());
        }

        CreateDataConnectionsForOwnerParams createParams = new CreateDataConnectionsForOwnerParams();
        createParams.ownerType  = IDataConnection.OwnerType.Datasource;
        createParams.ownerId    = datasource.getId();
        createParams.siteId     = authenticatedUser.getSiteId();
        // The raw keychain string from the publishing keychain is handed over as the XML keychain
        // for the new connections.
        createParams.xmlKeychain = keychain;
        createParams.datasourceInfo = new com.elverel.domain.content.datasources.DatasourceInfo( dsInfo );
        createParams.datasourceId = datasource.getId();
        // The flag is forced true when the helper says so, otherwise it copies the datasource's
        // own flag. For example, helper false and flag true gives true, helper false and flag
        // false gives false, and helper true gives true regardless.
        createParams.usingRemoteQueryAgent = m_usingRemoteQueryAgentOptionHelper.shouldForceUsingRemoteQueryAgent(datasource, dsInfo, authenticatedUser)
                ? true : datasource.isUsingRemoteQueryAgent();

        m_dataConnectionService.createDataConnectionsForOwner(authenticatedUser, createParams);

        // After the flag has been carried onto the new connections, the datasource record's own
        // flag is cleared. A failure here is only logged as a warning, so publishing continues
        // with the flag still set.
        if (datasource.isUsingRemoteQueryAgent()) {
            try {
                m_datasourceService.setDatasourceUsingRemoteQueryAgent(authenticatedUser, datasource.getId(), false);
                m_logger.info("setting usingRemoteQueryAgent to false for datasource : {}", datasource.getRepositoryUrl());
            } catch (Exception e) {
                m_logger.warn("unable to set usingRemoteQueryAgent to false for datasource : {}", datasource.getRepositoryUrl(), e);
            }
        }
    }

	/**
	 * A null tag collection is the only case that skips tagging.
	 */
	private Boolean hasTags(PublishDataSourceContext context) {
	    PublishDatasourceParams params = context.getInput();
	    return params.getTags() != null;
	}

    private void processTags(PublishDataSourceContext context, Datasource datasource) {
        PublishDatasourceParams params = context.getInput();

        try {
            // Taggings are added by the service process user impersonating the publishing user's
            // id, not by the publishing user's session directly.
            IAuthenticatedUser proxyUser = m_authorizationService.impersonateUser(m_authorizationService.getAuthenticatedServiceProcessUser(), context.getAuthenticatedUser().getUser().getId());
            m_tagService.addDatasourceTaggings(proxyUser, datasource.getId(), params.getTags(), context.getLanguageCode().getLocale());
        }
        catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the tag service becomes a PublishingException with
            // a client-sourced INVALID_ARGUMENT status, keeping the original message and cause.
            throw new PublishingException(ex.getMessage(), new ServerStatusInfo(new TableauErrorCode(-168607625), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT), ex);
        }
    }

    /**
     * There are three cases. Explicit permissions in the request are applied whether the
     * datasource is new or overwritten. Without them, a new datasource gets the site's default
     * permissions. An overwrite without them keeps its current permissions untouched.
     */
    @PublishingInstrumented(monitorSubCalls=true)
    private Datasource processPermissions(PublishDataSourceContext context, Datasource datasource,
                                          Optional<Datasource> existingDatasource, IMetric metrics) {
        PublishDatasourceParams params = context.getInput();
        LanguageCode languageCode = context.getLanguageCode();
        IAuthenticatedUser authenticatedUser = context.getAuthenticatedUser();

        ExplicitPermissionsData explicitPermissions = params.getExplicitPermissionsData();
        if (explicitPermissions != null) {
            m_publishingHelperService.applyPermissions(datasource, explicitPermissions.getBasePermissions(), languageCode, metrics);
        } else if (!existingDatasource.isPresent()) {
            // apply default permissions for the new published datasource
            int siteId = authenticatedUser.getSiteId();
            // Default permissions are set by a service process user scoped to the publishing
            // user's site, not by the publishing user.
            IAuthenticatedUser serviceProcess = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            m_authorizationService.setDefaultPermissions(serviceProcess,
                                                         authenticatedUser.getSiteId(),
                                                         AuthorizableType.DATASOURCE,
                                                         datasource.getId());
        }
        return datasource;
    }

	private void processDatasourceFile(IMetric metrics, PublishDataSourceContext context, Datasource datasource) throws Exception {
	    PublishDatasourceParams params = context.getInput();
	    IUser user = context.getAuthenticatedUser().getUser();
        Set localWdcs = context.getLocalWebdataconnectors();
        DatasourceExtractInfo extractInfo = context.getDatasourceExtractInfo().get();

        // An absent upload result is passed on as null to saveDatasourceFile.
        IReducedResourcePublishingService.IUploadResult uploadResult = context.getUploadResult().isPresent() ?
                context.getUploadResult().get() : null;
        
        boolean wasStoreCompleteFile = extractInfo.getRepoStorage().storeComplete;
        boolean wasStoreReducedFile = extractInfo.getRepoStorage().storeReduced();

        // Both storage choices are recorded on the metrics as TRUE or FALSE before the file is
        // saved, so they are annotated even if saving fails.
        metrics.annotate("ds_file_store_complete", Boolean.toString(wasStoreCompleteFile).toUpperCase());
        metrics.annotate("ds_file_storeReduced", Boolean.toString(wasStoreReducedFile).toUpperCase());        

        m_datasourceFileStoringHandler.saveDatasourceFile(datasource, params, extractInfo, user, localWdcs, uploadResult);
	}

    private void processExtractEncryption(IMetric metrics, PublishDataSourceContext context,
                                          Datasource datasource, Optional<Datasource> existingDatasource) {
        PublishDatasourceParams params = context.getInput();
        // An absent existing datasource means this is the first publish, which the encryption
        // service uses with the requested encryptExtracts value.
        boolean isFirstPublish = !existingDatasource.isPresent();
        m_publishingExtractEncryptionService.setPublishedResourceEncryptionState(datasource, isFirstPublish,
                params.getEncryptExtracts(), context.getLanguageCode());
    }

    private boolean useSosStorage(IMetric metric, PublishDataSourceContext context, Datasource existingDatasource) {
        // SOS storage counts as used when the previous datasource has either a data id or a
        // reduced data id; the result is also annotated as TRUE or FALSE.
        boolean result = existingDatasource.getDataId() != null || existingDatasource.getReducedDataId() != null;
        metric.annotate("used_sos_storage_for_version", Boolean.toString(result).toUpperCase());
        return result;
    }

    private boolean shouldStoreVersion(IMetric metric, PublishDataSourceContext context, Optional<Datasource> existingDatasource) {
        // The site is read before existingDatasource is checked, so the context must hold a site
        // even on a first publish.
        ISite site = context.getSite().get();
        // a version is only stored when the site has version history enabled and an existing datasource is overwritten
        boolean result = site.getVersionHistoryEnabled() && existingDatasource.isPresent();
        metric.annotate("should_store_version", Boolean.toString(result).toUpperCase());

        return result;
    }

    private boolean hasSeparatedRepositoryFile(Datasource datasource) {
        // The entity is wrapped in the legacy IDatasource type, with null as the second argument,
        // because the separated-publishing service takes that type.
        IDatasource legacyDatasource = new com.elverel.domain.content.datasources.Datasource(datasource, null);
        return m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(legacyDatasource);

    }

    @PublishingInstrumented(monitorSubCalls=true)
    private void processRevisionHistory(IMetric metrics, PublishDataSourceContext context, Datasource dataSource, Optional<Datasource> existingDatasource) throws Exception {
        LanguageCode languageCode = context.getLanguageCode();
        IAuthenticatedUser authenticatedUser = context.getAuthenticatedUser();

        final IStoppable revisionHistoryTimer = metrics.start("handle_revision_history");
        // Stays null unless a revision file is prepared, and that decides both the size passed to
        // the quota check and whether a revision is saved.
        File contentVersionFile = null;
        try {
            if (shouldStoreVersion(metrics, context, existingDatasource)) {
                Datasource previousDatasource = existingDatasource.get();

                // with SOS storage and no separated repository file only the revision metadata is recorded,
                // otherwise a revision file of the previous datasource is prepared
                if (useSosStorage(metrics, context, previousDatasource) && !hasSeparatedRepositoryFile(previousDatasource)) {
                    m_datasourceFileStoringHandler.createRevisionMetadata(previousDatasource);
                } else {
                    // The revision file of the previous datasource is prepared as the service
                    // process user.
                    IAuthenticatedUser proxyUser = m_authorizationService.getAuthenticatedServiceProcessUser();
                    contentVersionFile = m_datasourceFileStoringHandler.prepareResourceRevisionFile(proxyUser, previousDatasource);
                }
            }

            // The quota is checked on every publish, with the revision file's length as the extra
            // size or null when there is no file. If the check throws, no revision is saved and
            // the finally block still removes the file.
            m_siteService.verifyStorageQuota(authenticatedUser, contentVersionFile == null ? null : Long.valueOf(contentVersionFile.length()), authenticatedUser.getSiteId(), languageCode.getCode());

            // A revision is saved only when a file was prepared; the metadata-only path has
            // already done its work.
            if (null != contentVersionFile) {
                IUser user = authenticatedUser.getUser();
                Datasource previousDatasource = existingDatasource.get();
                m_datasourceFileStoringHandler.saveDatasourceFileRevision(user, previousDatasource, contentVersionFile);
            }
        } finally {
            // FileUtils.deleteQuietly accepts null and swallows errors, so cleanup runs whether or
            // not a file was prepared and never masks the original exception.
            FileUtils.deleteQuietly(contentVersionFile);
        }

        revisionHistoryTimer.stop();
    }

    private void processWebDataConnections(IMetric metrics, PublishDataSourceContext context,Datasource datasource) {
        Set localWdcs = context.getLocalWebdataconnectors();

        String existingKeychain = context.getPublishingKeychain().getKeychain();
        // Web data connectors listed in the context's local set are converted to local ones inside
        // the publishing keychain. The result is then encrypted and stored as the datasource's
        // embedded keychain, replacing whatever was set before.
        String newKeychain = m_keychainService.convertWebDataConnectionsToLocal(existingKeychain, localWdcs);

        EncryptedAttribute embeddedKeychain = m_encryptedAttributesService.encryptAttribute(newKeychain);

        datasource.setEmbeddedAndAssetKey(embeddedKeychain);
    }

    private boolean hasCustomOAuthParameters(IMetric metrics, PublishDataSourceContext context) {
        // Only a null or empty OAuth username counts as absent; a whitespace-only name counts as
        // set.
        final boolean result =  !Strings.isNullOrEmpty(
                context.getInput().getOAuthUsername() );
        metrics.annotate("tabcmd_oauth_username_is_set", Boolean.toString(result).toUpperCase());
        return result;
    }

    private void processCustomOAuthParameters(IMetric metrics, PublishDataSourceContext context, Datasource ds)
    {
        PublishDatasourceParams params = context.getInput();
        IAuthenticatedUser authenticatedUser = context.getAuthenticatedUser();
        LanguageCode languageCode = context.getLanguageCode();

        String dbClass = ds.getDbClass();
        String username = params.getOAuthUsername();

        // Embed the OAuth credential of the given user, or prompt for OAuth credentials otherwise
        if(params.isEmbedOAuthCredential())
        {
            metrics.annotate("tabcmd_embed_oauth_credential_is_set", true);
            try {
               // Runs with the null progress handler, and passes the username and db class with
               // the last two arguments null.
               m_dataConnectionService.embedOAuthUserKeychainDatasource(
                       IJobProgressHandler.NULL_PROGRESS_HANDLER,
                       authenticatedUser,
                       ds.getId(), username, dbClass, null, null);
            }
            catch ( NotFoundException nf )
            {
                // The username is the single message argument of the MISSING_OAUTH_CREDENTIAL
                // error, built with the request's metrics and the publishing language.
                final Object params2[] = { username };

                throw m_publishingExceptionFactory.buildPublishingException(
                        PublishingErrorCode.MISSING_OAUTH_CREDENTIAL, nf, params.getMetrics(), languageCode,
                            params2);
            }
        }
        else
        {
            metrics.annotate("tabcmd_embed_oauth_credential_is_set", false);
            m_dataConnectionService.setPromptForOAuthDatasource(
                    IJobProgressHandler.NULL_PROGRESS_HANDLER, authenticatedUser, ds.getId(),
                    ds.getDbClass());
        }
    }
}
