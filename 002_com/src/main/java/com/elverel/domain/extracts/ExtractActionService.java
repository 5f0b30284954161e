/*
 * Runs extract actions on workbooks and datasources: create, full and incremental refresh, remove,
 * append or replace, upload bookkeeping, encryption and Hyper data updates. Most action methods
 * follow the same order. They configure a fresh ExtractSessionAction, download the reduced or
 * complete package into a temp file, and open a session. They may set up an encryption key, then
 * load the package, run the native action and localize its summary. Last, they persist the result
 * and mark the CleanupOnFailureHelper as succeeded. Create and refresh failures are audited and
 * raise a search-index alert before rethrowing. Finally blocks delete the downloaded and produced
 * temp files.
 */
package com.elverel.domain.extracts;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocaleCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.reducedresource.ExternalFileInfo;
import com.elverel.domain.content.reducedresource.ExternalFileInfoList;
import com.elverel.domain.content.reducedresource.IReducedWorkbookService;
import com.elverel.domain.content.util.CleanupOnFailureHelper;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateActionBatch;
import com.elverel.domain.extracts.dataupdate.SourceArtifact;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.UpdateExtractMode;
import com.elverel.domain.publishing.extracts.IDatasourceExtractPublishingService;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.service.MaterializedViewJobHelper;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.exceptions.AsyncTaskCancelException;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.cache.ExtractOnlyDataConnectionCache;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IRegistry;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.xml.SafeDocumentBuilder;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;
import com.elverel.utils.xml.SafeTransformerFactory;
import com.elverel.web.utils.RedirectUrlUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;
import javax.persistence.PessimisticLockException;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines extract actions on a workbook or datasource like create, refresh, and remove
 */
@Service
public class ExtractActionService implements IExtractActionService, IDatasourceExtractPublishingService {
    private final Logger m_logger = LoggerFactory.getLogger(ExtractActionService.class);

    private final IWorkbookService m_workbookService;
    private final IAuditService m_auditService;
    private final IReducedWorkbookService m_reducedWorkbookService;
    private final IAppConfig m_app;
    private final ILocalizedStrings m_localizedStrings;
    private final IDatasourceService m_datasourceService;
    private final VqlServerService m_vqlServerService;
    private final IExtractRefreshAlertService m_alertService;
    private final IRegistry m_registry;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    private final MaterializedViewJobHelper m_materializedViewJobHelper;

    /**
     * Produces a new session action per call, either for a site id or for a user plus a workgroup
     * session id; every caller here closes it through try-with-resources.
     */
    private final ExtractSessionActionFactory m_extractSessionActionFactory;
    /**
     * Builds the self-contained encryption, decryption or rekey action that the two
     * extractEncryptionAction methods only create and execute.
     */
    private final ExtractEncryptionActionFactory m_extractEncryptionActionFactory;
    /**
     * Shared helper for downloading packages, creating temp files, generating keys, translating
     * lock and cancel exceptions and mapping actions to audit event types.
     */
    private final ExtractActionUtil m_extractActionUtil;
    private final HyperEngineWrapperFactory m_hyperEngineWrapperFactory;
    private final IKeychainService m_keychainService;
    private final IExtractsCommands m_extractsCommands;
    private final IExtractStorageService m_extractStorageService;
    private final IExtractSessionService m_extractSessionService;

    /**
     * Each constant carries the string returned by toString, which feeds temp-file prefixes and
     * datasource localization keys; for example Create yields
     * extracts.status.finished.create.datasource and FullRefresh yields
     * extracts.status.finished.refresh.datasource. The boolean flags only Encrypt, Decrypt and
     * Rekey as encryption actions.
     */
    public enum ExtractAction {
        Upload("upload", false),
        Create("create", false),
        FullRefresh("refresh", false),
        IncrementalRefresh("increment", false),
        Append("append", false),
        Replace("replace", false),
        Encrypt("encrypt", true),
        Decrypt("decrypt", true),
        Rekey("rekey", true),
        Remove("remove", false),
        UpgradeExtractStorage("upgradeExtractStorage", false),
        HyperDataUpdate("hyper_data_update", false);

        /**
         * Changing this text changes the localization keys and temp-file name prefixes built from
         * it.
         */
        private final String m_string;
        private final boolean m_isEncryption;

        ExtractAction(String string, boolean isEncryption) {
            m_string = string;
            m_isEncryption = isEncryption;
        }

        @Override
        public String toString() {
            return m_string;
        }

        public boolean isEncryptionAction() {
            return m_isEncryption;
        }
    }

    /**
     * reducedTwbxFile comes back from the native action and is deleted by the calling method;
     * twbxFile is filled by refreshExtractsForWorkbook when a complete workbook is built.
     */
    public static class WorkbookExtractActionResult extends ExtractActionService.ExtractActionResult {
        public File reducedTwbxFile;
        public File twbxFile;
    }

    /**
     * Holds the rewritten package from the native action, or on upload the reduced file taken from
     * the upload result.
     */
    public static class DatasourceExtractActionResult extends ExtractActionService.ExtractActionResult {
        public File tdsxFile;
    }

    static class ExtractEncryptionActionConflictException extends RuntimeException {
        ExtractEncryptionActionConflictException(String message) {
            super(message);
        }
    }

    /**
     * Mutable result passed between ExtractSessionAction, ExtractActionUtil and this service; its
     * fields are public so each step fills its part. For example, summary arrives holding the
     * native text and is overwritten here with a localized message that embeds that text.
     */
    static class ExtractActionResult implements IExtractActionService.IResult {
        public ExtractLocator extractLocator;
        public long extractsSizeBytes;
        public String summary;
        public boolean upgradeDocumentVersion;
        public String encryptionKeyId; // The encryption key Id used for extract creation/refresh
        public String oldExtractsDescriptor; // The previous extracts descriptor
        public String oldEncryptionKeyId; // The encryption key Id from the previous extracts descriptor
        public String encryptionKeyIdAuditSummary; // The encryption key Id to display in the audit event summary

        @Override
        public String getSummary() {
            return summary;
        }

        @Override
        public long getExtractsSizeBytes() {
            return extractsSizeBytes;
        }
    }

    /**
     * Spring supplies every collaborator; the constructor only stores them and checks none for
     * null.
     */
    @Autowired
    public ExtractActionService(
            IAppConfig app,
            ILocalizedStrings localizedStrings,
            IDatasourceService datasourceService,
            IAuthorizationService authorizationService,
            ISiteService siteService,
            VqlServerService vqlServerService,
            IExtractRefreshAlertService alertService,
            IRegistry registry,
            IPendingItemsTrackerFactory trackerFactory,
            IBridgeFeatureConfigService bridgeFeatureConfigService,
            MaterializedViewJobHelper materializedViewJobHelper,
            IWorkbookService workbookService,
            IAuditService auditService,
            IReducedWorkbookService reducedWorkbookService,
            ExtractSessionActionFactory extractSessionActionFactory,
            ExtractEncryptionActionFactory extractEncryptionActionFactory,
            ExtractActionUtil extractActionUtil,
            HyperEngineWrapperFactory hyperEngineWrapperFactory,
            IKeychainService keychainService,
            IExtractsCommands extractsCommands,
            IExtractStorageService extractStorageService,
            IExtractSessionService extractSessionService) {
        m_app = app;
        m_localizedStrings = localizedStrings;
        m_datasourceService = datasourceService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_vqlServerService = vqlServerService;
        m_alertService = alertService;
        m_registry = registry;
        m_trackerFactory = trackerFactory;
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
        m_materializedViewJobHelper = materializedViewJobHelper;
        m_workbookService = workbookService;
        m_auditService = auditService;
        m_reducedWorkbookService = reducedWorkbookService;
        m_extractSessionActionFactory = extractSessionActionFactory;
        m_extractEncryptionActionFactory = extractEncryptionActionFactory;
        m_extractActionUtil = extractActionUtil;
        m_hyperEngineWrapperFactory = hyperEngineWrapperFactory;
        m_keychainService = keychainService;
        m_extractsCommands = extractsCommands;
        m_extractStorageService = extractStorageService;
        m_extractSessionService = extractSessionService;
    }

