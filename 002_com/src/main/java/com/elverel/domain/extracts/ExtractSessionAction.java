/*
 * Runs one native query session for extract work on workbooks and data sources, then writes the
 * outcome back to the repository. One of the init overloads must run first: it creates the session
 * handle that every other method uses. Setup methods load content and map extract storage paths
 * into the session. The doNativeApi methods and updateHyperData run a Hyper engine command, check
 * the session for errors and save a temporary packaged file. The transactional update methods then
 * reconcile encryption state, lock and reload the content row, store the file, associate extracts,
 * audit, persist the changed parameters and schedule search reindexing.
 */
package com.elverel.domain.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LocaleCode;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.extracts.metadata.ExtractLifeCycleEventType;
import com.elverel.domain.content.reducedresource.ExternalFileType;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.content.reducedresource.IReducedWorkbookService;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateActionBatch;
import com.elverel.domain.extracts.dataupdate.SourceArtifact;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.IExtractStorageConfigurationService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.publishing.separateddatasource.SeparatedDatasourcePublishingParams;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.IUserStorageQuota;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.keychain.Keychain;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.dll.WorkbookMetaInfo;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.util.FileSaveFlags;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.ChecksumUtils;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class provides the functionality for executing a session, such as performing native api
 * operations and saving twbx files.
 */
public class ExtractSessionAction implements AutoCloseable
{
    private final Logger m_logger = LoggerFactory.getLogger(ExtractSessionAction.class);
    private final IAppConfig m_app;
    private final ITransientSessionFactory m_transientSessionFactory;
    private final ILocalizedStrings m_localizedStrings;
    private final IRegistry m_registry;
    private final VqlServerService m_vqlServerService;
    private final HyperEngineWrapperFactory m_hyperEngineWrapperFactory;
    private final ExtractActionUtil m_extractActionUtil;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final ISiteService m_siteService;
    private final IReducedWorkbookService m_reducedWorkbookService;
    private final IAuditService m_auditService;
    private final ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IUserService m_userService;
    private final IDataConnectionService m_dataConnectionService;
    private final ExtractChangeObservationSupport m_extractChangeObservationSupport;
    private final IFeatureActivationService m_featureActivationService;
    private final IExtractStorageService m_extractStorageService;
    private final IExtractStorageConfigurationService m_extractStorageConfigurationService;

    /**
     * Set by init and released by close; every session-forwarding method dereferences it, so
     * calling one of them before any init overload throws a NullPointerException.
     */
    private ITransientSessionHandle m_sessionHandle;

    /** the current site id */
    private int m_siteId;

    /**
     * Only stores collaborators; no native session exists until one of the init overloads runs.
     */
    ExtractSessionAction(
        IAppConfig app,
        ITransientSessionFactory transientSessionFactory,
        ILocalizedStrings localizedStrings,
        IRegistry registry,
        VqlServerService vqlServerService,
        HyperEngineWrapperFactory hyperEngineWrapperFactory,
        ExtractActionUtil extractActionUtil,
        IAuthorizationService authorizationService,
        IWorkbookService workbookService,
        IDatasourceService datasourceService,
        ISiteService siteService,
        IReducedWorkbookService reducedWorkbookService,
        IAuditService auditService,
        ISeparatedDatasourcePublishingService separatedDatasourcePublishingService,
        IPendingItemsTrackerFactory trackerFactory,
        IUserService userService,
        IDataConnectionService dataConnectionService,
        ExtractChangeObservationSupport extractChangeObservationSupport,
        IFeatureActivationService featureActivationService,
        IExtractStorageService extractStorageService,
        IExtractStorageConfigurationService extractStorageConfigurationService)
    {
        m_app = app;
        m_transientSessionFactory = transientSessionFactory;
        m_localizedStrings = localizedStrings;
        m_registry = registry;
        m_vqlServerService = vqlServerService;
        m_hyperEngineWrapperFactory = hyperEngineWrapperFactory;
        m_extractActionUtil = extractActionUtil;
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_siteService = siteService;
        m_reducedWorkbookService = reducedWorkbookService;
        m_auditService = auditService;
        m_separatedDatasourcePublishingService = separatedDatasourcePublishingService;
        m_trackerFactory = trackerFactory;
        m_userService = userService;
        m_dataConnectionService = dataConnectionService;
        m_extractChangeObservationSupport = extractChangeObservationSupport;
        m_featureActivationService = featureActivationService;
        m_extractStorageService = extractStorageService;
        m_extractStorageConfigurationService = extractStorageConfigurationService;
    }

    /**
     * Initialize the session.
     */
    private void init(ITransientSessionHandle sessionHandle, int siteId)
    {
        // The handle is stored and flagged as an extract action before any caller can apply other
        // settings to it; the site id is kept only for the timeout override lookup in
        // setTimeoutBasedOnSite.
        m_sessionHandle = sessionHandle;
        m_sessionHandle.setIsExtractAction(true);
        m_siteId = siteId;
    }

    /**
     * Creates a session tied to a site alone, without a user identity.
     */
    void init(int siteId)
    {
        ITransientSessionHandle sessionHandle = m_transientSessionFactory.create(siteId);
        init(sessionHandle, siteId);
    }

    /**
     * The factory is called even when user is null; in that case the site id falls back to 0,
     * which affects only the timeout override check.
     */
    void init(IUser user, String cookieWorkgroupSessionId)
    {
        ITransientSessionHandle sessionHandle = m_transientSessionFactory.create(user, cookieWorkgroupSessionId);
        int siteId = user == null ? 0 : user.getSiteId();
        init(sessionHandle, siteId);
    }

    /**
     * authUser must be non-null, because its site id is read right after the session is created.
     */
    void init(IAuthenticatedUser authUser)
    {
        ITransientSessionHandle sessionHandle = m_transientSessionFactory.create(authUser);
        int siteId = authUser.getSiteId();
        init(sessionHandle, siteId);
    }

    void setNativeTaskTimeout()
    {
        m_sessionHandle.setNativeTaskTimeout();
    }

    void setTimeoutBasedOnSite()
    {
        // Starts from the general query limit and swaps in the override limit only for listed
        // sites. For example, with the override list "12, 40" and m_siteId 40, the session gets
        // backgrounder.queryLimitOverride.
        int timeout = m_app.getInt("backgrounder.querylimit");
        if (getExtractRefreshTimeoutOverrideSites().contains(m_siteId))
        {
            timeout = m_app.getInt("backgrounder.queryLimitOverride");
        }
        setTimeout(timeout);
    }

    /**
     * Parses a comma-separated config list into site ids. A blank value gives an empty list. Each
     * entry is trimmed and parsed as a base-10 integer, and entries that fail are logged and
     * skipped, so "3, x, 7" yields [3, 7]. The list is rebuilt from config on each call.
     */
    private List<Integer> getExtractRefreshTimeoutOverrideSites()
    {
        List<Integer> listOfOverrideSiteIds = new ArrayList<Integer>();
        // Trimming makes a value of only spaces count as empty. The config value itself must be
        // non-null, or trim throws.
        String overrideSites = m_app.getString("backgrounder.extract_refresh_timeout_override_sites").trim();
        if (overrideSites.length() == 0)
        {
            return listOfOverrideSiteIds;
        }
        String[] siteIds = overrideSites.split(",");
        for (String siteId : siteIds)
        {
            try
            {
                // Trimming each piece tolerates spaces after commas. An empty piece, as in "3,,7",
                // fails to parse and is logged and skipped like any other bad entry.
                listOfOverrideSiteIds.add(Integer.parseInt(siteId.trim(), 10));
            }
            catch (NumberFormatException e)
            {
                m_logger.error("unable to convert site id string: {} to integer for extract refresh time out overrides list " +
                               "skipping this site, will continue with the remainder.", siteId);
            }
        }
        return listOfOverrideSiteIds;
    }

    void setWarningsAsErrors(boolean warningsAsErrors)
    {
        m_sessionHandle.setWarningsAsErrors(warningsAsErrors);
    }

    void setSkipNonHyperConnections()
    {
        m_sessionHandle.setSkipNonHyperConnections(true);
    }

    void setDatasourceFilter(List<String> allowedDatasourcesByName)
    {
        m_sessionHandle.setDatasourceFilter(allowedDatasourcesByName);
    }

    void setSkipLiveConnections(boolean skipLiveConnections)
    {
        m_sessionHandle.setSkipLiveConnections(skipLiveConnections);
    }

    void setLanguageCode(ILanguageCode languageCode)
    {
        m_sessionHandle.setLanguageCode(languageCode);
    }

    ILanguageCode getLanguageCode()
    {
        return m_sessionHandle.getLanguageCode();
    }

    void setLocaleCode(LocaleCode localeCode)
    {
        m_sessionHandle.setLocaleCode(localeCode);
    }

    IVqlSessionId getSessionId()
    {
        return m_sessionHandle.getSessionId();
    }

    String getSessionKeychain()
    {
        return m_sessionHandle.getKeychain();
    }

    /**
     * Narrows the handle's session object to the native pointer type; a handle holding another
     * type would make this throw ClassCastException.
     */
    VQLSessionPtr getVqlSession()
    {
        return (VQLSessionPtr) m_sessionHandle.getVqlSession();
    }

    IAuthenticatedUser getAuthUser()
    {
        return m_sessionHandle.getAuthUser();
    }

    void setTdeScanOnce()
    {
        m_sessionHandle.setTdeScanOnce(true);
    }

    /**
     * Releases the native session handle; because the class is AutoCloseable, callers can scope it
     * with try-with-resources.
     */
    @Override
    public void close()
    {
        m_sessionHandle.close();
    }