    /**
     * Runs once after construction and stops the bean from being created when any of the three
     * required SOS ids is disabled. The error is logged, then raised as a runtime exception
     * carrying a fixed error code, an unclassified source and an unknown status.
     */
    @PostConstruct
    @SuppressFBWarnings(value = "SACM_STATIC_ARRAY_CREATED_IN_METHOD", justification = "method is only called once")
    void postConstruct() {
        String[] mandatorySosIds = new String[]{ "datasource_reduced", "workbook_reduced", "workbook" };

        // Verify that all required SOS IDs are enabled
        for (String id : mandatorySosIds) {
            if (!m_registry.isEnabled(id)) {
                m_logger.error("SOS is disabled for {}, cannot proceed", id);
                throw new TableauRuntimeException(String.format("SOS is disabled for %s, cannot proceed", id),
                        new ServerStatusInfo(
                                new TableauErrorCode(546167219),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        }
    }

    /**
     * Create is refused for file-based connection classes and for the sqlproxy class; Remove also
     * refuses classes that the extract-only connection cache reports. Every other action returns
     * true. Example: a datasource whose class is sqlproxy returns false for Create and Remove but
     * true for FullRefresh.
     */
    public static boolean verifyExtractActionIsSupportedForDatasource(IDatasource ds, ExtractAction extractAction) {
        switch (extractAction) {
            case Create:
                return !ConnectionInfo.isFileBased(ds.getDBClass()) &&
                        !ds.getDBClass().equals("sqlproxy");
            case Remove:
                return !ConnectionInfo.isFileBased(ds.getDBClass()) &&
                        !ExtractOnlyDataConnectionCache.getInstance().getIsExtractOnlyDataConnection(ds.getDBClass()) &&
                        !ds.getDBClass().equals("sqlproxy");
            default:
                return true;
        }
    }

    /**
     * Every temp-file deletion in this class goes through this helper, including deletions inside
     * finally blocks.
     */
    private void deleteTempFile(final File file) {
        FileUtil.deleteAndLogFailure(file);
    }

    /**
     * Downloads the reduced package when the workbook has a reduced data id, otherwise the
     * complete package, into a new temp file whose prefix includes the action text. The caller
     * owns the returned file and must delete it.
     */
    public File getWorkbook(IWorkbook workbook, String action) {
        File tempFile = ExtractActionUtil.createTempFile("currentTwbx" + action, ".tmp");
        try {
            if (workbook.getReducedDataId() != null) {
                m_extractActionUtil.retrieveReducedWorkbook(workbook, tempFile);
            } else {
                m_extractActionUtil.retrieveCompleteWorkbook(workbook, tempFile);
            }
            return tempFile;
        } catch (Throwable e) {
            deleteTempFile(tempFile);
            throw e;
        }
    }

    /**
     * The site is read as the authenticated service process user, not as the user who started the
     * action.
     */
    private ISite getSite(Integer siteId) {
        return m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), siteId);
    }

    /**
     * Only FullRefresh and IncrementalRefresh are mapped; any other ExtractRefreshType value falls
     * out of the switch and throws IllegalArgumentException.
     */
    private ExtractAction extractActionFromRefreshType(ExtractRefreshType refreshType) {
        switch (refreshType) {
            case FullRefresh: return ExtractAction.FullRefresh;
            case IncrementalRefresh: return ExtractAction.IncrementalRefresh;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Encrypted and PendingRekey items get a newly generated site key, placed in the session
     * keychain, and the new key id is returned so the refresh writes with it. Unencrypted,
     * PendingDecryption and PendingEncryption return null, so no key id is passed on. A state
     * outside the switch throws IllegalArgumentException.
     */
    private String setupEncryptionKeyForFullRefresh(IContentItemWithExtracts contentItemWithExtracts, ExtractSessionAction extractSessionAction) {
        ExtractEncryptionState currentEncryptionState = contentItemWithExtracts.getExtractEncryptionState();
        switch (currentEncryptionState) {
            case Encrypted:
            case PendingRekey:
                KeyGenerationResult keyGenerationResult = m_extractActionUtil.generateEncryptionKey(contentItemWithExtracts.getSiteId());
                String newEncryptionKeyBase64 = keyGenerationResult.getKey().getBase64();
                String newEncryptionKeyId = keyGenerationResult.getKeyID().get();
                // put the new key into the session keychain
                extractSessionAction.setEncryptionKeyInKeychain(newEncryptionKeyBase64);
                return newEncryptionKeyId;

            case Unencrypted:
            case PendingDecryption:
            case PendingEncryption:
                return null;
        }
        throw new IllegalArgumentException(String.format("unsupported encryption state %s", currentEncryptionState));
    }

    /**
     * Creates extracts for the workbook datasources named in allowedDsByHiddenName. Without a
     * cached twbx it downloads one and deletes it at the end. The native action is restricted to
     * the allowed datasources. Child datasource ids matching those hidden names scope the workbook
     * update, after which a materialized-view job is queued. Whatever the outcome, the finally
     * block clears the creation-pending flag for those datasources and deletes the temp files.
     */
    @Override
    public WorkbookExtractActionResult createExtractsForWorkbook(
            IWorkbook workbook, File currentTwbxFile, List<String> allowedDsByHiddenName,
            LanguageCode languageCode, LocaleCode localeCode, Integer taskId, Integer userId,
            String secondaryWhitelistString, String materializedCalcOption, IOperationInfoConsumer operationInfoConsumer, boolean encryptExtracts) {
        // Collects only files this call created; a twbx passed in by the caller is not added, so
        // it survives the call.
        List<File> autoDeleteFiles = new ArrayList<>();
        ExtractAction extractAction = ExtractAction.Create;
        // The cleanup helper closes before the session action because resources close in reverse
        // order; it is told of success only after the database update and job queueing.
        try (ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(workbook.getSiteId());
             CleanupOnFailureHelper cleanupOnFailureHelper = new CleanupOnFailureHelper()) {

            extractSessionAction.setWarningsAsErrors(true);
            extractSessionAction.setLanguageCode(languageCode);
            extractSessionAction.setLocaleCode(localeCode);
            extractSessionAction.setTimeoutBasedOnSite();

            if (currentTwbxFile == null) {
                // Download the twbx workbook file if not cached locally. This will be deleted upon return.
                currentTwbxFile = getWorkbook(workbook, ExtractAction.Create.toString());
                autoDeleteFiles.add(currentTwbxFile);
            }
            // Get a new session from VQL Server. We'll keep using this session until we return.
            extractSessionAction.setupSessionForWorkbook(workbook, true, operationInfoConsumer);

            // Example: encryptExtracts true and hasEncryptableExtracts false set up a new key for
            // the site and pass its id to the native action. If encryption is off, or the workbook
            // already has encryptable extracts, the id is null.
            String encryptionKeyId = ((Boolean.TRUE.equals(encryptExtracts)) && !workbook.hasEncryptableExtracts())
                    ? extractSessionAction.setupEncryptionKeyForCreateExtract(workbook.getSiteId())
                    : null;

            // Restrict the extract action to the allowed datasources
            extractSessionAction.setDatasourceFilter(allowedDsByHiddenName);

            // Load the workbook into the VQL Server session.
            extractSessionAction.loadWorkbook(currentTwbxFile.getAbsolutePath(), workbook);

            // The native create runs through ExtractActionUtil's cancel-exception wrapper with the
            // request language; the cleanup helper is handed to the native action together with
            // the allowed names, whitelist, calc option and key id.
            WorkbookExtractActionResult actionResult = m_extractActionUtil.wrapTableauCancelException(
                    languageCode,
                    () -> extractSessionAction.doNativeApiWorkbookExtractAction(workbook, extractAction,
                            allowedDsByHiddenName, secondaryWhitelistString, materializedCalcOption, encryptionKeyId, cleanupOnFailureHelper)
            );
            // The reduced twbx returned by the native action is added to the delete list right
            // away, so it is removed even if a later step fails.
            autoDeleteFiles.add(actionResult.reducedTwbxFile);

            // Localize the summary
            actionResult.summary = m_localizedStrings.get("extracts.status.finished.create.workbook", languageCode,
                    new Object[]{ actionResult.extractLocator, workbook.getName(), actionResult.summary });

            // Adds encryption key id details to the result, localized with the same language code
            // as the summary.
            m_extractActionUtil.addEncryptionKeyIdInfo(actionResult, languageCode);

            // Re-reads the workbook's child datasources as the service process user and keeps the
            // ids whose hidden names were allowed; these ids scope the workbook update below.
            List<Integer> targetDsIds = m_datasourceService.findByParentWorkbookId(m_authorizationService.getAuthenticatedServiceProcessUser(), workbook.getId())
                    .stream()
                    .filter(ds -> allowedDsByHiddenName.contains(ds.getHiddenName()))
                    .map(ISearchServiceItem::getId)
                    .collect(Collectors.toList());

            // The caller's encryptExtracts flag is passed through here, unlike refresh and remove,
            // which pass null.
            IWorkbook updatedWorkbook = extractSessionAction.updateWorkbookAfterExtractAction(workbook, extractAction, actionResult, taskId, userId, targetDsIds, encryptExtracts);
            m_materializedViewJobHelper.queueMaterializedViewJobForExtractRefreshOrCreate(updatedWorkbook, materializedCalcOption);
            // Success is marked only after the database update and the view-job queueing, so an
            // exception from either leaves the helper unmarked.
            cleanupOnFailureHelper.setOperationSucceeded();
            extractSessionAction.close();
            return actionResult;

        } catch (ObjectOptimisticLockingFailureException | PessimisticLockException e) {
            auditExtractActionFailure(extractAction, "Workbook", workbook.getId(), taskId, e);
            updateWorkbookSolrIndexFailedAlertStatus(workbook.getId());
            throw m_extractActionUtil.workbookOverwrittenException(extractAction, languageCode, e);
        } catch (Exception e) {
            auditExtractActionFailure(extractAction, "Workbook", workbook.getId(), taskId, e);
            updateWorkbookSolrIndexFailedAlertStatus(workbook.getId());
            throw e; // just rethrow
        } finally {
            // Runs on success and failure alike; unsetWorkbookExtractCreationPending requires
            // allowedDsByHiddenName to be non-null and non-empty for this step to complete.
            unsetWorkbookExtractCreationPending(workbook, allowedDsByHiddenName);
            for (final File file : autoDeleteFiles) {
                deleteTempFile(file);
            }
        }
    }

    /**
     * Removes one datasource's extract inside an existing web-authoring session rather than a
     * stored workbook. It reads the storage items tied to the session, completes the keychain with
     * their key id, and runs the removal through a Hyper engine wrapper. The new locator, key id
     * and size are then recorded against the session, and the session's command history is
     * cleared. A session with no associated extracts throws IllegalStateException.
     */
    @Override
    public void removeExtractForWorkbookInWebAuth(
            IAuthenticatedUser user, IVqlSessionId vqlSessionId, String keychain, String targetDsName, int siteId) {
        try (CleanupOnFailureHelper cleanupOnFailureHelper = new CleanupOnFailureHelper()) {
            ExtractStorageItemSet extractStorageItems = m_extractSessionService.getExtractsAssociatedWithSession(
                    vqlSessionId.toString(),
                    IExtractSession.SessionType.Workbook
            ).orElseThrow(IllegalStateException::new);
            // The keychain parameter is replaced by its completed, persistable form before the
            // wrapper is built with it.
            keychain = m_keychainService.completePersistableKeychain(keychain, extractStorageItems.getEncryptionKeyId(), siteId);

            IHyperEngineWrapper deWrapper = m_hyperEngineWrapperFactory.create(
                    siteId, vqlSessionId, keychain, null);

            IHyperEngineWrapper.RemoveExtractActionResult removeExtractActionResult = deWrapper.removeExtractsFromDatasourceInWebAuth(
                    siteId,
                    extractStorageItems,
                    targetDsName);

            // Storage and session records are updated only after the wrapper returns, so a failed
            // removal leaves them untouched.
            m_extractStorageService.updateExtractAndSession(
                    user,
                    removeExtractActionResult.extractLocator,
                    removeExtractActionResult.encryptionKeyId,
                    removeExtractActionResult.size,
                    vqlSessionId.toString(),
                    IExtractSession.SessionType.Workbook
            );

            m_extractsCommands.clearHistory(vqlSessionId, true);
            // Success is marked only after the history clear, the last step of the removal.
            cleanupOnFailureHelper.setOperationSucceeded();
        }
    }

    /**
     * Removes the extract of a single target datasource from a workbook. It always starts from the
     * reduced workbook, restricts the session to the target's hidden name and uses the fixed
     * remove timeout instead of the site-based one. Unlike create and refresh, failures are
     * neither audited nor alerted here; only lock conflicts are translated into a localized
     * overwritten exception.
     */
    @Override
    public WorkbookExtractActionResult removeExtractForWorkbook(IWorkbook workbook, LanguageCode languageCode, LocaleCode localeCode,
                                                                Integer userId, IDatasource targetDs) {

        List<File> tempFiles = new ArrayList<>();

        // Get a new session from VQL Server. We'll keep using this session until we return.
        try (ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(workbook.getSiteId());
             CleanupOnFailureHelper cleanupOnFailureHelper = new CleanupOnFailureHelper()) {

            extractSessionAction.setWarningsAsErrors(true);
            extractSessionAction.setLanguageCode(languageCode);
            extractSessionAction.setLocaleCode(localeCode);
            extractSessionAction.setTimeout(S_REMOVE_EXTRACT_TIMEOUT);

            // Download the reduced workbook file. This will be deleted upon return.
            File currentReducedTwbxFile = m_extractActionUtil.getReducedWorkbook(workbook, ExtractAction.Remove.toString());
            tempFiles.add(currentReducedTwbxFile);

            extractSessionAction.setupSessionForWorkbook(workbook, true, null);

            // Restrict the action to the target datasource
            List<String> dsFilter = new ArrayList<>();
            dsFilter.add(targetDs.getHiddenName());
            extractSessionAction.setDatasourceFilter(dsFilter);

            // Load the workbook into the VQL Server session.
            extractSessionAction.loadWorkbook(currentReducedTwbxFile.getAbsolutePath(), workbook);

            // Perform the actual remove extracts action via VQL Server
            WorkbookExtractActionResult actionResult;
            try {
                // The cast relies on doNativeApiRemoveExtractAction returning a workbook result
                // when handed a workbook.
                actionResult = (WorkbookExtractActionResult)
                        extractSessionAction.doNativeApiRemoveExtractAction(workbook, cleanupOnFailureHelper, targetDs);
            } catch (AsyncTaskCancelException taskCancelEx) {
                // A cancellation gets a localized detail naming the workbook type and the target
                // datasource id stacked onto it, then propagates.
                taskCancelEx.stackMessage(m_localizedStrings.get("extracts.errors.operation_cancelled_detail", languageCode,
                        new Object[]{IPublishedResource.Type.Workbook.toString(), targetDs.getId()}));
                throw taskCancelEx;
            }
            // The reduced twbx from the remove action is queued for deletion alongside the
            // downloaded one.
            tempFiles.add(actionResult.reducedTwbxFile);

            // Localize the summary
            actionResult.summary = m_localizedStrings.get("extracts.status.finished.remove.workbook", languageCode,
                    new Object[]{ workbook.getName(), actionResult.summary });

            // Persist changes to the database
            ExtractAction extractAction = ExtractAction.Remove;
            // Only the target datasource id scopes the update; the task id and encryption flag are
            // null, unlike create, which passes the caller's values.
            List<Integer> targetIds = Collections.singletonList(targetDs.getId());
            Integer taskId = null;
            Boolean encryptExtracts = null;

            IWorkbook updatedWorkbook = extractSessionAction.updateWorkbookAfterExtractAction(workbook, extractAction, actionResult, taskId, userId, targetIds, encryptExtracts);
            // Queues the materialized-view job for removal rather than the create-or-refresh
            // variant.
            m_materializedViewJobHelper.queueMaterializedViewJobForExtractRemoval(updatedWorkbook);

            cleanupOnFailureHelper.setOperationSucceeded();
            return actionResult;

        } catch (ObjectOptimisticLockingFailureException | PessimisticLockException e) {
            throw m_extractActionUtil.workbookOverwrittenException(ExtractAction.Remove, languageCode, e);
        } finally {
            for (File file : tempFiles) {
                deleteTempFile(file);
            }
        }
    }

    /**
     * Shared by both remove methods in place of the site-based timeout that create and refresh
     * use; the value goes to setTimeout as is.
     */
    static final int S_REMOVE_EXTRACT_TIMEOUT = 180;

    /**
     * Removes a datasource's extract. A null datasource fails the precondition before any temp
     * file exists. The method downloads the reduced package, opens a new session, loads it, runs
     * the native remove and localizes the summary. It then persists with encryptExtracts false and
     * no task id. Only lock conflicts are translated.
     */
    @Override
    public DatasourceExtractActionResult removeExtractForDatasource(
            IDatasource datasource, LanguageCode languageCode, LocaleCode localeCode, Integer userId) {
        Preconditions.checkArgument(datasource != null);

        List<File> tempFiles = new ArrayList<>();
        // Created before the try so the finally block deletes it even if the session action cannot
        // be created.
        File datasourceRepoFile = ExtractActionUtil.createTempFile("datasourceRemoveRepo", ".tmp");
        tempFiles.add(datasourceRepoFile);

        // Get a new session from VQL Server. We'll keep using this session until we return.
        try (ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(datasource.getSiteId());
             CleanupOnFailureHelper cleanupOnFailureHelper = new CleanupOnFailureHelper()) {

            extractSessionAction.setWarningsAsErrors(true);
            extractSessionAction.setLanguageCode(languageCode);
            extractSessionAction.setLocaleCode(localeCode);
            extractSessionAction.setTimeout(S_REMOVE_EXTRACT_TIMEOUT);

            // Download the reduced datasource file. This will be deleted upon return.
            m_extractActionUtil.retrieveReducedDatasource(datasource, datasourceRepoFile);

            extractSessionAction.newSessionForDatasource(datasource, null);

            // Load the datasource into the VQL Server session.
            extractSessionAction.loadDatasource(datasource, datasourceRepoFile.getAbsolutePath(), false);

            // Perform the remove extracts action via VQL Server
            DatasourceExtractActionResult actionResult;
            try {
                // The cast relies on the native remove returning a datasource result when handed a
                // datasource.
                actionResult = (DatasourceExtractActionResult)
                        extractSessionAction.doNativeApiRemoveExtractAction(datasource, cleanupOnFailureHelper, datasource);
            } catch (AsyncTaskCancelException taskCancelEx) {
                // Stacks a localized detail naming the datasource type and id onto the
                // cancellation before rethrowing.
                taskCancelEx.stackMessage(m_localizedStrings.get("extracts.errors.operation_cancelled_detail", languageCode,
                        new Object[]{IPublishedResource.Type.Datasource.toString(), datasource.getId()}));
                throw taskCancelEx;
            }

            // Localize the summary
            actionResult.summary = m_localizedStrings.get("extracts.status.finished.remove.datasource", languageCode,
                    new Object[]{ datasource.getName(), actionResult.summary });
            // The rewritten package from the native action is a temp file owned here and deleted
            // in finally.
            tempFiles.add(actionResult.tdsxFile);

            // Persist changes to the database
            ExtractAction extractAction = ExtractAction.Remove;
            Integer taskId = null;
            boolean encryptExtracts = false;
            extractSessionAction.updateDatasourceAfterExtractAction(datasource, extractAction, actionResult, taskId, userId, encryptExtracts);
            cleanupOnFailureHelper.setOperationSucceeded();
            return actionResult;

        } catch (ObjectOptimisticLockingFailureException | PessimisticLockException e) {
            throw m_extractActionUtil.datasourceOverwrittenException(ExtractAction.Remove, languageCode, e);
        } finally {
            for (File file : tempFiles) {
                deleteTempFile(file);
            }
        }
    }

    /**
     * Runs a full or incremental refresh of a workbook's allowed datasources. Incremental
     * refreshes also get the native task timeout, and the session setup flag is true only for full
     * refresh. Live connections are skipped while loading, allowed during the native action and
     * skipped again before the database update. A new key is created only by full refresh of an
     * encrypted or pending-rekey workbook. Unlike create, this path leaves the creation-pending
     * flag alone.
     */
    @Override
    public WorkbookExtractActionResult refreshExtractsForWorkbook(
            IWorkbook workbook, File currentReducedTwbxFile, ExtractRefreshType refreshType, List<String> allowedDatasourcesByName,
            LanguageCode languageCode, LocaleCode localeCode, Integer taskId, Integer userId,
            String secondaryWhitelistString, String materializedCalcOption, IOperationInfoConsumer operationInfoConsumer) {

        List<File> autoDeleteFiles = new ArrayList<>();
        // Resolved before the try so the catch blocks can audit with it; an unsupported refresh
        // type throws here, before a session or audit exists.
        ExtractAction extractAction = extractActionFromRefreshType(refreshType);
        // Get a new session from VQL Server. We'll keep using this session until we return.
        try (ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(workbook.getSiteId());
             CleanupOnFailureHelper cleanupOnFailureHelper = new CleanupOnFailureHelper()
        ) {

            extractSessionAction.setWarningsAsErrors(true);
            extractSessionAction.setLanguageCode(languageCode);
            extractSessionAction.setLocaleCode(localeCode);
            extractSessionAction.setTimeoutBasedOnSite();
            if (refreshType == ExtractRefreshType.IncrementalRefresh) {
                extractSessionAction.setNativeTaskTimeout();
            }

            if (currentReducedTwbxFile == null) {
                // Download the reduced workbook file if not cached locally. This will be deleted upon return.
                currentReducedTwbxFile = m_extractActionUtil.getReducedWorkbook(workbook, refreshType.toString());
                autoDeleteFiles.add(currentReducedTwbxFile);
            }

            // The second argument is true only for FullRefresh.
            extractSessionAction.setupSessionForWorkbook(workbook, refreshType == ExtractRefreshType.FullRefresh, operationInfoConsumer);

            // Skip live connections while the workbook is being loaded.
            extractSessionAction.setSkipLiveConnections(true);

            // doNativeApiWorkbookExtractAction requires a datasource name filter.
            extractSessionAction.setDatasourceFilter(allowedDatasourcesByName);

            // Key setup happens after the session is configured but before the workbook is loaded,
            // so the new key is already in the keychain when loading begins.
            String encryptionKeyId = (refreshType == ExtractRefreshType.FullRefresh)
                    ? setupEncryptionKeyForFullRefresh(workbook, extractSessionAction)
                    : null;

            // Load the workbook into the VQL Server session.
            extractSessionAction.loadWorkbook(currentReducedTwbxFile.getAbsolutePath(), workbook);

            // Allow doNativeApiWorkbookExtractAction to access data from live connections
            extractSessionAction.setSkipLiveConnections(false);

            // The native refresh runs inside ExtractActionUtil's cancel-exception wrapper with the
            // same arguments as create, plus the key id chosen above.
            WorkbookExtractActionResult actionResult = m_extractActionUtil.wrapTableauCancelException(
                    languageCode,
                    () -> extractSessionAction.doNativeApiWorkbookExtractAction(workbook, extractAction,
                            allowedDatasourcesByName, secondaryWhitelistString, materializedCalcOption, encryptionKeyId, cleanupOnFailureHelper)
            );
            autoDeleteFiles.add(actionResult.reducedTwbxFile);

            // Build the complete workbook file when public is enabled or the workbook has data items
            if (m_app.getBool("public.enabled") || workbook.getRepositoryDataId() != null || workbook.getDataId() != null) {
                actionResult.twbxFile = m_reducedWorkbookService.constructCompleteWorkbookFileForPublicRefresh(
                        extractSessionAction.getSessionId().toString(), workbook, actionResult.reducedTwbxFile.getAbsolutePath(), actionResult.extractLocator);
                autoDeleteFiles.add(actionResult.twbxFile);
            }

            // Skip live connections again before updating the workbook
            extractSessionAction.setSkipLiveConnections(true);

            // Localize the summary
            actionResult.summary = m_localizedStrings.get("extracts.status.finished." + refreshType + ".workbook", languageCode,
                    new Object[]{ actionResult.extractLocator, workbook.getName(), actionResult.summary });

            m_extractActionUtil.addEncryptionKeyIdInfo(actionResult, languageCode);

            // update the workbook's database entity
            Boolean encryptExtracts = null;

            // Null target ids are passed here, where create passes the explicit list of allowed
            // datasource ids.
            IWorkbook updatedWorkbook = extractSessionAction.updateWorkbookAfterExtractAction(workbook, extractAction, actionResult, taskId, userId, null, encryptExtracts);
            m_materializedViewJobHelper.queueMaterializedViewJobForExtractRefreshOrCreate(updatedWorkbook, materializedCalcOption);

            cleanupOnFailureHelper.setOperationSucceeded();
            return actionResult;

        } catch (ObjectOptimisticLockingFailureException | PessimisticLockException e) {
            // The audit receives the lock exception's cause, while the overwritten exception is
            // built from the lock exception itself.
            auditExtractActionFailure(extractAction, "Workbook", workbook.getId(), taskId, e.getCause());
            updateWorkbookSolrIndexFailedAlertStatus(workbook.getId());
            throw m_extractActionUtil.workbookOverwrittenException(extractAction, languageCode, e);
        } catch (Exception e) {
            auditExtractActionFailure(extractAction, "Workbook", workbook.getId(), taskId, e);
            updateWorkbookSolrIndexFailedAlertStatus(workbook.getId());
            throw e; // just rethrow
        } finally {
            for (final File file : autoDeleteFiles) {
                deleteTempFile(file);
            }
        }
    }

    /**
     * Builds an ExtractEncryptionAction for the workbook and runs it; session, key and persistence
     * work all happen inside that action.
     */
    @Override
    public IResult extractEncryptionActionForWorkbook(
            IWorkbook workbook,
            ExtractEncryptionActionType action,
            LanguageCode languageCode,
            IOperationInfoConsumer operationInfoConsumer
    ) {
        ExtractEncryptionAction encryptionAction = m_extractEncryptionActionFactory.create(workbook, action, languageCode, operationInfoConsumer);
        return encryptionAction.execute();
    }
    /**
     * Finds the first zip entry whose name ends with tds and copies it into tempDir. It writes a
     * purged copy without the entry's first extract element and copies that back over the entry
     * through a zip FileSystem. repoFile itself is changed and returned. With no matching entry,
     * or no extract element, the archive is unchanged. Example: an entry ds.tds produces
     * tempDir/ds.tds and tempDir/purgedds.tds.
     */
    @SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE", justification = "false positive")
    public File removeExtractTag(File repoFile, File tempDir) throws IOException {
        String datasourceZipFile = null;
        // Nested try clause in order to close the possible file handler
        try(ZipInputStream zipStream = new ZipInputStream(Files.newInputStream(repoFile.getAbsoluteFile().toPath()))) {
            for (ZipEntry entry = zipStream.getNextEntry(); entry != null ; entry = zipStream.getNextEntry()) {
                String entryName = entry.getName();
                if (entryName.endsWith("tds")) {
                    datasourceZipFile = entryName;
                    break;
                }
            }
        }

        if (datasourceZipFile != null) {
            // The null ClassLoader cast selects the newFileSystem(Path, ClassLoader) overload; the
            // zip file system writes the replaced entry back into repoFile when it closes.
            try (FileSystem zipSystem = FileSystems.newFileSystem(repoFile.toPath(), (ClassLoader) null)) {
                Path datasourceFile = zipSystem.getPath(datasourceZipFile);
                // Only the entry's last path segment is used, so a nested entry such as dir/ds.tds
                // lands directly in tempDir as ds.tds.
                final File file = Paths.get(tempDir.getAbsolutePath(), datasourceFile.getFileName().toString()).toFile();

                // Files.copy without REPLACE_EXISTING throws if tempDir already holds a file of
                // that name.
                Files.copy(datasourceFile, file.toPath());
                final File outFile = Paths.get(tempDir.getAbsolutePath(), "purged" + datasourceFile.getFileName()).toFile();
                final boolean fileRemoved = removeTag(file, "extract", outFile);
                if(fileRemoved) {
                    Files.copy(outFile.toPath(), datasourceFile, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        return repoFile;
    }

    /**
     * Parses inputFile with the safe DOM builder, removes only the first element named tagName in
     * document order and serializes the document as UTF-8 into outFile. It returns false when no
     * such element exists, leaving outFile created but empty. Any parse or transform error is
     * logged and also returns false.
     */
    private boolean removeTag(final File inputFile, final String tagName, File outFile) {
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter( Files.newOutputStream(outFile.toPath()), StandardCharsets.UTF_8))) {
            final SafeDocumentBuilder dbf = SafeDocumentBuilderFactory.newSafeDocumentBuilder();
            final Document doc = dbf.parse(inputFile);
            final NodeList tagElements = doc.getElementsByTagName(tagName);

            if(tagElements.getLength() != 0) {
                Element toRemove = (Element) tagElements.item(0);
                Node parent = toRemove.getParentNode();
                parent.removeChild(toRemove);

                DOMSource source = new DOMSource(doc);
                StreamResult streamResult = new StreamResult(out);
                Transformer transformer = SafeTransformerFactory.newSafeTransformer();
                transformer.transform(source, streamResult);
                return true;
            }

            return false;
        } catch (Exception ex) {
            m_logger.error("error in remove {}", tagName, ex);
        }
        return false;
    }

    /**
     * Creates an extract for a datasource. The reduced package is used when a reduced data id
     * exists, otherwise the complete one. Its tds entry loses its extract element before loading,
     * and the native action is restricted to the datasource's own name. Success clears the
     * datasource's search-index alert; failure audits and sets it. The finally block clears the
     * creation-pending flag and deletes the temp file and directory.
     */
    @Override
    public DatasourceExtractActionResult createExtractsForDatasource(
            IDatasource datasource, LanguageCode languageCode, LocaleCode localeCode, Integer taskId, Integer userId, String secondaryWhitelistString, String materializedCalcOption,
            IOperationInfoConsumer operationInfoConsumer, boolean encryptExtracts) {

        File tdsxOrigFile = ExtractActionUtil.createTempFile("currentTdsxCreate", ".tmp");
        // The directory receives the extracted tds and its purged copy during removeExtractTag.
        File tmpDest = ExtractActionUtil.createTempDirectory("currentTdsxCreateTempFolder").toFile();
        ExtractAction extractAction = ExtractAction.Create;

        // Get a new session from VQL Server. We'll keep using this session until we return.
        try (ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(datasource.getSiteId());
             CleanupOnFailureHelper cleanupOnFailureHelper = new CleanupOnFailureHelper()) {
            extractSessionAction.setWarningsAsErrors(true);
            extractSessionAction.setLanguageCode(languageCode);
            extractSessionAction.setLocaleCode(localeCode);
            extractSessionAction.setTimeoutBasedOnSite();

            if (datasource.getReducedDataId() != null) {
                m_extractActionUtil.retrieveReducedDatasource(datasource, tdsxOrigFile);
            } else {
                // Download the complete datasource file. This will be deleted upon return.
                m_extractActionUtil.retrieveCompleteDatasource(datasource, tdsxOrigFile);
            }

            // Strip the extract element from the packaged datasource before loading it
            final File tdsxModifiedFile = ExtractActionUtil.wrapIOException(() -> removeExtractTag(tdsxOrigFile, tmpDest));

            extractSessionAction.newSessionForDatasource(datasource, operationInfoConsumer);

            // A key is set up whenever encryption is requested; unlike workbook create, existing
            // encryptable extracts are not checked.
            String encryptionKeyId = encryptExtracts
                    ? extractSessionAction.setupEncryptionKeyForCreateExtract(datasource.getSiteId())
                    : null;

            // Load the datasource into the VQL Server session.
            extractSessionAction.loadDatasource(datasource, tdsxModifiedFile.getAbsolutePath(), false);

            // The filter uses the datasource's display name, not the hidden name that the workbook
            // methods match on.
            ArrayList<String> allowedDatasourcesByName = new ArrayList<>();
            allowedDatasourcesByName.add(datasource.getName());

            DatasourceExtractActionResult actionResult = m_extractActionUtil.wrapTableauCancelException(
                    languageCode,
                    () -> extractSessionAction.doNativeApiDatasourceExtractAction(datasource, extractAction, null,
                            allowedDatasourcesByName, secondaryWhitelistString, materializedCalcOption, encryptionKeyId, cleanupOnFailureHelper)
            );

            // Localize the summary
            actionResult.summary = m_localizedStrings.get("extracts.status.finished." + extractAction + ".datasource", languageCode,
                    new Object[]{ actionResult.extractLocator, datasource.getName(), actionResult.summary });

            m_extractActionUtil.addEncryptionKeyIdInfo(actionResult, languageCode);

            extractSessionAction.updateDatasourceAfterExtractAction(datasource, extractAction, actionResult, taskId, userId, encryptExtracts);
            cleanupOnFailureHelper.setOperationSucceeded();
            // clear the solr index failure state for this datasource
            m_alertService.updateDatasourceSolrIndexAlertStatusForVizqlSession(datasource.getId(), false);
            return actionResult;

        } catch (ObjectOptimisticLockingFailureException | PessimisticLockException e) {
            auditExtractActionFailure(extractAction, "Datasource", datasource.getId(), taskId, e);
            updateDatasourceSolrIndexFailedAlertStatus(datasource.getId());
            throw m_extractActionUtil.datasourceOverwrittenException(extractAction, languageCode, e);
        } catch (Exception e) {
            auditExtractActionFailure(extractAction, "Datasource", datasource.getId(), taskId, e);
            updateDatasourceSolrIndexFailedAlertStatus(datasource.getId());
            throw e; // just rethrow
        } finally {
            // Runs after both success and failure, clearing the creation-pending flag and
            // scheduling a search-index update for the datasource.
            unsetDatasourceExtractCreationPending(datasource.getId());
            deleteTempFile(tdsxOrigFile);
            deleteTempFile(tmpDest);
        }
    }

    /**
     * Runs a full or incremental refresh of a datasource; the precondition rejects any other type
     * before a temp file exists. A site-level bridge server-side refresh setting chooses between
     * two ways of opening the session. The load flag and key setup are both tied to FullRefresh.
     * Incremental refreshes also get the native task timeout.
     */
    @Override
    public DatasourceExtractActionResult refreshExtractsForDatasource(
            IDatasource datasource, ExtractRefreshType refreshType, LanguageCode languageCode, LocaleCode localeCode,
            Integer taskId, Integer userId, String secondaryWhitelistString, String materializedCalcOption, IOperationInfoConsumer operationInfoConsumer) {

        Preconditions.checkArgument(refreshType == ExtractRefreshType.FullRefresh || refreshType == ExtractRefreshType.IncrementalRefresh);

        File tdsxFile = ExtractActionUtil.createTempFile("datasourceRefreshRepo", ".tmp");
        ExtractAction extractAction = extractActionFromRefreshType(refreshType);

        // Get a new session from VQL Server. We'll keep using this session until we return.
        try (ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(datasource.getSiteId());
             CleanupOnFailureHelper cleanupOnFailureHelper = new CleanupOnFailureHelper()) {

            extractSessionAction.setWarningsAsErrors(true);
            extractSessionAction.setLanguageCode(languageCode);
            extractSessionAction.setLocaleCode(localeCode);
            extractSessionAction.setTimeoutBasedOnSite();
            if (refreshType == ExtractRefreshType.IncrementalRefresh) {
                extractSessionAction.setNativeTaskTimeout();
            }
            // Download the reduced datasource file.
            m_extractActionUtil.retrieveReducedDatasource(datasource, tdsxFile);

            // The site lookup runs as the service process user; its luid decides which session
            // opening path applies.
            ISite site = getSite(datasource.getSiteId());
            if(m_bridgeFeatureConfigService.isBridgeServerSideRefreshEnabled(site.getLuid())) {
                extractSessionAction.newSessionForDatasourceWhenRefreshingExtracts(datasource, operationInfoConsumer);
            } else {
                extractSessionAction.newSessionForDatasource(datasource, operationInfoConsumer);
            }

            String encryptionKeyId = (refreshType == ExtractRefreshType.FullRefresh)
                    ? setupEncryptionKeyForFullRefresh(datasource, extractSessionAction)
                    : null;

            // Load the datasource into the VQL Server session.
            extractSessionAction.loadDatasource(datasource, tdsxFile.getAbsolutePath(),
                    refreshType == ExtractRefreshType.FullRefresh);

            // An empty name list is passed to the native action here, where
            // createExtractsForDatasource passes a single-name list.
            List<String> allowedAllFilter = new ArrayList<>();
            DatasourceExtractActionResult actionResult = m_extractActionUtil.wrapTableauCancelException(
                    languageCode,
                    () -> extractSessionAction.doNativeApiDatasourceExtractAction(datasource, extractAction, null,
                            allowedAllFilter, secondaryWhitelistString, materializedCalcOption, encryptionKeyId, cleanupOnFailureHelper)
            );

            // Localize the summary
            actionResult.summary = m_localizedStrings.get("extracts.status.finished." + extractAction + ".datasource", languageCode,
                    new Object[]{ actionResult.extractLocator, datasource.getName(), actionResult.summary });

            m_extractActionUtil.addEncryptionKeyIdInfo(actionResult, languageCode);
            Boolean encryptExtracts = null;

            extractSessionAction.updateDatasourceAfterExtractAction(
                    datasource, extractAction, actionResult, taskId, userId, encryptExtracts);
            cleanupOnFailureHelper.setOperationSucceeded();
            // clear the solr index failure state for this datasource
            m_alertService.updateDatasourceSolrIndexAlertStatusForVizqlSession(datasource.getId(), false);
            return actionResult;

        } catch (ObjectOptimisticLockingFailureException | PessimisticLockException e) {
            // As in the workbook refresh, the audit receives the lock exception's cause rather
            // than the exception.
            auditExtractActionFailure(extractAction, "Datasource", datasource.getId(), taskId, e.getCause());
            updateDatasourceSolrIndexFailedAlertStatus(datasource.getId());
            throw m_extractActionUtil.datasourceOverwrittenException(extractAction, languageCode, e);
        } catch (Exception e) {
            auditExtractActionFailure(extractAction, "Datasource", datasource.getId(), taskId, e);
            updateDatasourceSolrIndexFailedAlertStatus(datasource.getId());
            throw e; // just rethrow
        } finally {
            deleteTempFile(tdsxFile);
        }
    }

    /**
     * Maps the action and object type, Workbook or Datasource as passed by callers, to an audit
     * event type and records the failure with that event id. The Throwable is cast to Exception,
     * so a non-Exception value raises ClassCastException, which auditExtractActionFailure catches.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void auditExtractActionFailureTransactional(ExtractAction actionType, String objectType, int objectId, Integer taskId, Throwable e) {
        HistoricalEventType eventType = m_extractActionUtil.getAuditEventType(actionType, objectType);
        m_auditService.auditExtractAction(objectType, objectId, taskId, eventType.id, (Exception) e);
    }

    /**
     * Auditing is best effort: any RuntimeException it raises is logged as a warning and
     * swallowed, so the caller's original failure keeps propagating.
     */
    private void auditExtractActionFailure(ExtractAction actionType, String objectType, int objectId, Integer taskId, Throwable e) {
        try {
            auditExtractActionFailureTransactional(actionType, objectType, objectId, taskId, e);
        } catch (RuntimeException ex) {
            m_logger.warn("failure while trying to record an audit event", ex);
        }
    }

    /**
     * Marks the workbook's search-index alert as failed; any exception is logged and swallowed so
     * it cannot replace the failure being handled.
     */
    private void updateWorkbookSolrIndexFailedAlertStatus(int workbookId) {
        try {
            m_alertService.updateWorkbookSolrIndexFailedAlertStatus(workbookId);
        } catch (Exception e) {
            m_logger.error("error in updateWorkbookSolrIndexFailedExtractActionAlertStatus", e);
        }
    }


    /**
     * Passes true to set the datasource alert that the success paths clear with false; errors are
     * logged and swallowed.
     */
    private void updateDatasourceSolrIndexFailedAlertStatus(int datasourceId) {
        try {
            m_alertService.updateDatasourceSolrIndexAlertStatusForVizqlSession(datasourceId, true);
        } catch (Exception e) {
            m_logger.error("error in updateDatasourceSolrIndexAlertStatusForVizqlSession", e);
        }
    }

    /**
     * Requires a non-null, non-empty allowed list. Builds an id-to-display-name map for the child
     * datasources whose hidden names are allowed, then clears their pending flag through the
     * workbook service, which also updates the search index. Collectors.toMap throws if the same
     * id appears twice.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void unsetWorkbookExtractCreationPending(IWorkbook workbook, List<String> allowedDatasourcesByName) {
        Preconditions.checkArgument(allowedDatasourcesByName != null && allowedDatasourcesByName.size() > 0);
        // Only clear the datasources included in this action.
        Map<Integer, String> idsAndNames = m_datasourceService.findByParentWorkbookId(
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                workbook.getId())
                .stream()
                .filter(ds -> allowedDatasourcesByName.contains(ds.getHiddenName()))
                .collect(Collectors.toMap(ISearchServiceItem::getId, IContentItem::getName));
        m_workbookService.setExtractCreationPendingAndUpdateSolr(workbook.getId(), idsAndNames, false);
    }

    /**
     * Clears the pending flag for this one datasource and schedules a search-index UPDATE so
     * search reflects the change.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void unsetDatasourceExtractCreationPending(int datasourceId) {
        m_datasourceService.setDatasourceExtractCreationPending(Collections.singleton(datasourceId), false);
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);
    }

    /**
     * Builds an ExtractEncryptionAction for the datasource and runs it; all key, session and
     * persistence work happens inside that action.
     */
    @Override
    public IResult extractEncryptionActionForDatasource(
            IDatasource datasource,
            ExtractEncryptionActionType action,
            LanguageCode languageCode,
            IOperationInfoConsumer operationInfoConsumer
    ) {
        ExtractEncryptionAction encryptionAction = m_extractEncryptionActionFactory.create(datasource, action, languageCode, operationInfoConsumer);
        return encryptionAction.execute();
    }

    /**
     * Adds one locator entry per external file, in list order, and picks a size. The size is the
     * sum of TDE and Hyper file sizes if positive, otherwise the last extract folder's size, since
     * folders overwrite rather than add. Any other type throws. Example: folder 500 plus Hyper
     * file 200 gives 200; folder 500 alone gives 500; an empty list gives size 0.
     */
    private Pair<ExtractLocator, Long> getExtractLocatorAndSize(ExternalFileInfoList externalFiles) {
        ExtractLocator.Builder builder = ExtractLocator.builderWithExpectedSize(externalFiles.size());
        long folderSize = 0;
        long singleSize = 0;
        for (ExternalFileInfo externalFileInfo : externalFiles.getItems()) {
            switch (externalFileInfo.getType()) {
                case EXTRACT_FOLDER:
                    builder.add(ExtractStorageItemType.EXTRACT_FOLDER, externalFileInfo.getName());
                    folderSize = externalFileInfo.getSize();
                    break;
                case TDE_FILE:
                    builder.add(ExtractStorageItemType.TDE_FILE, externalFileInfo.getName());
                    singleSize += externalFileInfo.getSize();
                    break;
                case HYPER_DATABASE:
                    builder.add(ExtractStorageItemType.HYPER_DATABASE, externalFileInfo.getName());
                    singleSize += externalFileInfo.getSize();
                    break;
                default:
                    throw new IllegalArgumentException(externalFileInfo.getType().toString());
            }
        }
        return Pair.of(builder.build(), singleSize > 0 ? singleSize : folderSize);
    }

    /**
     * Persists an uploaded datasource without running a native extract action. The result takes
     * the upload's reduced file plus the locator and size derived from its external files. When an
     * old connection id is given, that file is replaced by a copy the VQL server service edits for
     * the site's datasources URL namespace. The update is recorded as an Upload with no task id
     * and a null encryption flag.
     */
    public void updateDatasourceWithUploadResult(
            IDatasource datasource,
            IUser user,
            String cookieWorkgroupSessionId,
            String oldConnectionId,
            Set<String> webDataConnectors,
            IReducedResourcePublishingService.IUploadResult uploadResult) {

        DatasourceExtractActionResult actionResult = new DatasourceExtractActionResult();
        actionResult.tdsxFile = uploadResult.getReducedFile();

        Pair<ExtractLocator, Long> folderAndSize = getExtractLocatorAndSize(uploadResult.getExternalFiles());
        actionResult.extractLocator = folderAndSize.getLeft();
        actionResult.extractsSizeBytes = folderAndSize.getRight();

        // This session action is built from the user and cookie session id rather than a site id,
        // and no native session is opened in this method.
        try(ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(user, cookieWorkgroupSessionId)) {
            if (oldConnectionId != null) {
                try {
                    ISite site = getSite(datasource.getSiteId());
                    String namespace = RedirectUrlUtils.prefix(site.getUrlNamespace(), "/datasources");
                    // Replace actionResult.tdsxFile with an edited copy
                    File replacementCopy = m_vqlServerService.editDatasourceOnPublish(actionResult.tdsxFile.getAbsolutePath(),
                            datasource, oldConnectionId, namespace, webDataConnectors);
                    // The original reduced file is deleted once the edited copy exists, and the
                    // copy becomes the result's file.
                    deleteTempFile(actionResult.tdsxFile);
                    actionResult.tdsxFile = replacementCopy;
                } catch (Exception e) {
                    // On failure the original reduced file is deleted before rethrowing.
                    deleteTempFile(actionResult.tdsxFile);
                    throw e;
                }
            }
            // A null user yields a null user id for the update.
            Integer userId = (user == null ? null : user.getId());

            extractSessionAction.setWarningsAsErrors(true);
            ExtractAction extractAction = ExtractAction.Upload;
            Integer taskId = null;
            Boolean encryptExtracts = null;
            extractSessionAction.updateDatasourceAfterExtractAction(datasource, extractAction, actionResult, taskId, userId, encryptExtracts);
        }
    }

    /**
     * Opens a transient session whose base URL is the datasource name and asks the native commands
     * for tds XML built from the extract at extractPath. throwIfError runs before anything is
     * written, so a native error surfaces keyed to the load-error message. The XML is written as
     * UTF-8 to a new temp file that the caller owns and must delete.
     */
    @Instrumented("service.vqlSession.createDatasourceXMLFromExtractFile")
    public File createDatasourceXMLFromExtractFile(String datasourceName, String extractPath, IUser user, String cookieWorkgroupSessionId) {
        // Get a new session from VQL Server. We'll keep using this session until we return.
        try (ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(user, cookieWorkgroupSessionId)) {
            extractSessionAction.setWarningsAsErrors(true);
            extractSessionAction.createSession(null, false);
            VQLSessionPtr session = extractSessionAction.getVqlSession();
            session.AsTransientSession().SetBaseUrl(datasourceName);

            String tdsString = m_extractsCommands.createDataSourceXmlFromExtractFile(extractSessionAction.getSessionId(), datasourceName, extractPath);
            extractSessionAction.throwIfError("datasources.messages.load_error", datasourceName); //$NON-NLS-1$

            return ExtractActionUtil.wrapIOException(() ->{
                File tempTds = File.createTempFile("createDatasourceXMLFromExtractFile", ".tmp");
                FileUtils.writeStringToFile(tempTds, tdsString, StandardCharsets.UTF_8);
                return tempTds;
            });
        }
    }

    /**
     * Only Append and Replace are mapped; any other UpdateExtractMode falls out of the switch and
     * throws IllegalArgumentException.
     */
    private ExtractAction extractActionFromUpdateMode(UpdateExtractMode updateMode) {
        switch (updateMode) {
            case Append: return ExtractAction.Append;
            case Replace: return ExtractAction.Replace;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Appends to or replaces a datasource's extract with the data at extractPath. The timeout
     * comes from the backgrounder.querylimit setting plus the native task timeout instead of the
     * site-based timeout. The load flag is true only for Replace. No whitelist, calc option or key
     * id is passed, and encryptExtracts goes straight into the database update. Only lock
     * conflicts are translated; other failures propagate without audit.
     */
    public void updateExtractsForDatasource(
            IDatasource datasource, UpdateExtractMode updateMode, Boolean encryptExtracts, String extractPath, IUser user, String cookieWorkgroupSessionId, ILanguageCode languageCode) {

        File tdsxFile = ExtractActionUtil.createTempFile("updateExtracts", ".tmp");
        ExtractAction extractAction = extractActionFromUpdateMode(updateMode);
        try (ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(user, cookieWorkgroupSessionId);
             CleanupOnFailureHelper cleanupOnFailureHelper = new CleanupOnFailureHelper()) {
            extractSessionAction.setLanguageCode(languageCode);
            extractSessionAction.setTimeout(m_app.getInt("backgrounder.querylimit"));
            extractSessionAction.setNativeTaskTimeout();
            extractSessionAction.setWarningsAsErrors(true);

            // Download the reduced datasource file.
            m_extractActionUtil.retrieveReducedDatasource(datasource, tdsxFile);

            extractSessionAction.newSessionForDatasource(datasource, null);

            // Load the datasource into the VQL Server session.
            extractSessionAction.loadDatasource(datasource, tdsxFile.getAbsolutePath(), updateMode == UpdateExtractMode.Replace);

            List<String> allowedAllFilter = new ArrayList<>();
            // Called without the cancel-exception wrapper the create and refresh paths use, so
            // exceptions from the native action reach the caller as thrown.
            DatasourceExtractActionResult actionResult =
                    extractSessionAction.doNativeApiDatasourceExtractAction(datasource, extractAction, extractPath,
                            allowedAllFilter, null, null, null, cleanupOnFailureHelper);

            // update the datasources database entity
            Integer userId = (user == null ? null : user.getId());
            extractSessionAction.updateDatasourceAfterExtractAction(datasource, extractAction, actionResult, null, userId, encryptExtracts);
            cleanupOnFailureHelper.setOperationSucceeded();

        } catch (ObjectOptimisticLockingFailureException | PessimisticLockException e) {
            throw m_extractActionUtil.datasourceOverwrittenException(extractAction, languageCode, e);
        } finally {
            deleteTempFile(tdsxFile);
        }
    }

    /**
     * Applies source artifacts to a datasource's Hyper data. The connection is chosen by
     * connectionLuid only when the datasource has more than one; then its name is passed to the
     * native call, and an unknown luid throws NotFoundException. With one connection its name
     * stays null, and an empty list makes get(0) throw. The job is audited after the database
     * update, before success is marked.
     */
    @Override
    public DatasourceExtractActionResult updateHyperDataForDatasource(IAuthenticatedUser authenticatedUser, IDatasource datasource, @Nonnull List<SourceArtifact> sourceArtifacts,
                                                                      String connectionLuid, ILanguageCode languageCode, ILocaleCode localeCode,
                                                                      IHyperDataUpdateActionBatch actionBatch, IOperationInfoConsumer operationInfoConsumer) {
        File tdsxFile = ExtractActionUtil.createTempFile("updateHyperData", ".tmp");
        try (ExtractSessionAction extractSessionAction = m_extractSessionActionFactory.create(datasource.getSiteId());
             CleanupOnFailureHelper cleanupOnFailureHelper = new CleanupOnFailureHelper()) {

            // Download the reduced datasource file.
            m_extractActionUtil.retrieveReducedDatasource(datasource, tdsxFile);

            extractSessionAction.newSessionForDatasource(datasource, operationInfoConsumer);

            // Load the datasource into the VQL Server session.
            extractSessionAction.loadDatasource(datasource, tdsxFile.getAbsolutePath(), false);

            List<IDataConnection> dataConnections = m_datasourceService.getDataConnectionsForDatasource(authenticatedUser, datasource.getId());
            final IDataConnection dataConnection;
            String dataConnectionName = null;
            if (dataConnections.size() > 1) {
                dataConnection = dataConnections.stream()
                        .filter(dc -> dc.getLuid().equals(connectionLuid))
                        .findFirst()
                        .orElseThrow(() -> new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                                String.format("Data connection %s not found for datasource id %s", connectionLuid, datasource.getId())));
                dataConnectionName = dataConnection.getName();
            } else {
                dataConnection = dataConnections.get(0);
            }

            DatasourceExtractActionResult actionResult =
                    extractSessionAction.updateHyperData(datasource, sourceArtifacts, dataConnectionName, actionBatch, cleanupOnFailureHelper);

            // update the datasources database entity
            ExtractAction extractAction = ExtractAction.HyperDataUpdate;
            // The user id comes from the authenticated user, who is also the user whose data
            // connections were listed.
            Integer userId = authenticatedUser.getUserId();
            Integer taskId = null;
            boolean encryptExtracts = false;
            extractSessionAction.updateDatasourceAfterExtractAction(datasource, extractAction, actionResult, taskId, userId, encryptExtracts);

            // The audit records the chosen connection's id together with the native summary, which
            // is not localized on this path.
            m_auditService.auditHyperDataUpdateJob(authenticatedUser.getUserId(), datasource,
                    dataConnection.getId(), actionResult.summary, false);

            cleanupOnFailureHelper.setOperationSucceeded();
            return actionResult;
        } finally {
            // Only the downloaded package is deleted here; failures propagate without audit or
            // alert.
            deleteTempFile(tdsxFile);
        }
    }

}