    /**
     * Copies the command outcome and both key ids into a data source result. A missing extract
     * locator counts as failure for every action except Remove, so Remove results may carry a null
     * locator and the others may not.
     */
    ExtractActionService.DatasourceExtractActionResult createDatasourceExtractActionResult(
        ExtractActionService.ExtractAction extractAction,
        String datasourceName,
        HyperCommandResult hyperCommandResult,
        String oldEncryptionKeyId,
        String encryptionKeyId)
    {
        ExtractActionService.DatasourceExtractActionResult result = new ExtractActionService.DatasourceExtractActionResult();
        result.oldEncryptionKeyId = oldEncryptionKeyId;
        result.encryptionKeyId = encryptionKeyId;
        result.oldExtractsDescriptor = hyperCommandResult.oldExtractsDescriptor;
        result.upgradeDocumentVersion = hyperCommandResult.upgradeDocVersion;
        result.extractLocator = hyperCommandResult.extractLocator;
        result.extractsSizeBytes = hyperCommandResult.extractsSizeBytes;

        // A null locator after anything but Remove means the command produced no extracts; the
        // action's string form picks the localized detail, so FullRefresh uses the key
        // "extracts.errors.nothing_to_FullRefresh".
        if (result.extractLocator == null && extractAction != ExtractActionService.ExtractAction.Remove)
        {
            String msg = m_localizedStrings.get("extracts.errors.title", getLanguageCode());
            String det = m_localizedStrings.get("extracts.errors.nothing_to_" + extractAction, getLanguageCode(), "Datasource", datasourceName);
            throw new TableauRuntimeException(msg + "\n" + det, new ServerStatusInfo(new TableauErrorCode(190350583), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // Only incremental refreshes carry the engine summary into the result, so an engine
        // summary "X" becomes " X"; every other action leaves an empty string, which the audit
        // calls receive as is.
        if (extractAction == ExtractActionService.ExtractAction.IncrementalRefresh)
        {
            // Add a leading a space so the summary text will be separated from other summary text.
            result.summary = " " + hyperCommandResult.summary;
        }
        else
        {
            result.summary = "";
        }

        return result;
    }

    /**
     * Mirrors the data source version for workbooks: same locator rule and summary rule, but the
     * message is labelled "Workbook" and carries a different error code.
     */
    ExtractActionService.WorkbookExtractActionResult createWorkbookExtractActionResult(
        ExtractActionService.ExtractAction extractAction,
        String workbookName,
        HyperCommandResult hyperCommandResult,
        String oldEncryptionKeyId,
        String encryptionKeyId)
    {
        ExtractActionService.WorkbookExtractActionResult result = new ExtractActionService.WorkbookExtractActionResult();
        result.oldExtractsDescriptor = hyperCommandResult.oldExtractsDescriptor;
        result.oldEncryptionKeyId = oldEncryptionKeyId;
        result.encryptionKeyId = encryptionKeyId;
        result.upgradeDocumentVersion = hyperCommandResult.upgradeDocVersion;
        result.extractLocator = hyperCommandResult.extractLocator;
        result.extractsSizeBytes = hyperCommandResult.extractsSizeBytes;

        if (extractAction != ExtractActionService.ExtractAction.Remove && result.extractLocator == null)
        {
            String msg = m_localizedStrings.get("extracts.errors.title", getLanguageCode());
            String det = m_localizedStrings.get("extracts.errors.nothing_to_" + extractAction, getLanguageCode(), "Workbook", workbookName);
            throw new TableauRuntimeException(msg + "\n" + det, new ServerStatusInfo(new TableauErrorCode(-69399638), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        if (extractAction == ExtractActionService.ExtractAction.IncrementalRefresh)
        {
            // Add a leading a space so the summary text will be separated from other summary text.
            result.summary = " " + hyperCommandResult.summary;
        }
        else
        {
            result.summary = "";
        }

        return result;
    }

    IHyperEngineWrapper newHyperEngineWrapper(int siteId, ICleanupOnFailureHelper cleanupHelper)
    {
        // The wrapper receives the keychain string as it is at this moment, so any encryption key
        // placed with setEncryptionKeyInKeychain must be set before this call to reach this
        // wrapper.
        return m_hyperEngineWrapperFactory.create(siteId, getSessionId(), getSessionKeychain(), cleanupHelper);
    }

    /**
     * Workbook-specific wrapper function that ensure workbook paths are always added to 
     * the new format extract locator structure prior to calling the native function.
     */
    private void saveWorkbookFile(String twbxPath, FileSaveFlags flags, int siteId, ExtractLocator extractLocator)
    {
        // Redundantly add workbook mapping for extract storage paths
        if (m_extractStorageConfigurationService.isNewStorageEnabled(siteId))
        {
            try
            {
                // Copies every locator item except EXTRACT_FOLDER entries, sized to the full
                // locator, and maps that list under this session's id before the native save.
                ExtractLocator.Builder el = ExtractLocator.builderWithExpectedSize(extractLocator.size());
                extractLocator.forEach(ep -> {
                    if (ep.getType() != ExtractStorageItemType.EXTRACT_FOLDER)
                    {
                        el.add(ep);
                    }
                });

                m_extractStorageService.mapExtractPaths(getSessionId().toString(), el.build());
            }
            catch(Exception ex)
            {
                // A mapping failure is only logged, so the native save below still runs and the
                // caller gets no exception from this step.
                m_logger.error("{}: {}", "extract-bug-failed-to-map-extracts", extractLocator, ex);
            }
        }
        
        // Runs whether or not the mapping step above succeeded; the flag enum is passed as its
        // integer value.
        getVqlSession().SaveWorkbookFile(twbxPath, flags.getValue());
    }

    /**
     * Removes extracts and saves the result to a new temp file. For a workbook, the target data
     * source's hidden name selects which extract goes; for a data source, the content item's own
     * name does, and targetDs is not read in that branch.
     */
    ExtractActionService.ExtractActionResult doNativeApiRemoveExtractAction(
        IContentItemWithExtracts contentItem,
        ICleanupOnFailureHelper cleanupHelper,
        IDatasource targetDs)
    {
        // Each native extract path in this class except updateHyperData begins by resetting the
        // session's query cache timestamp before running its engine command.
        getVqlSession().ResetQueryCacheTimestamp();
        IHyperEngineWrapper deWrapper = newHyperEngineWrapper(contentItem.getSiteId(), cleanupHelper);

        // Read before the engine runs, so it reflects the key in use before the removal.
        String oldEncryptionKeyId = m_extractActionUtil.getEncryptionKeyId(contentItem);

        switch (contentItem.getType())
        {
        case WORKBOOK:
            HyperCommandResult hyperCommandResult = deWrapper.removeExtracts(contentItem, Collections.singletonList(targetDs.getHiddenName()));
            // The new key id stays equal to the old one only while the locator is non-null,
            // meaning extracts remain. When all extracts are gone, the result reports a null key,
            // which marks it as unencrypted.
            ExtractActionService.WorkbookExtractActionResult wbResult = createWorkbookExtractActionResult(
                ExtractActionService.ExtractAction.Remove, targetDs.getHiddenName(), hyperCommandResult, oldEncryptionKeyId,
                hyperCommandResult.extractLocator != null ? oldEncryptionKeyId : null);

            // Checks the session's error state after the engine command and before any file is
            // created, so a native failure leaves no temp file behind.
            throwIfError("extracts.errors." + ExtractActionService.ExtractAction.Remove, "Workbook", contentItem.getName());

            // The temp file belongs to the result from here on; this method deletes it only when
            // the save fails.
            wbResult.reducedTwbxFile = ExtractActionUtil.createTempFile("WorkbookExtractActionRemove", ".tmp");
            try
            {
                saveWorkbookFile(wbResult.reducedTwbxFile.getAbsolutePath(), FileSaveFlags.Save_ArchiveAndPreserveVersion, 
                        contentItem.getSiteId(), wbResult.extractLocator);
            }
            catch (Exception exc)
            {
                // Deletes the partial file before rethrowing; the rethrow of a plain Exception
                // compiles only because nothing in the try body throws a checked exception.
                FileUtil.deleteAndLogFailure(wbResult.reducedTwbxFile);
                throw exc;
            }
            return wbResult;
        case DATASOURCE:
            // For a data source the content name serves both as the removal target and, below, as
            // the name of the data source to save.
            hyperCommandResult = deWrapper.removeExtracts(contentItem, Collections.singletonList(contentItem.getName()));
            ExtractActionService.DatasourceExtractActionResult dsResult = createDatasourceExtractActionResult(
                ExtractActionService.ExtractAction.Remove, contentItem.getName(), hyperCommandResult, oldEncryptionKeyId,
                hyperCommandResult.extractLocator != null ? oldEncryptionKeyId : null);

            throwIfError("extracts.errors." + ExtractActionService.ExtractAction.Remove, "Datasource", contentItem.getName());

            dsResult.tdsxFile = ExtractActionUtil.createTempFile("DatasourceExtractActionRemove", ".tmp");
            try
            {
                // Saved with archive-and-preserve-version flags, the same as the workbook branch,
                // because removal never forces a new archive.
                getVqlSession().SaveDataSourceFile(dsResult.tdsxFile.getAbsolutePath(),
                    contentItem.getName(), FileSaveFlags.Save_ArchiveAndPreserveVersion.getValue());
            }
            catch (Exception exc)
            {
                FileUtil.deleteAndLogFailure(dsResult.tdsxFile);
                throw exc;
            }
            return dsResult;
        default:
            throw new IllegalArgumentException("Unsupported content type: " + contentItem.getType());
        }
    }

    /**
     * Runs create, full refresh or incremental refresh for a workbook, then saves the reduced
     * workbook to a temp file. Create is saved with the force-archive flag; refreshes preserve the
     * document version.
     */
    ExtractActionService.WorkbookExtractActionResult doNativeApiWorkbookExtractAction(
        IWorkbook workbook,
        ExtractActionService.ExtractAction extractAction,
        List<String> allowedDatasourcesByName,
        String secondaryWhitelistString,
        String calculations,
        String overrideEncryptionKeyId,
        ICleanupOnFailureHelper cleanupHelper)
    {
        getVqlSession().ResetQueryCacheTimestamp();
        String oldEncryptionKeyId = m_extractActionUtil.getEncryptionKeyId(workbook);
        // A null or empty override keeps the current key; for example, old "k1" with override ""
        // gives "k1", and override "k2" gives "k2".
        String newEncryptionKeyId = Strings.isNullOrEmpty(overrideEncryptionKeyId) ? oldEncryptionKeyId : overrideEncryptionKeyId;

        IHyperEngineWrapper deWrapper = newHyperEngineWrapper(workbook.getSiteId(), cleanupHelper);
        HyperCommandResult hyperCommandResult;
        // Incremental refresh takes no calculations argument. Any action other than these three is
        // rejected before the engine runs.
        switch (extractAction)
        {
        case Create:
            hyperCommandResult = deWrapper.createExtracts(workbook, allowedDatasourcesByName, secondaryWhitelistString, calculations);
            break;
        case FullRefresh:
            hyperCommandResult = deWrapper.refreshExtracts(workbook, allowedDatasourcesByName, secondaryWhitelistString, calculations);
            break;
        case IncrementalRefresh:
            hyperCommandResult = deWrapper.incrementExtracts(workbook, allowedDatasourcesByName, secondaryWhitelistString);
            break;
        default:
            throw new IllegalArgumentException("Unsupported extractAction: " + extractAction);
        }

        // The result is built before the session error check, so a missing locator fails with the
        // "nothing to" message even if the session also recorded an error.
        ExtractActionService.WorkbookExtractActionResult result = createWorkbookExtractActionResult(extractAction, workbook.getName(), hyperCommandResult, oldEncryptionKeyId, newEncryptionKeyId);

        throwIfError("extracts.errors." + extractAction, "Workbook", workbook.getName());

        // The action name goes into the temp file prefix, for example
        // "WorkbookExtractActionFullRefresh".
        result.reducedTwbxFile = ExtractActionUtil.createTempFile("WorkbookExtractAction" + extractAction, ".tmp");
        try
        {
            // The locator passed here comes from the engine result, so new-storage path mapping
            // uses the extracts just produced.
            saveWorkbookFile(result.reducedTwbxFile.getAbsolutePath(), (extractAction == ExtractActionService.ExtractAction.Create) ?
                FileSaveFlags.Save_ForceArchive : FileSaveFlags.Save_ArchiveAndPreserveVersion,
                workbook.getSiteId(), result.extractLocator);
        }
        catch (Exception exc)
        {
            FileUtil.deleteAndLogFailure(result.reducedTwbxFile);
            throw exc;
        }

        return result;
    }

    /**
     * Data source variant of the workbook action. It adds Append and Replace, which take an
     * external extract file at extractPath instead of the filter and calculation arguments.
     */
    ExtractActionService.DatasourceExtractActionResult doNativeApiDatasourceExtractAction(
        IDatasource datasource,
        ExtractActionService.ExtractAction extractAction,
        String extractPath,
        List<String> allowedDatasourcesByName,
        String secondaryWhitelistString,
        String calculations,
        String overrideEncryptionKeyId,
        ICleanupOnFailureHelper cleanupHelper)
    {
        getVqlSession().ResetQueryCacheTimestamp();
        String oldEncryptionKeyId = m_extractActionUtil.getEncryptionKeyId(datasource);
        String newEncryptionKeyId = Strings.isNullOrEmpty(overrideEncryptionKeyId) ? oldEncryptionKeyId : overrideEncryptionKeyId;

        IHyperEngineWrapper deWrapper = newHyperEngineWrapper(datasource.getSiteId(), cleanupHelper);

        HyperCommandResult hyperCommandResult;
        switch (extractAction)
        {
        case Create:
            hyperCommandResult = deWrapper.createExtracts(datasource, allowedDatasourcesByName, secondaryWhitelistString, calculations);
            break;
        case FullRefresh:
            hyperCommandResult = deWrapper.refreshExtracts(datasource, allowedDatasourcesByName, secondaryWhitelistString, calculations);
            break;
        case IncrementalRefresh:
            hyperCommandResult = deWrapper.incrementExtracts(datasource, allowedDatasourcesByName, secondaryWhitelistString);
            break;
        case Append:
            hyperCommandResult = deWrapper.appendExtract(datasource, extractPath);
            break;
        case Replace:
            // Replace always reports a null new key, whatever the override. Reconciliation
            // therefore treats the replaced extract as unencrypted.
            newEncryptionKeyId = null;
            hyperCommandResult = deWrapper.replaceExtract(datasource, extractPath);
            break;
        default:
            throw new IllegalArgumentException("invalid extract action " + extractAction);
        }

        ExtractActionService.DatasourceExtractActionResult result = createDatasourceExtractActionResult(extractAction, datasource.getName(), hyperCommandResult, oldEncryptionKeyId, newEncryptionKeyId);

        throwIfError("extracts.errors." + extractAction, "Datasource", datasource.getName());

        result.tdsxFile = ExtractActionUtil.createTempFile("DatasourceExtractAction" + extractAction, ".tmp");
        try
        {
            // Saved under the data source's name, with the same Create-versus-others flag choice
            // as the workbook path.
            getVqlSession().SaveDataSourceFile(result.tdsxFile.getAbsolutePath(),
                    datasource.getName(),
                    extractAction == ExtractActionService.ExtractAction.Create? FileSaveFlags.Save_ForceArchive.getValue() : FileSaveFlags.Save_ArchiveAndPreserveVersion.getValue());
        }
        catch (Exception exc)
        {
            FileUtil.deleteAndLogFailure(result.tdsxFile);
            throw exc;
        }

        return result;
    }

    /**
     * Applies a batch of data updates to a data source's Hyper data and saves the tdsx. The old
     * and new key ids are both the current key, because this path does not change encryption.
     */
    ExtractActionService.DatasourceExtractActionResult updateHyperData(
        IDatasource ds,
        @Nonnull List<SourceArtifact> sourceArtifacts,
        String connectionName,
        IHyperDataUpdateActionBatch actionBatch,
        ICleanupOnFailureHelper cleanupHelper)
    {
        String encryptionKeyId = m_extractActionUtil.getEncryptionKeyId(ds);

        IHyperEngineWrapper deWrapper = newHyperEngineWrapper(ds.getSiteId(), cleanupHelper);
        HyperCommandResult hyperCommandResult = deWrapper.updateHyperData(ds, sourceArtifacts, connectionName, actionBatch);
        // Built with the HyperDataUpdate action, so a null locator from the update throws the
        // localized "nothing to" error.
        ExtractActionService.DatasourceExtractActionResult result = createDatasourceExtractActionResult(ExtractActionService.ExtractAction.HyperDataUpdate, ds.getName(), hyperCommandResult, encryptionKeyId, encryptionKeyId);

        result.tdsxFile = ExtractActionUtil.createTempFile("HyperDataUpdateResult", ".tmp");
        try
        {
            getVqlSession().SaveDataSourceFile(result.tdsxFile.getAbsolutePath(),
                    ds.getName(),
                    FileSaveFlags.Save_ArchiveAndPreserveVersion.getValue());
        }
        catch (Exception exc)
        {
            FileUtil.deleteAndLogFailure(result.tdsxFile);
            throw exc;
        }

        return result;
    }

    private ExtractEncryptionState getUpdatedExtractEncryptionState(ContentType contentType, int contentId)
    {
        // The state is re-read from the repository as the service process user, so reconciliation
        // works from persisted state and not from the in-memory content object.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        ExtractEncryptionState state;
        switch (contentType)
        {
        case WORKBOOK:
            state = m_workbookService.getExtractEncryptionState(serviceProcessUser, contentId);
            break;
        case DATASOURCE:
            state = m_datasourceService.getExtractEncryptionState(serviceProcessUser, contentId);
            break;
        default:
            throw new IllegalArgumentException("invalid resource type " + contentType);
        }
        return state;
    }

    /**
     * Checks the engine outcome against the request. Encrypt and Rekey must leave a key id,
     * Decrypt must leave none, and other actions are not checked here.
     */
    private void checkIsEncryptedConsistentWithAction(boolean isEncrypted, ExtractActionService.ExtractAction extractAction)
    {
        if (extractAction == ExtractActionService.ExtractAction.Encrypt
            || extractAction == ExtractActionService.ExtractAction.Rekey)
        {
            if (!isEncrypted)
            {
                throw new TableauRuntimeException("encrypt/rekey action did not encrypt", new ServerStatusInfo(new TableauErrorCode(-1777420693), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
        }
        else if (extractAction == ExtractActionService.ExtractAction.Decrypt)
        {
            if (isEncrypted)
            {
                throw new TableauRuntimeException("decrypt action did not decrypt", new ServerStatusInfo(new TableauErrorCode(-1558754222), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
        }
    }

    /**
     * Each encryption action requires its matching pending state. For example, Encrypt on a
     * resource in Encrypted state throws a conflict; actions that are not encryption actions pass
     * through.
     */
    private void checkExtractActionConsistentWithState(
        ExtractActionService.ExtractAction extractAction,
        ExtractEncryptionState currentState)
    {
        if (extractAction == ExtractActionService.ExtractAction.Decrypt)
        {
            if (currentState != ExtractEncryptionState.PendingDecryption)
            {
                throw new ExtractActionService.ExtractEncryptionActionConflictException("canceling decryption, resource is not in PendingDecryption state");
            }
        }
        else if (extractAction == ExtractActionService.ExtractAction.Encrypt)
        {
            if (currentState != ExtractEncryptionState.PendingEncryption)
            {
                throw new ExtractActionService.ExtractEncryptionActionConflictException("canceling encryption, resource is not in PendingEncryption state");
            }
        }
        else if (extractAction == ExtractActionService.ExtractAction.Rekey)
        {
            if (currentState != ExtractEncryptionState.PendingRekey)
            {
                throw new ExtractActionService.ExtractEncryptionActionConflictException("canceling rekey, resource is not in PendingRekey state");
            }
        }
    }

    /**
     * Chooses the state to persist. Without encryption needed: Create gives Encrypted or
     * Unencrypted from the key; other actions give PendingDecryption or Unencrypted. With
     * encryption needed outside PendingRekey: Encrypted if keyed, else PendingEncryption. With
     * PendingRekey: keyed Rekey or FullRefresh gives Encrypted, other keyed actions keep
     * PendingRekey, and unkeyed gives PendingEncryption.
     */
    private ExtractEncryptionState getFinalEncryptionState(
        boolean needEncryption,
        boolean isEncrypted,
        ExtractActionService.ExtractAction extractAction,
        ExtractEncryptionState currentState)
    {
        ExtractEncryptionState newState;
        // True in every case except "encryption needed and a rekey pending", which the two later
        // branches handle.
        if (!needEncryption || currentState != ExtractEncryptionState.PendingRekey)
        {
            if (needEncryption)
            {
                newState = isEncrypted ? ExtractEncryptionState.Encrypted : ExtractEncryptionState.PendingEncryption;
            }
            else
            {
                if (extractAction == ExtractActionService.ExtractAction.Create)
                {
                    newState = isEncrypted ? ExtractEncryptionState.Encrypted : ExtractEncryptionState.Unencrypted;
                }
                else
                {
                    newState = isEncrypted ? ExtractEncryptionState.PendingDecryption : ExtractEncryptionState.Unencrypted;
                }
            }
        }
        else if (isEncrypted)
        {
            // For example, an IncrementalRefresh with a key on a PendingRekey resource keeps
            // PendingRekey, while a FullRefresh with a key moves it to Encrypted.
            if (extractAction == ExtractActionService.ExtractAction.Rekey || extractAction == ExtractActionService.ExtractAction.FullRefresh)
            {
                newState = ExtractEncryptionState.Encrypted;
            }
            else
            {
                newState = currentState;
            }
        }
        else
        {
            newState = ExtractEncryptionState.PendingEncryption;
        }
        return newState;
    }

    /**
     * Works out the encryption state to persist after an action. It checks, in order: that the
     * engine result fits the action, that any explicit request fits the site mode, and that the
     * current state allows the action. It then rejects contradictions between the action and the
     * needed encryption. Every path either throws a conflict exception or returns a non-null
     * state.
     */
    ExtractEncryptionState reconcileExtractEncryptionState(
        IContentItemWithExtracts content,
        ExtractActionService.ExtractAction extractAction,
        Boolean encryptExtracts,
        String encryptionKeyId)
    {
        // The only evidence of encryption is a non-empty key id on the result; null and "" both
        // mean unencrypted.
        boolean isEncrypted = !Strings.isNullOrEmpty(encryptionKeyId);
        ExtractEncryptionMode encryptionMode = m_siteService.getExtractEncryptionModeLocked(content.getSiteId(), false);
        ExtractEncryptionState currentState = getUpdatedExtractEncryptionState(content.getType(), content.getId());
        m_logger.debug("Site extract encryption mode: {}, current resource state: {}", encryptionMode, currentState);

        // Runs before the site and state checks, so an engine result that does not match the
        // action fails even when the action would also be rejected for another reason.
        checkIsEncryptedConsistentWithAction(isEncrypted, extractAction);

        boolean needEncryption;
        // An explicit caller request wins but must agree with the site mode; null defers to the
        // site mode and the current state.
        if (encryptExtracts != null)
        {
            checkRequestedEncryptionCompatibleWithSite(encryptExtracts, encryptionMode, content.getSiteId(), content.getType(), content.getName(), content.getId());

            needEncryption = encryptExtracts;
        }
        else
        {
            // only enforce encryption mode if encryptExtracts parameter is empty and not user-provided
            needEncryption = isEncryptionDesired(encryptionMode, currentState);
        }

        // Runs after needEncryption is decided but before the contradiction checks, so a wrong
        // pending state is reported first.
        checkExtractActionConsistentWithState(extractAction, currentState);

        // For example, a Decrypt on a site with ENFORCED mode and no explicit request throws here,
        // because needEncryption came out true.
        if (extractAction == ExtractActionService.ExtractAction.Decrypt && needEncryption)
        {
            m_logger.info("canceling decryption, extracts should be encrypted");
            throw new ExtractActionService.ExtractEncryptionActionConflictException("canceling decryption, extracts should be encrypted");
        }
        // Same rule in the other direction: encrypting or rekeying content that should not be
        // encrypted is cancelled.
        if ((extractAction == ExtractActionService.ExtractAction.Encrypt || extractAction == ExtractActionService.ExtractAction.Rekey) && !needEncryption)
        {
            m_logger.info("canceling encryption, extracts should not be encrypted");
            throw new ExtractActionService.ExtractEncryptionActionConflictException("canceling encryption, extracts should not be encrypted");
        }

        ExtractEncryptionState newState = getFinalEncryptionState(needEncryption, isEncrypted, extractAction, currentState);
        m_logger.debug("old encryption state {}, new encryption state {}", currentState, newState);
        return newState;
    }

    /**
     * ENFORCED always needs encryption and DISABLED never does. ENABLED follows the resource:
     * Unencrypted or PendingDecryption mean no, and Encrypted, PendingEncryption or PendingRekey
     * mean yes. Any other mode or state throws IllegalArgumentException.
     */
    private boolean isEncryptionDesired(ExtractEncryptionMode encryptionMode, ExtractEncryptionState currentState)
    {
        boolean needEncryption;
        switch (encryptionMode)
        {
        case ENFORCED:
            needEncryption = true;
            break;
        case DISABLED:
            needEncryption = false;
            break;
        case ENABLED:
            switch (currentState)
            {
            case Unencrypted:
            case PendingDecryption:
                needEncryption = false;
                break;
            case Encrypted:
            case PendingEncryption:
            case PendingRekey:
                needEncryption = true;
                break;
            default:
                throw new IllegalArgumentException("invalid encryption state " + currentState);
            }
            break;
        default:
            throw new IllegalArgumentException("invalid encryption mode " + encryptionMode);
        }
        return needEncryption;
    }

    /**
     * Rejects only requests that contradict a site-wide rule. ENABLED mode accepts both true and
     * false, so it never throws here.
     */
    private void checkRequestedEncryptionCompatibleWithSite(
        boolean encryptExtracts,
        ExtractEncryptionMode encryptionMode,
        int siteId,
        ContentType type,
        String name,
        int id)
    {
        if (encryptExtracts && encryptionMode == ExtractEncryptionMode.DISABLED)
        {
            throw new ExtractActionService.ExtractEncryptionActionConflictException(String.format(
                "extract encryption is disabled on site %s, cannot enable it for %s %s id %s", siteId, type, name, id));
        }
        else if (!encryptExtracts && encryptionMode == ExtractEncryptionMode.ENFORCED)
        {
            throw new ExtractActionService.ExtractEncryptionActionConflictException(String.format(
                "extract encryption is enforced on site %s, cannot disable it for %s %s id %s", siteId, type, name, id));
        }
    }

    /**
     * A null locator means no extracts. A locator with any item that is not an EXTRACT_FOLDER
     * means individual files. Otherwise, including an empty locator, where anyMatch is false, the
     * format is EXTRACT_FOLDER.
     */
    private ExtractStorageFormat getExtractStorageFormat(ExtractLocator extractLocator)
    {
        return extractLocator == null
                    ? ExtractStorageFormat.NO_EXTRACTS
                    : extractLocator
                        .stream()
                        .anyMatch(p -> !p.hasType(ExtractStorageItemType.EXTRACT_FOLDER))
                        ? ExtractStorageFormat.INDIVIDUAL
                        : ExtractStorageFormat.EXTRACT_FOLDER;
    }

    /**
     * Persists a data source extract action in one transaction that rolls back on any exception.
     * Steps: reconcile encryption, lock and reload the row, set version and size, check quota,
     * store the tdsx, delete the temp file, associate extracts and set the format, apply
     * per-action fields, audit, persist, then schedule reindexing. A failure up to the persist
     * step rolls back the transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void updateDatasourceAfterExtractAction(IDatasource datasource,
                                            ExtractActionService.ExtractAction extractAction,
                                            ExtractActionService.DatasourceExtractActionResult result,
                                            Integer taskId,
                                            Integer userId,
                                            Boolean encryptExtracts)
    {
        // When the public.enabled config flag is set, this path is refused outright, before any
        // state is read or changed.
        if (m_app.getBool("public.enabled"))
        {
            throw new UnsupportedOperationException("there are no published data sources in Tableau Public");
        }

        // Parameters start from the data source object as passed in, before the locked reload
        // below.
        ExtractParams extractParams = new ExtractParams(datasource);

        // Remove skips reconciliation; its encryption state is cleared later by
        // setExtractParamsForDatasourceAfterExtractRemoval.
        if (extractAction != ExtractActionService.ExtractAction.Remove)
        {
            ExtractEncryptionState newState = reconcileExtractEncryptionState(datasource, extractAction, encryptExtracts, result.encryptionKeyId);
            if (newState != null)
            {
                extractParams.setExtractEncryptionState(newState.value());
            }
        }

        // If we are trying to update the datasource after an action but the datasource has already been overwritten
        // during the action, the extract action will no longer be valid and we should throw an exception
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(datasource.getSiteId());

        // Captured before the variable is reassigned by the reload, and used for every later
        // write, association and index call.
        final int datasourceId = datasource.getId();
        final int siteId = datasource.getSiteId();

        try
        {
            try
            {
                // lock the datasource row and reload the datasource
                datasource = m_datasourceService.obtainLockAndUpdateDatasource(serviceProcessUser, datasource);
            }
            catch (NotFoundException ex)
            {
                // A missing row at lock time is reported as the data source having been
                // overwritten during the action, not as a plain not-found error.
                throw m_extractActionUtil.datasourceOverwrittenException(extractAction, getLanguageCode(), ex);
            }

            if (result.upgradeDocumentVersion)
            {
                // We needed to upgrade the document version, so we'll need to extract the new document
                // version information from the generated TDSX file and update the datasource.
                DatasourceInfo dsMetaData = m_vqlServerService.extractDatasourceInfoFromDatasourceFile(result.tdsxFile);

                extractParams.setDocumentVersion(dsMetaData.getVersion());
            }

            long fileSize = result.tdsxFile.length();

            // Total size is the package plus its extracts; for example, a 2,000-byte tdsx with
            // 50,000 bytes of extracts records 52,000.
            extractParams.setSize(fileSize + result.extractsSizeBytes);

            // Check the storage quota for all actions other than remove, encryption and storage upgrade,
            // since they can increase disk usage even if no new datasources are created
            if (extractAction != ExtractActionService.ExtractAction.Remove &&
                !extractAction.isEncryptionAction() &&
                extractAction != ExtractActionService.ExtractAction.UpgradeExtractStorage)
            {
                // Runs after the size is set and before anything is stored, so going over quota
                // stops the action before any repository write.
                m_siteService.verifyStorageQuota(serviceProcessUser, null, datasource.getSiteId(), getLanguageCode().getCode());
            }

            if (extractAction != ExtractActionService.ExtractAction.Remove)
            {
                // Non-remove actions keep the extracts separate and store the reduced package;
                // Remove stores the complete package, since no extracts remain to split out.
                storeReducedTdsxAfterExtractAction(siteId, datasourceId, extractParams, result);
            }
            else
            {
                storeCompleteTdsxAfterExtractAction(siteId, datasourceId, extractParams, result);
            }
        }
        finally
        {
            // The temp tdsx is deleted whether storing succeeded or threw, so nothing after this
            // block may read result.tdsxFile.
            FileUtil.deleteAndLogFailure(result.tdsxFile);
        }

        // Runs only after the package is stored; a Remove passes its possibly-null locator and key
        // id through unchanged.
        m_extractStorageService.associateExtractsWithContent(
            serviceProcessUser, ContentType.DATASOURCE, datasourceId, result.extractLocator, result.encryptionKeyId, result.extractsSizeBytes);

        extractParams.setExtractStorageFormat(getExtractStorageFormat(result.extractLocator));            
        
        Date now = new Date();
        // The actor id is null when the session's authenticated user has no user record; only the
        // Append and Replace audits use it.
        Integer actorUserId = getAuthUser().getUser() == null ? null : getAuthUser().getUserId();
        switch(extractAction)
        {
        // Only Create turns on refreshable extracts, clears the creation-pending counter and marks
        // the extracts as encryptable.
        case Create:
            extractParams.setRefreshableExtracts(true);
            extractParams.setExtractsRefreshedAt(now);
            extractParams.setUpdateDataConnection(true);
            extractParams.setExtractCreationPending(0);
            extractParams.setHasEncryptableExtracts(true);
            break;
        case FullRefresh:
        case Replace:
        case HyperDataUpdate:
            extractParams.setExtractsRefreshedAt(now);
            break;
        case IncrementalRefresh:
        case Append:
            extractParams.setExtractsIncrementedAt(now);
            break;
        case Upload:
            break;
        case Remove:
            // The reloaded data source must not have a hyper or dataengine database class;
            // otherwise an IllegalArgumentException rolls the whole transaction back.
            Preconditions.checkArgument(!"hyper".equals(datasource.getDBClass()) && !"dataengine".equals(datasource.getDBClass()));
            setExtractParamsForDatasourceAfterExtractRemoval(extractParams);
            m_dataConnectionService.updateDataConnectionsAfterExtractRemoval(datasourceId);
            // The observer notification is deferred until commit, so a later failure that rolls
            // back the transaction does not announce a removal.
            sendExtractEvent(ExtractLifeCycleEventType.REMOVED, datasource);
            break;
        case UpgradeExtractStorage:
        case Encrypt:
        case Decrypt:
        case Rekey:
            extractParams.setUpdatedAt(now);
            break;
        default:
            m_logger.warn("unhandled extract action {}", extractAction);
            break;
        }

        try
        {
            // Audit failures, including Errors, are only logged, so a failed audit never blocks
            // the update or rolls it back.
            auditDatasourceExtractActionSuccess(datasource, extractAction, result, taskId, userId, datasourceId, actorUserId);
        }
        catch (Throwable e)
        {
            m_logger.warn("Audit for update datasource extract refresh failed", e);
        }

        // Written after the audit, so the audit runs before these parameters are persisted.
        m_datasourceService.updateDatasourceWithExtractParams(serviceProcessUser, datasourceId, extractParams);

        // Queues a search update for the data source; the tracker decides when the work runs.
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
            IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);
    }

    /**
     * Resets every extract-related field: no encryption state, no refresh or increment times, not
     * refreshable or incrementable, no extract data id. It stamps the update time with the current
     * moment.
     */
    @VisibleForTesting
    void setExtractParamsForDatasourceAfterExtractRemoval(ExtractParams extractParams)
    {
        extractParams.setExtractEncryptionState(null);
        extractParams.setExtractsIncrementedAt(null);
        extractParams.setExtractsRefreshedAt(null);
        extractParams.setRefreshableExtracts(false);
        extractParams.setIncrementableExtracts(false);
        extractParams.setRepositoryExtractDataId(null);
        extractParams.setRepositoryExtractDataId(null);
        extractParams.setUpdatedAt(new Date());
        extractParams.setHasEncryptableExtracts(false);
    }

    /**
     * Clears extract fields on one embedded data source by id, then updates its data connections.
     * When called from updateWorkbookAfterExtractAction, the REQUIRED propagation keeps it in that
     * caller's transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @VisibleForTesting
    void updateEmbeddedDatasourceAfterExtractRemoval(int siteId, int datasourceId)
    {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // Read by id as the service process user, so the row reflects the repository and not any
        // object the caller holds.
        IDatasource datasource = m_datasourceService.getDatasource(serviceProcessUser, datasourceId);

        ExtractParams extractParams = new ExtractParams(datasource);
        setExtractParamsForDatasourceAfterExtractRemoval(extractParams);

        m_datasourceService.updateDatasourceWithExtractParams(serviceProcessUser, datasourceId, extractParams);
        m_dataConnectionService.updateDataConnectionsAfterExtractRemoval(datasourceId);
    }

    private void sendExtractEvent(ExtractLifeCycleEventType eventType,
                                  IDatasource ds)
    {
        // The site is looked up again to get its luid, which goes into the event metadata.
        String siteLuid = m_siteService.getSite(ds.getSiteId()).getLuid();

        ExtractChangeMetadata extractEventMetadata = new ExtractChangeMetadata()
            .withChangeEventType(eventType)
            .withContentItem(ds)
            .withSiteLuid(siteLuid);
        m_extractChangeObservationSupport.notifyObserversAfterTransactionCommit(extractEventMetadata);
    }

    /**
     * Only the two refresh actions map to a refresh type; any other action throws, which the
     * workbook path avoids by calling this only from its refresh cases.
     */
    private ExtractRefreshType refreshTypeFromExtractAction(ExtractActionService.ExtractAction extractAction)
    {
        switch (extractAction)
        {
        case FullRefresh:
            return ExtractRefreshType.FullRefresh;
        case IncrementalRefresh:
            return ExtractRefreshType.IncrementalRefresh;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Persists a workbook extract action in one transaction. Steps: reconcile encryption, lock and
     * reload, size and quota, store the reduced and maybe the complete twbx, refresh the checksum,
     * associate extracts, apply per-action updates to the workbook and embedded data sources,
     * persist, audit, touch views, and reindex children.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    IWorkbook updateWorkbookAfterExtractAction(IWorkbook workbook,
                                               ExtractActionService.ExtractAction extractAction,
                                               ExtractActionService.WorkbookExtractActionResult result,
                                               Integer taskId,
                                               Integer userId,
                                               List<Integer> targetDsIds,
                                               Boolean encryptExtracts)
    {

        // Append, Replace, HyperDataUpdate and Upload are data-source-only actions and fail this
        // precondition with IllegalArgumentException.
        Preconditions.checkArgument(extractAction == ExtractActionService.ExtractAction.FullRefresh ||
                                    extractAction == ExtractActionService.ExtractAction.IncrementalRefresh ||
                                    extractAction == ExtractActionService.ExtractAction.Create ||
                                    extractAction == ExtractActionService.ExtractAction.Remove ||
                                    extractAction == ExtractActionService.ExtractAction.Encrypt ||
                                    extractAction == ExtractActionService.ExtractAction.Decrypt ||
                                    extractAction == ExtractActionService.ExtractAction.Rekey ||
                                    extractAction == ExtractActionService.ExtractAction.UpgradeExtractStorage);

        // Used for the lock, quota and removal queries; the Create and refresh branches request a
        // site-less service process user separately.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId());

        ExtractParams extractParams = new ExtractParams(workbook);

        if (extractAction != ExtractActionService.ExtractAction.Remove)
        {
            // Reconciliation happens before the row lock, as in the data source path; Remove skips
            // it and sets its state in the switch below.
            ExtractEncryptionState newState = reconcileExtractEncryptionState(workbook, extractAction, encryptExtracts, result.encryptionKeyId);
            if (newState != null)
            {
                extractParams.setExtractEncryptionState(newState.value());
            }
        }

        // If we are trying to update the workbook after an action but the workbook has already been overwritten
        // during the action, the extract action will no longer be valid and we should throw an exception
        try
        {
            // lock the workbook row and reload the workbook
            workbook = m_workbookService.obtainLockAndUpdateWorkbook(authUser, workbook);
        }
        catch (WorkbookNotFoundException ex)
        {
            // A vanished workbook at lock time is reported as overwritten during the action, using
            // the localized message for this action.
            throw m_extractActionUtil.workbookOverwrittenException(extractAction, getLanguageCode(), ex);
        }

        if (m_app.getBool("public.enabled"))
        {
            // In Tableau Public, check if there is enough space available for
            // the workbook file.
            validatePublicUserQuota(workbook, result.twbxFile.getAbsolutePath());
            extractParams.setSize(result.twbxFile.length());
        }
        else
        {
            // In Tableau Server (both single and multi-node) mode, overall size consists of .twbx size,
            // all extracts sizes and pieces of other files (extract placeholders, etc).
            long otherFileSize = m_reducedWorkbookService.getWorkbookExternalFileSizeMinusExtracts(workbook.getId());
            // Server size is the reduced package, its extracts and any other external files; for
            // example, 1,000 + 40,000 + 500 records 41,500.
            extractParams.setSize(result.reducedTwbxFile.length() + result.extractsSizeBytes + otherFileSize);
        }

        if (extractAction == ExtractActionService.ExtractAction.Create)
        {
            // Clearing the data id means the later complete-twbx store runs for Create only if a
            // repository data id is still set.
            extractParams.setDataId(null);
        }

        if (result.upgradeDocumentVersion)
        {
            // We needed to upgrade the document version, so we'll need to extract the new document
            // version information from the generated TWBX file and update the workbook.
            WorkbookMetaInfo wbMetaData = m_vqlServerService.getWorkbookMetaInfo(result.reducedTwbxFile.getAbsolutePath());

            extractParams.setDocumentVersion(wbMetaData.getVersion());
        }

        // Check the storage quota for all actions other than remove, encryption and storage upgrade,
        // since they can increase disk usage even if no new workbooks are created
        if (extractAction != ExtractActionService.ExtractAction.Remove &&
            !extractAction.isEncryptionAction() &&
            extractAction != ExtractActionService.ExtractAction.UpgradeExtractStorage)
        {
            // Throw an exception if we are not within the storage quota
            m_siteService.verifyStorageQuota(authUser, null, workbook.getSiteId(), getLanguageCode().getCode());
        }

        if (extractAction != ExtractActionService.ExtractAction.Remove)
        {
            // The reduced package is always stored for these actions. The complete package is
            // stored only when the row already tracked a complete-file id. Remove handles storage
            // inside the switch below.
            storeReducedTwbxAfterExtractAction(extractParams, result);
            storeCompleteTwbxAfterExtractActionIfNeeded(extractParams, result);
        }

        // The checksum is recomputed from the complete twbx only for workbooks that already have
        // one; an IOException comes back wrapped as a runtime exception.
        if (workbook.getChecksum() != null)
        {
            String checksum = ExtractActionUtil.wrapIOException(() -> ChecksumUtils.computeChecksumForFile(result.twbxFile));

            extractParams.setChecksum(checksum);
        }

        // Associates extracts before the switch, so Remove's branch-specific storage below happens
        // after association.
        m_extractStorageService.associateExtractsWithContent(
            authUser, ContentType.WORKBOOK, workbook.getId(), result.extractLocator, result.encryptionKeyId, result.extractsSizeBytes);

        extractParams.setExtractStorageFormat(
            getExtractStorageFormat(result.extractLocator));            
        
        Date now = new Date();
        switch(extractAction)
        {
        case Create:
            // sets refreshableExtracts only on datasources selected to return extracts
            m_datasourceService.findByParentWorkbookId(
                 m_authorizationService.getAuthenticatedServiceProcessUser(),
                 workbook.getId())
                 .stream()
                 .filter(ds -> targetDsIds.contains(ds.getId()))
                 .forEach(ds -> {
                        ExtractParams dsExtractParams = new ExtractParams(ds);
                        dsExtractParams.setRefreshableExtracts(true);
                        dsExtractParams.setUpdateDataConnection(true);
                        dsExtractParams.setExtractsRefreshedAt(now);
                        dsExtractParams.setUpdatedAt(now);
                        m_datasourceService.updateDatasourceWithExtractParams(
                            m_authorizationService.getAuthenticatedServiceProcessUser(),
                            ds.getId(),
                            dsExtractParams);
                     });
            extractParams.setRefreshableExtracts(true);
            extractParams.setExtractsRefreshedAt(now);
            extractParams.setExtractCreationPending(0);
            extractParams.setHasEncryptableExtracts(true);
            break;
        case FullRefresh:
            // FullRefresh stamps the refresh time here and then falls through to share the
            // embedded data source update with IncrementalRefresh.
            extractParams.setExtractsRefreshedAt(now);

            // Fall through
        case IncrementalRefresh:
            // The refresh type passed on comes from the actual action, so a fall-through from
            // FullRefresh still records a full refresh on the embedded data sources.
            m_datasourceService.updateWorkbookDatasourceRefreshTimestamps(
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                workbook.getId(),
                refreshTypeFromExtractAction(extractAction),
                now);

            // An identity comparison: after FullRefresh the field holds this very now object, so
            // no increment time is set. After IncrementalRefresh it holds the earlier value, so
            // the increment time is stamped.
            if (extractParams.getExtractsRefreshedAt() != now)
            {
                extractParams.setExtractsIncrementedAt(now);
            }
            break;
        case Remove:
            // Removal works on exactly one embedded data source; null or any other count throws
            // before anything is changed.
            Preconditions.checkArgument(targetDsIds != null && targetDsIds.size() == 1);

            updateEmbeddedDatasourceAfterExtractRemoval(workbook.getSiteId(), targetDsIds.get(0));
            extractParams.setUpdatedAt(now);
            // Queried after the target data source was cleared, so the lists reflect the extracts
            // that remain; the second list keeps only data sources with incremental extracts.
            List<IDatasource> exDatasource = m_datasourceService.findByParentWorkbookId(authUser, workbook.getId())
                                                                                .stream()
                                                                                .filter(ds -> ds.hasRefreshableExtract() || ds.hasIncrementalExtract())
                                                                                .collect(Collectors.toList());
            List<IDatasource> incrementExDatasource = m_datasourceService.findByParentWorkbookId(authUser, workbook.getId()).stream()
                    .filter(IDatasource::hasIncrementalExtract).collect(Collectors.toList());

            // With no extract-bearing data sources left, the workbook loses its refresh and
            // increment state, and storage depends on whether the engine still reported a locator.
            if (exDatasource.isEmpty())
            {
                if (result.extractLocator == null)
                {
                    // if the workbook has a newly added geocoding or geocoding_hyper extract, which have to be saved in a different
                    // directory we would like to keep this extract
                    Optional<ExternalFilesLocator> locator = m_reducedWorkbookService.getExternalFilesAssociatedWithContent(ContentType.WORKBOOK, workbook.getId());
                    // Geocoding is an independent extract, just keep it
                    if (locator.isPresent())
                    {
                        // The only external files allowed to remain here are a single geocoding or
                        // geocoding_hyper file; anything else fails with IllegalStateException.
                        Preconditions.checkState(locator.get().getItems().size() == 1 && (locator.get().containsType(ExternalFileType.GEOCODING) ||
                            locator.get().containsType(ExternalFileType.GEOCODING_HYPER)));
                        storeReducedTwbxAfterExtractAction(extractParams, result);
                    }
                    else
                    {
                        // With nothing external left, the full package is stored and the reduced
                        // and extract ids are cleared, so only the complete-file id points at
                        // content.
                        storeCompleteTwbx(extractParams, result.reducedTwbxFile);
                        extractParams.setReducedDataId(null);
                        extractParams.setRepositoryExtractDataId(null);
                    }

                    // The workbook is marked not encryptable and unencrypted even though
                    // reconciliation was skipped for Remove.
                    extractParams.setHasEncryptableExtracts(false);
                    extractParams.setExtractEncryptionState(ExtractEncryptionState.Unencrypted.value());
                }
                else
                {
                    // we do have datasource extract left
                    storeReducedTwbxAfterExtractAction(extractParams, result);
                }
                extractParams.setExtractsRefreshedAt(null);
                extractParams.setRefreshableExtracts(false);
                extractParams.setExtractsIncrementedAt(null);
                extractParams.setIncrementableExtracts(false);
            }
            else 
            {
                // Some extracts remain but none are incremental, so only the increment fields are
                // cleared and refreshability is kept.
                if (incrementExDatasource.isEmpty())
                {
                    extractParams.setExtractsIncrementedAt(null);
                    extractParams.setIncrementableExtracts(false);
                }
                storeReducedTwbxAfterExtractAction(extractParams, result);
            }
            break;
        case UpgradeExtractStorage:
        case Encrypt:
        case Decrypt:
        case Rekey:
            // These actions change only encryption or storage form, so they just stamp the update
            // time.
            extractParams.setUpdatedAt(now);
            break;
        default:
            throw new IllegalArgumentException("invalid extract action " + extractAction);
        }

        // Persisted before the audit, so the audit runs only after the row update has succeeded.
        m_workbookService.updateWorkbookWithExtractParams(workbook, extractParams);
        try
        {
            // Audit failures are logged and swallowed, so they cannot roll back the transaction.
            auditWorkbookExtractActionSuccess(workbook, extractAction, result, taskId, userId);
        } catch (Throwable e)
        {
            m_logger.warn("Audit for update workbook extract refresh failed", e);
        }

        switch(extractAction)
        {
        case Create:
        case FullRefresh:
        case IncrementalRefresh:
        case Remove:
            // This will trigger reindex of the workbook and its views after the end of the transaction
            for (IView view : workbook.getViews())
            {
                // Only actions that change data touch the views; stamping each view is what
                // triggers reindexing of the views after commit.
                m_workbookService.setUpdatedAt(view, now);
            }
            break;
        case UpgradeExtractStorage:
        case Encrypt:
        case Decrypt:
        case Rekey:
            // nothing, the workbook is already marked as updated through extractParams
            break;
        default:
            throw new IllegalArgumentException("invalid extract action " + extractAction);
        }

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        // UPDATE_CHILDREN is used so the reindex also covers the workbook's children.
        tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
            IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbook.getId());

        return workbook;
    }

    @StructuredLogging("extractActionService.storeCompleteTwbx")
    private void storeCompleteTwbx(ExtractParams extractParams, File twbxFile)
    {
        // Stores the complete package through the "workbook" access. The returned id becomes the
        // data id, and the repository data id is cleared so only the new id is used.
        IAccess dataAccess = m_registry.getAccess("workbook");
        StructuredLogger.addData("repositoryUrl", extractParams.getRepositoryUrl(), "twbxSize", twbxFile.length());

        String dataId = dataAccess.putFile(twbxFile);
        extractParams.setDataId(dataId);
        extractParams.setRepositoryDataId(null);

        StructuredLogger.addData("dataId", dataId);
    }

    /**
     * Stores the complete package only when the row already pointed at a complete file, under
     * either id. Rows tracked only by reduced ids are left that way.
     */
    private void storeCompleteTwbxAfterExtractActionIfNeeded(ExtractParams extractParams, ExtractActionService.WorkbookExtractActionResult result)
    {
        // if the data id already exists, update the entity with the new id
        // (to handle values from the previous schema)
        if (extractParams.getDataId() != null || extractParams.getRepositoryDataId() != null)
        {
            storeCompleteTwbx(extractParams, result.twbxFile);
        }
    }

    @StructuredLogging("extractActionService.storeReducedTwbxAfterExtractAction")
    private void storeReducedTwbxAfterExtractAction(ExtractParams extractParams, ExtractActionService.WorkbookExtractActionResult result)
    {
        // Replace the current extract documents with the new ones
        String repositoryExtractDataUrl = extractParams.getRepositoryUrl() + "/extract";
        StructuredLogger.addData(
            "dataUrl", repositoryExtractDataUrl,
            "twbxSize", result.reducedTwbxFile.length(),
            "extractsSize", result.extractsSizeBytes,
            "extractLocator", result.extractLocator,
            "workbookSize", extractParams.getSize());

        IAccess reducedAccess = m_registry.getAccess("workbook_reduced");
        // The returned id replaces the reduced data id, and clearing the extract data id leaves
        // the reduced package as the only extract reference.
        String reducedDataId = reducedAccess.putFile(result.reducedTwbxFile);

        StructuredLogger.addData("reducedDataId", reducedDataId);
        extractParams.setReducedDataId(reducedDataId);
        extractParams.setRepositoryExtractDataId(null);
    }

    private boolean shouldSaveSeparatedRepositoryFile(int siteId)
    {
        // TDS file will be stored separately only if TDSSaveToTDSService feature is enabled
        return m_featureActivationService.isFeatureActive("TDSSaveToTDSService", siteId);
    }

    private boolean keepTdsFileSaveByExtractActionService(int siteId)
    {
        // Once TDSDisableSaveInMonolith is enabled, the TDS file is not saved here
        return !(m_featureActivationService.isFeatureActive("TDSDisableSaveInMonolith", siteId));
    }

    /**
     * On success, records the separated ids and flags them for update. Any failure is logged and
     * rethrown as a runtime exception carrying status info, which rolls back the caller's
     * transaction.
     */
    private void saveSeparatedRepositoryFileIfNeeded(ExtractParams extractParams, int siteId, int datasourceId, File tdsxFile)
    {
        if (shouldSaveSeparatedRepositoryFile(siteId))
        {
            try
            {
                SeparatedDatasourcePublishingParams params =
                    m_separatedDatasourcePublishingService.saveSeparatedTdsxAndTdsXmlFile(siteId, tdsxFile);
                StructuredLogger.addData("tdsLuid", params.getTdsLuid());
                StructuredLogger.addData("separatedDataId", params.getSeparatedDataId());
                extractParams.setTdsLuid(params.getTdsLuid());
                extractParams.setSeparatedDataId(params.getSeparatedDataId());
                extractParams.setShouldUpdateSeparatedDataIds(true);
            }catch(Exception e)
            {
                String message = String.format("encountered issue for storing separate reduced tdsx for site: '%d' datasource: '%d'", siteId, datasourceId);
                m_logger.error(message, e);
                throw new TableauRuntimeException(message, new ServerStatusInfo(new TableauErrorCode(-1296999863),TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
            }
        }
    }

    @StructuredLogging("extractActionService.storeReducedTdsxAfterExtractAction")
    private void storeReducedTdsxAfterExtractAction(Integer siteId, Integer datasourceId, ExtractParams extractParams, ExtractActionService.DatasourceExtractActionResult result)
    {
        // Replace the current extract documents with the new ones
        String repositoryExtractDataUrl = extractParams.getRepositoryUrl() + "/extract";
        StructuredLogger.addData(
            "dataUrl", repositoryExtractDataUrl,
            "tdsxSize", result.tdsxFile.length(),
            "extractsSize", result.extractsSizeBytes,
            "extractLocator", result.extractLocator,
            "datasourceSize", extractParams.getSize());

        // The two feature flags are checked independently, so the repository store and the
        // separated save can each run or be skipped for a given site.
        if (keepTdsFileSaveByExtractActionService(siteId))
        {
            IAccess reducedAccess = m_registry.getAccess("datasource_reduced");
            String reducedDataId = reducedAccess.putFile(result.tdsxFile);

            StructuredLogger.addData("reducedDataId", reducedDataId);
            extractParams.setReducedDataId(reducedDataId);
        }
        saveSeparatedRepositoryFileIfNeeded(extractParams,siteId, datasourceId, result.tdsxFile);
        // The extract and both complete-file ids are cleared whichever stores ran, leaving at most
        // the reduced id and the separated ids set.
        extractParams.setRepositoryExtractDataId(null);
        extractParams.setDataId(null);
        extractParams.setRepositoryDataId(null);
    }

    /**
     * Used for Remove: the complete package is stored under the "datasource" access when allowed.
     * The reduced and extract ids are then cleared, so the complete-file id is the one left set.
     */
    @StructuredLogging("extractActionService.storeCompleteTdsxAfterExtractAction")
    private void storeCompleteTdsxAfterExtractAction(Integer siteId, Integer datasourceId, ExtractParams extractParams, ExtractActionService.DatasourceExtractActionResult result)
    {
        StructuredLogger.addData(
            "tdsxSize", result.tdsxFile.length(),
                "datasourceSize", extractParams.getSize());

        if (keepTdsFileSaveByExtractActionService(siteId))
        {
            IAccess completeAccess = m_registry.getAccess("datasource");
            String dataId = completeAccess.putFile(result.tdsxFile);
            StructuredLogger.addData("dataId", dataId);
            extractParams.setDataId(dataId);
        }
        saveSeparatedRepositoryFileIfNeeded(extractParams, siteId, datasourceId, result.tdsxFile);
        extractParams.setRepositoryDataId(null);
        extractParams.setReducedDataId(null);
        extractParams.setRepositoryExtractDataId(null);
    }

    private void auditWorkbookExtractActionSuccess(IWorkbook workbook,
                                                   ExtractActionService.ExtractAction extractAction,
                                                   ExtractActionService.WorkbookExtractActionResult result,
                                                   Integer taskId,
                                                   Integer userId)
    {
        // Remove writes no audit entry here. Encryption actions go through the shared encryption
        // audit helper. Actions this switch does not handle throw, and the caller's catch logs
        // them.
        switch (extractAction)
        {
        case Create:
            m_auditService.auditExtractAction("Workbook", workbook.getId(), taskId, HistoricalEventType.CREATE_WORKBOOK_EXTRACTS.id, userId, result.summary);
            break;
        case FullRefresh:
            m_auditService.auditExtractAction("Workbook", workbook.getId(), taskId, HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL.id, userId, result.summary);
            break;
        case IncrementalRefresh:
            m_auditService.auditExtractAction("Workbook", workbook.getId(), taskId, HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL.id, userId, result.summary);
            break;
        case Remove:
            break;
        case UpgradeExtractStorage:
            m_auditService.auditExtractAction("Workbook", workbook.getId(), taskId, HistoricalEventType.UPGRADE_EXTRACT_STORAGE.id, userId, result.summary);
            break;
        case Encrypt:
        case Decrypt:
        case Rekey:
            m_extractActionUtil.auditEncryptionActionSuccess(extractAction, "Workbook", workbook.getId(), result);
            break;
        default:
            throw new IllegalArgumentException("invalid extract action " + extractAction);
        }
    }

    private void auditDatasourceExtractActionSuccess(IDatasource datasource,
                                                        ExtractActionService.ExtractAction extractAction,
                                                        ExtractActionService.DatasourceExtractActionResult result,
                                                        Integer taskId,
                                                        Integer userId,
                                                        int datasourceId,
                                                        Integer actorUserId)
    {
        // Unlike the workbook audit, unknown actions are only logged here. Append and Replace are
        // audited with the acting user and the data source instead of the task, user and summary.
        switch (extractAction)
        {
        case Create:
            m_auditService.auditExtractAction("Datasource", datasourceId, taskId, HistoricalEventType.CREATE_DATASOURCE_EXTRACTS.id, userId, result.summary);
            break;
        case FullRefresh:
            m_auditService.auditExtractAction("Datasource", datasourceId, taskId, HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL.id, userId, result.summary);
            break;
        case IncrementalRefresh:
            m_auditService.auditExtractAction("Datasource", datasourceId, taskId, HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL.id, userId, result.summary);
            break;
        case Append:
            m_auditService.auditAppendToDatasourceExtract(actorUserId, datasource);
            break;
        case Replace:
            m_auditService.auditReplaceDatasourceExtract(actorUserId, datasource);
            break;
        case HyperDataUpdate:
            // Nothing
            break;
        case Upload:
        case Remove:
            break;
        case UpgradeExtractStorage:
            m_auditService.auditExtractAction("Datasource", datasourceId, taskId, HistoricalEventType.UPGRADE_EXTRACT_STORAGE.id, userId, result.summary);
            break;
        case Encrypt:
        case Decrypt:
        case Rekey:
            m_extractActionUtil.auditEncryptionActionSuccess(extractAction, "Datasource", datasourceId, result);
            break;
        default:
            m_logger.warn("unhandled extract action {}", extractAction);
            break;
        }
    }

    private void validatePublicUserQuota(IWorkbook workbook, String completeTwbxPath)
    {
        // Quota is looked up for the workbook's owner, not for the session user.
        IUserStorageQuota userQuota = m_userService.getUserQuota(workbook.getOwnerId());

        long storageAvailable = userQuota.storageAvailable();

        // The workbook's current recorded size is added to the owner's available storage before
        // the native check, so the old version's size counts as free space.
        storageAvailable += workbook.getSize();

        // The native check compares the complete package against the owner's row limit, the
        // adjusted storage and whether extracts are required.
        getVqlSession().CheckPublicUserQuota(completeTwbxPath,
                                             userQuota.rowLimit(),
                                             BigInteger.valueOf(storageAvailable),
                                             userQuota.extractsRequired());
    }

    /**
     * Set the timeout for this particular session. Anything interacting with the data server
     * will time out after this many seconds.
     */
    void setTimeout(Integer timeoutInSeconds)
    {
        m_sessionHandle.setTimeout(timeoutInSeconds);
    }

    void loadWorkbook(String twbPath, IWorkbook workbook)
    {
        // No third argument is passed to the handle's workbook load.
        m_sessionHandle.loadWorkbook(twbPath, workbook, null);
    }

    void setupSessionForWorkbook(IWorkbook workbook, boolean skipExtractValidation, IExtractActionService.IOperationInfoConsumer operationInfoConsumer)
    {
        // Path mapping runs after setup, so the extract paths are mapped under the session id that
        // setup left in place.
        m_sessionHandle.setupSessionForWorkbook(workbook, null, null, skipExtractValidation, true /*publicDatasourceMode*/);
        mapExtractPaths(workbook);
        if (operationInfoConsumer != null)
        {
            operationInfoConsumer.setNativeSessionId(getSessionId().toString());
        }
    }

    /**
     * The keychain-only setup does not map extract paths, because no workbook id is available
     * here.
     */
    void setupSessionForWorkbook(String keychainXml, boolean skipExtractValidation, IExtractActionService.IOperationInfoConsumer operationInfoConsumer)
    {
        m_sessionHandle.setupSessionForWorkbook(keychainXml, skipExtractValidation, true /*publicDatasourceMode*/);
        if (operationInfoConsumer != null)
        {
            operationInfoConsumer.setNativeSessionId(getSessionId().toString());
        }
    }

    void loadDatasource(IDatasource datasource, String tdsPath, boolean skipExtractValidation)
    {
        m_sessionHandle.loadDatasource(datasource, tdsPath, skipExtractValidation);
    }

    void throwIfError(String stringId, Object ... args)
    {
        // Forwards the message key and arguments; the handle raises an error only if the native
        // session recorded one.
        m_sessionHandle.throwIfError(stringId, args);
    }

    void setSessionKeychain(String keychain)
    {
        m_sessionHandle.setKeychain(keychain);
    }

    private void setSessionKeychain(Integer siteId, IContentItemWithSize resourceEmbedsCredentials)
    {
        // Lets the handle derive the keychain from the site and the resource's embedded
        // credentials.
        m_sessionHandle.setKeychain(siteId, resourceEmbedsCredentials);
    }

    void newSessionForDatasource(IDatasource datasource, IExtractActionService.IOperationInfoConsumer operationInfoConsumer)
    {
        // A new session is started first, so the path mapping, the reported id and the keychain
        // all apply to the new session and not the old one.
        m_sessionHandle.newSession();
        mapExtractPaths(datasource);
        if (operationInfoConsumer != null)
        {
            operationInfoConsumer.setNativeSessionId(getSessionId().toString());
        }
        setSessionKeychain(datasource.getSiteId(), datasource);
    }

    void newSessionForDatasourceWhenRefreshingExtracts(IDatasource datasource, IExtractActionService.IOperationInfoConsumer operationInfoConsumer)
    {
        // Refresh variant: no extract path mapping, and the keychain comes from the
        // refresh-specific handle method.
        m_sessionHandle.newSession();
        if (operationInfoConsumer != null)
        {
            operationInfoConsumer.setNativeSessionId(getSessionId().toString());
        }
        m_sessionHandle.setSessionKeychainWhenRefreshingExtractsForDatasource(datasource.getSiteId(), datasource);
    }

    void createSession(Integer impersonateId, boolean usePrivateProtocolPools)
    {
        // The impersonation id and pool choice are passed to the handle unchanged.
        m_sessionHandle.createSession(impersonateId, usePrivateProtocolPools);
    }

    private void mapExtractPaths(IWorkbook workbook)
    {
        // Maps the workbook's stored extract paths under the current session id string.
        m_extractStorageService.mapExtractPathsForWorkbook(m_sessionHandle.getSessionId().toString(), workbook.getId());
    }

    private void mapExtractPaths(IDatasource datasource)
    {
        // Same as the workbook overload, keyed by data source id.
        m_extractStorageService.mapExtractPathsForDatasource(m_sessionHandle.getSessionId().toString(), datasource.getId());
    }

    /**
     * Set up encryption according to the site settings and enforcement state.
     *
     * @return String encryptionKeyId
     */
    String setupEncryptionKeyForCreateExtract(int siteId)
    {
        // convert the root key to a session key
        KeyGenerationResult keyResult = m_extractActionUtil.generateEncryptionKey(siteId);
        // The generated key is carried as base64 text into the keychain; only the key id is
        // returned to the caller.
        String encryptionKey = keyResult.getKey().getBase64();
        // The key id is optional in the result type; an absent id makes get() throw
        // NoSuchElementException.
        String encryptionKeyId = keyResult.getKeyID().get();
        
        // Must run before newHyperEngineWrapper so that the wrapper receives the keychain with
        // this key in it.
        setEncryptionKeyInKeychain(encryptionKey);
        return encryptionKeyId;
    }

    /**
     * Helper function to modify encryption keychain material.
     */
    void setEncryptionKeyInKeychain(String encryptionKey)
    {
        // Parses the session's current keychain string, edits it, and writes it back as a whole.
        Keychain keychain = new Keychain(getSessionKeychain());

        Map<String, String> extractConnection = new HashMap<>();
        // Selects connections whose extract-engine attribute is "true" as the target of the
        // change.
        extractConnection.put("extract-engine", "true");
        // Sets the key attribute to "base64:" followed by the key, or passes null when no key is
        // given.
        keychain.changeConnectionValueAttribute(extractConnection, "encryption-key",
            encryptionKey != null ? String.format("base64:%s", encryptionKey) : null);

        // Writes the edited keychain back to the session; wrappers created earlier keep the
        // keychain they were given.
        setSessionKeychain(keychain.getString());
    }
}
