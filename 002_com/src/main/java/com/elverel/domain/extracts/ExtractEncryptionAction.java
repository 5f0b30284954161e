/*
 * Encrypts, decrypts or rekeys every extract file belonging to one workbook or datasource, then
 * records the new key and extract locations on the content item. execute() delegates to
 * executeImpl(), which opens a session, fetches a reduced copy of the document and the keys, and
 * lets the engine wrapper's processExtracts() hand over the source extract directory. Inside that
 * callback, files are split by content into TDE and hyper files; TDEs are first upgraded (only
 * allowed when encrypting), then each file is run through the matching command into the working
 * directory. The reduced document's extract paths are then rewritten from the collected name map.
 * After the result is built and the document updated, the old extract may be reaped and dependants
 * are notified; failures are audited and temp files deleted on every path.
 */
package com.elverel.domain.extracts;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.keys.IKey;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.util.CleanupOnFailureHelper;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.extracts.encryption.HyperEncryptionUtil;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.service.MaterializedViewJobHelper;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.commands.TypedExtractPath;
import com.elverel.nativeapi.enums.ExtractFileType;
import com.elverel.nativeapi.enums.PublishedResourceType;
import com.elverel.nativeapi.presmodels.UpdateExtractPathsResultPresModel;
import com.elverel.nativeapi.presmodels.UpgradeExtractsResultPresModel;
import com.elverel.nativeapi.util.FileSaveFlags;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.PessimisticLockException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Contains logic to execute the different encryption actions.
 */
public class ExtractEncryptionAction {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(ExtractEncryptionAction.class);

    /**
     * Collaborators supplied by the constructor; none of them is reassigned afterwards.
     */
    private final IExtractsCommands m_extractsCommands;
    private final HyperEncryptionUtil m_hyperEncryptionUtil;
    private final HyperEngineWrapperFactory m_hyperEngineWrapperFactory;
    private final ExtractSessionActionFactory m_extractSessionActionFactory;
    private final MaterializedViewJobHelper m_materializedViewJobHelper;
    private final ILocalizedStrings m_localizedStrings;
    private final IAuditService m_auditService;
    private final ExtractActionUtil m_extractActionUtil;
    private final IExtractService m_extractService;
    private final IRegistry m_registry;
    private final IGlobalSettingService m_globalSettingService;

    /**
     * The workbook or datasource being acted on; any type other than WORKBOOK is handled as a
     * datasource and cast to IDatasource in the branches below.
     */
    private final IContentItemWithExtracts m_resource;
    private final boolean m_isWorkbook;
    private final int m_siteId;
    private final ExtractEncryptionActionType m_encryptionAction;
    /**
     * Same action as m_encryptionAction, in the form the session, error keys and result factories
     * expect; derived once in the constructor.
     */
    private final ExtractActionService.ExtractAction m_extractAction;
    private final LanguageCode m_languageCode;
    private final IExtractActionService.IOperationInfoConsumer m_operationInfoConsumer;

    /**
     * Reduced documents created during a run; they are deleted by cleanup() in execute()'s finally
     * block whether the action succeeds or fails.
     */
    private final List<File> m_tempFiles = new ArrayList<>();

    /**
     * Created at the start of executeImpl() and set back to null in its finally block, so every
     * method that uses it is only valid while executeImpl() is running.
     */
    private ExtractSessionAction m_sessionAction;
    private HyperEngineWrapper m_deWrapper;
    /**
     * Set inside the processExtracts callback to the wrapper's working directory before any file
     * is processed; both processed files and the "upgraded" subdirectory are resolved against it.
     */
    private Path m_destExtractDir;
    /**
     * Maps each processed source file name to its typed filestore path; updateExtractPaths uses it
     * to rewrite the document's extract references.
     */
    private final Map<String, TypedExtractPath> m_extractNameMap = new HashMap<>();
    private int m_extractCount;

    /**
     * These scan lists, like the name map and counter, are only ever appended to, so a second
     * execute() on the same instance would still carry the first run's entries.
     */
    private final List<String> m_tdeFiles = new ArrayList<>();
    private final List<File> m_originalHyperFiles = new ArrayList<>();

    /**
     * Read from the "backgrounder.reap_encrypted_extracts_immediately" property, defaulting to
     * false; when false the old extract is never deleted by this class.
     */
    private final boolean m_reapImmediatelyAfterEncryptionAction;

    /**
     * Static, so it applies to every instance in the process; once set it disables the guard that
     * refuses to reap old extracts while a transaction is active.
     */
    private static boolean s_allowSpanningTransactionForAllOperations = false;

    /**
     * Resolves the resource type, site id and action mapping up front, so an unsupported action
     * type fails here with IllegalArgumentException rather than midway through a run.
     */
    ExtractEncryptionAction(IContentItemWithExtracts resource,
                            ExtractEncryptionActionType action,
                            LanguageCode languageCode,
                            IExtractActionService.IOperationInfoConsumer operationInfoConsumer,
                            IExtractsCommands extractsCommands,
                            HyperEncryptionUtil hyperEncryptionUtil,
                            HyperEngineWrapperFactory hyperEngineWrapperFactory,
                            ExtractSessionActionFactory extractSessionActionFactory,
                            MaterializedViewJobHelper materializedViewJobHelper,
                            ILocalizedStrings localizedStrings,
                            IAuditService auditService,
                            ExtractActionUtil extractActionUtil,
                            IExtractService extractService,
                            IAppConfig appConfig,
                            IRegistry registry,
                            IGlobalSettingService globalSettingService) {
        m_extractsCommands = extractsCommands;
        m_hyperEncryptionUtil = hyperEncryptionUtil;
        m_hyperEngineWrapperFactory = hyperEngineWrapperFactory;
        m_extractSessionActionFactory = extractSessionActionFactory;
        m_materializedViewJobHelper = materializedViewJobHelper;
        m_localizedStrings = localizedStrings;
        m_auditService = auditService;
        m_extractActionUtil = extractActionUtil;
        m_extractService = extractService;
        m_registry = registry;
        m_globalSettingService = globalSettingService;

        m_resource = resource;
        m_isWorkbook = m_resource.getType() == ContentType.WORKBOOK;
        m_siteId = resource.getSiteId();
        m_encryptionAction = action;
        m_extractAction = extractActionFromEncryptionActionType(m_encryptionAction);
        m_languageCode = languageCode;
        m_operationInfoConsumer = operationInfoConsumer;

        // Missing or absent property yields false via orElse.
        m_reapImmediatelyAfterEncryptionAction = appConfig.getProperty("backgrounder.reap_encrypted_extracts_immediately", Boolean.class)
                .orElse(false);

    }

    /**
     * Only ever turns the flag on; nothing shown turns it back off.
     */
    public static void setAllowSpanningTransactionForAllOperations() {
        ExtractEncryptionAction.s_allowSpanningTransactionForAllOperations = true;
    }

    /**
     * Run the extract encryption action.
     *
     * @return IResult for the action performed.
     */
    @StructuredLogging("extractEncryptionHelper.execute")
    IExtractActionService.IResult execute() {
        // All error handling and temp-file cleanup for a run is centralised here around
        // executeImpl().
        try {
            return executeImpl();
        } catch (ObjectOptimisticLockingFailureException | PessimisticLockException ex) {
            // Audits the cause of the locking exception when it has one, otherwise the wrapper. The caller then
            // gets a workbook- or datasource-overwritten error instead of the raw lock failure.
            auditFailure(ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex);
            if (m_isWorkbook) {
                throw m_extractActionUtil.workbookOverwrittenException(m_extractAction, m_languageCode, ex);
            }
            throw m_extractActionUtil.datasourceOverwrittenException(m_extractAction, m_languageCode, ex);
        } catch (RuntimeException ex) {
            auditFailure(ex);
            throw ex;
        } catch (Exception ex) {
            // Checked exceptions are audited and then wrapped in a runtime status exception, so
            // callers only ever see unchecked exceptions.
            auditFailure(ex);
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1746245202),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        } finally {
            // Runs after the failure has been audited, on success and on every exception path
            // alike.
            cleanup();
        }
    }

    /**
     * Deletes each temp file registered during the run and empties the list so a later call does
     * not try the same files again.
     */
    private void cleanup() {
        for (File file : m_tempFiles) {
            FileUtil.deleteAndLogFailure(file);
        }
        m_tempFiles.clear();
    }

    /**
     * Pure mapping between the two enums; the default branch is reached only by constants other
     * than Encrypt, Decrypt and Rekey.
     */
    private static ExtractActionService.ExtractAction extractActionFromEncryptionActionType(ExtractEncryptionActionType action) {
        switch (action) {
            case Encrypt: return ExtractActionService.ExtractAction.Encrypt;
            case Decrypt: return ExtractActionService.ExtractAction.Decrypt;
            case Rekey: return ExtractActionService.ExtractAction.Rekey;
            default: throw new IllegalArgumentException();
        }
    }

    /**
     * Keyed by the same literal strings auditFailure() passes; for example Rekey with "Workbook"
     * yields DEEP_REKEY_WORKBOOK_EXTRACTS, while any other object type string throws
     * IllegalArgumentException.
     */
    private static HistoricalEventType getAuditEventType(ExtractEncryptionActionType action, String objectType) {
        switch (objectType) {
            case "Workbook":
                switch (action) {
                    case Encrypt: return HistoricalEventType.ENCRYPT_WORKBOOK_EXTRACTS;
                    case Decrypt: return HistoricalEventType.DECRYPT_WORKBOOK_EXTRACTS;
                    case Rekey: return HistoricalEventType.DEEP_REKEY_WORKBOOK_EXTRACTS;
                    default: throw new IllegalArgumentException("invalid encryption action " + action);
                }
            case "Datasource":
                switch (action) {
                    case Encrypt: return HistoricalEventType.ENCRYPT_DATASOURCE_EXTRACTS;
                    case Decrypt: return HistoricalEventType.DECRYPT_DATASOURCE_EXTRACTS;
                    case Rekey: return HistoricalEventType.DEEP_REKEY_DATASOURCE_EXTRACTS;
                    default: throw new IllegalArgumentException("invalid encryption action " + action);
                }
            default:
                throw new IllegalArgumentException("invalid object type " + objectType);
        }
    }

    /**
     * Record the audit event for a failed encryption action inside a transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void auditEncryptionActionFailureTransactional(ExtractEncryptionActionType action,
                                                           String objectType,
                                                           int objectId,
                                                           Exception ex) {
        // An unknown action or object type throws here, which auditEncryptionActionFailure()
        // catches like any other audit failure.
        HistoricalEventType eventType = getAuditEventType(action, objectType);
        m_auditService.auditExtractEncryptionFailure(objectType, objectId, eventType.id, ex);
    }

    private void auditEncryptionActionFailure(ExtractEncryptionActionType action,
                                              String objectType,
                                              int objectId,
                                              Exception ex) {
        // Audit problems are logged and swallowed so that they never replace the exception that
        // execute() is about to rethrow.
        try {
            auditEncryptionActionFailureTransactional(action, objectType, objectId, ex);
        } catch (RuntimeException auditException) {
            S_LOGGER.warn("failure while trying to record an audit event", auditException);
        }
    }

    private void auditFailure(Exception ex) {
        // The object type chosen here must be one of the strings getAuditEventType() recognises.
        auditEncryptionActionFailure(m_encryptionAction, m_isWorkbook ? "Workbook" : "Datasource", m_resource.getId(), ex);
    }

    /**
     * Returns a local reduced copy of the document that the session loads, rewrites and saves
     * during the run.
     */
    private File getReducedDocument() {
        File reducedDocument;

        if (m_isWorkbook) {
            reducedDocument = m_extractActionUtil.getReducedWorkbook((IWorkbook) m_resource, m_encryptionAction.toString());
            // For workbooks the file is registered only after the utility returns, so nothing is
            // registered if that call throws.
            m_tempFiles.add(reducedDocument);
        } else {
            // The datasource temp file is created and registered before it is filled, so a failed
            // retrieval still leaves a file that cleanup() deletes; its prefix carries the action,
            // e.g. "currentReducedTdsx" followed by the action name.
            reducedDocument = ExtractActionUtil.createTempFile("currentReducedTdsx" + m_encryptionAction, ".tmp");
            m_tempFiles.add(reducedDocument);
            m_extractActionUtil.retrieveReducedDatasource((IDatasource) m_resource, reducedDocument);
        }

        return reducedDocument;
    }

    /**
     * Decrypt fills only the old key fields, Encrypt only the new ones and Rekey both; unset
     * fields stay null and their ids flow into the result as null.
     */
    static class KeyInfo {
        String m_oldEncryptionKeyId;
        String m_newEncryptionKeyId;
        IKey m_oldEncryptionKey;
        IKey m_newEncryptionKey;

        private KeyInfo() {}
    }

    /**
     * Runs before any extract is touched, so a missing key fails the action before files are
     * processed.
     */
    private KeyInfo getKeys() {
        KeyInfo keyInfo = new KeyInfo();
        // For decryption and rekey, get the old encryption key
        if (m_encryptionAction == ExtractEncryptionActionType.Decrypt || m_encryptionAction == ExtractEncryptionActionType.Rekey) {
            keyInfo.m_oldEncryptionKeyId = m_extractActionUtil.getEncryptionKeyId(m_resource);
            // Decrypt and Rekey need an existing key id; a null or empty id means the extract is
            // not encrypted, reported as a conflict.
            if (Strings.isNullOrEmpty(keyInfo.m_oldEncryptionKeyId)) {
                throw new ExtractActionService.ExtractEncryptionActionConflictException("extract was not encrypted, action was "
                        + m_encryptionAction);
            }

            keyInfo.m_oldEncryptionKey = m_hyperEncryptionUtil.retrieveEncryptionKey(m_siteId, keyInfo.m_oldEncryptionKeyId);
        }

        // For encryption and rekey, generate the new encryption key
        if (m_encryptionAction == ExtractEncryptionActionType.Encrypt || m_encryptionAction == ExtractEncryptionActionType.Rekey) {
            // Encrypt and Rekey always generate a fresh key for the site rather than reusing the
            // old one.
            KeyGenerationResult keyResult = m_extractActionUtil.generateEncryptionKey(m_siteId);
            keyInfo.m_newEncryptionKeyId = keyResult.getKeyID().get();
            keyInfo.m_newEncryptionKey = keyResult.getKey();
        }

        return keyInfo;
    }

    /**
     * Sends one file to the session's command for the current action, writing the result to
     * destPath; Decrypt passes only the old key, Encrypt only the new key, and Rekey passes old
     * then new.
     */
    @StructuredLogging("extractEncryptionHelper.processHyperFile")
    private void processHyperFile(File srcFile, String destPath, KeyInfo keys) {
        // Logged before the command so the file name and size are recorded even if the command
        // fails.
        StructuredLogger.addData(
                "action", m_encryptionAction,
                "file", srcFile.getName(),
                "size", srcFile.length()
        );
        String srcPath = srcFile.getPath();
        switch (m_encryptionAction) {
            case Encrypt:
                m_extractsCommands.performEncryption(
                        m_sessionAction.getSessionId(),
                        m_hyperEncryptionUtil.formatEncryptionKeyConnectionProperty(keys.m_newEncryptionKey),
                        srcPath,
                        destPath);
                break;
            case Decrypt:
                m_extractsCommands.performDecryption(
                        m_sessionAction.getSessionId(),
                        m_hyperEncryptionUtil.formatEncryptionKeyConnectionProperty(keys.m_oldEncryptionKey),
                        srcPath,
                        destPath);
                break;
            case Rekey:
                m_extractsCommands.performRekey(
                        m_sessionAction.getSessionId(),
                        m_hyperEncryptionUtil.formatEncryptionKeyConnectionProperty(keys.m_oldEncryptionKey),
                        m_hyperEncryptionUtil.formatEncryptionKeyConnectionProperty(keys.m_newEncryptionKey),
                        srcPath,
                        destPath);
                break;
            default:
                throw new IllegalArgumentException("unknown encryption action " + m_encryptionAction);
        }
    }

    /**
     * Returns the final path, as it will be known by the filestore, to which the given extract name will be copied
     * to after the current session has finished running.
     */
    private String getFinalFilestorePath(String extractName) {
        // Backslashes are normalised and exactly one slash joins directory and name: "a\b" with
        // "x.hyper" gives "a/b/x.hyper", and "a/b/" with "x.hyper" also gives "a/b/x.hyper".
        String dir = m_deWrapper.getSuggestedPath().replace('\\', '/');
        if (dir.endsWith("/")) {
            return dir + extractName;
        } else {
            return String.format("%s/%s", dir, extractName);
        }
    }

    @StructuredLogging("extractEncryptionHelper.executeOperationOnHyperFiles")
    private void executeOperationOnHyperFiles(List<File> inputFiles, KeyInfo keys) {
        for (File file : inputFiles) {
            // Any TDE reaching this point means the upgrade step did not convert it, so the run
            // stops rather than sending a TDE to the encryption commands.
            if (HyperEngineWrapper.checkFileContentForTdeMagic(file)) {
                String message = String.format("encountered an non-upgraded TDE file '%s'", file.getName());
                S_LOGGER.error(message);
                throw new TableauRuntimeException(
                        message,
                        new ServerStatusInfo(new TableauErrorCode(-1138658826),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
            // Outputs are written flat into the working directory, while upgraded TDEs come from
            // the "upgraded" subdirectory, so an original hyper file and an upgraded TDE with the
            // same name would target the same destination.
            File destFile = m_destExtractDir.resolve(file.getName()).toFile();
            if (destFile.exists()) {
                // if that is the case something is wrong in the logic above or client code has managed to throw in two files with the same name
                String message = String.format("got an original hyper file and an upgraded TDE file with the same name '%s'", file.getName());
                S_LOGGER.error(message);
                throw new TableauRuntimeException(message, new ServerStatusInfo(
                        new TableauErrorCode(-1444791852),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN
                ));
            }
            processHyperFile(file, destFile.getPath(), keys);
            // The map key is the source file name and the value is the path the file will have in
            // the filestore, not its local working path.
            m_extractNameMap.put(file.getName(), new TypedExtractPath(ExtractFileType.hyper, getFinalFilestorePath(destFile.getName())));
            m_extractCount++;
        }

        // Overwrites the logged count with the running total after each call.
        StructuredLogger.addData("extractCount", m_extractCount);
    }

    /**
     * Only logs extracts the path update could not find or skipped; neither case fails the action.
     */
    private void logUpdatePathsResult(UpdateExtractPathsResultPresModel result) {
        for (String missingExtract : result.missingExtracts) {
            S_LOGGER.warn("original extract '{}' is not present on disk, not changing its dbname attribute", missingExtract);
        }
        for (String skippedExtract : result.skippedExtracts) {
            S_LOGGER.info("extract '{}' has been skipped", skippedExtract);
        }
    }

    /**
     * Classifies every file in the source directory by its content rather than its extension:
     * files with the TDE marker are recorded by name, all others are kept as files to process
     * directly.
     */
    private void scanFileTypes(File srcExtractDir) {
        for (File srcExtractFile : FileUtil.listFiles(srcExtractDir)) {
            if (HyperEngineWrapper.checkFileContentForTdeMagic(srcExtractFile)) {
                m_tdeFiles.add(srcExtractFile.getName());
            } else {
                m_originalHyperFiles.add(srcExtractFile);
            }
        }
        if (!m_tdeFiles.isEmpty()) {
            StructuredLogger.addData("tdeFiles", String.join(",", m_tdeFiles));
        }
        if (!m_originalHyperFiles.isEmpty()) {
            StructuredLogger.addData("hyperFiles", m_originalHyperFiles.stream().map(File::getName).collect(Collectors.joining(",")));
        }
    }

    /**
     * Carries the directory holding upgraded files and whether the engine asked for the document
     * version to be upgraded.
     */
    static class UpgradeResult {
        File m_upgradedExtractDir;
        boolean m_upgradeDocVersion;

        private UpgradeResult() {}
    }

    /**
     * Any failure during upgrade, checked or unchecked, is logged with the resource type, name and
     * id, then rethrown as TDEUpgradeFailedException.
     */
    @StructuredLogging("extractEncryptionHelper.upgradeTDE")
    private UpgradeResult upgradeTDE(File reducedDocument, File srcExtractDir) {
        try {
            return upgradeTDEImpl(reducedDocument, srcExtractDir);
        } catch (Exception ex) {
            String message = String.format("TDE upgrade failed for %s '%s' id=%s: %s",
                    m_resource.getType().toString().toLowerCase(),
                    m_resource.getName(), m_resource.getId(), ex.getMessage());
            S_LOGGER.error(message, ex);
            throw new TDEUpgradeFailedException(message, ex);
        }
    }

    /**
     * Unchecked, so execute() audits it and rethrows it unchanged through its RuntimeException
     * clause.
     */
    private static class TDEUpgradeFailedException extends RuntimeException {
        TDEUpgradeFailedException(String message, Exception cause) {
            super(message, cause);
        }
    }

    private UpgradeResult upgradeTDEImpl(File reducedDocument, File srcExtractDir) {
        // The document must be loaded into the session first because the upgrade and the later
        // save both act on the session's loaded document.
        loadDocument(reducedDocument);

        // Upgraded files go into a subdirectory so they stay apart from the processed outputs
        // written directly into the working directory.
        Path upgradedExtractDir = m_destExtractDir.resolve("upgraded");
        try {
            Files.createDirectories(upgradedExtractDir);
        } catch (IOException ex) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1248725248),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        }

        UpgradeExtractsResultPresModel pm = m_extractsCommands.upgradeExtracts(
                m_sessionAction.getSessionId(),
                m_sessionAction.getSessionKeychain(),
                srcExtractDir.getPath(),
                upgradedExtractDir.toString());

        // Stops the run if the session recorded an error during the upgrade, using an error key
        // built from the action and the resource's type and name.
        m_sessionAction.throwIfError(
                "extracts.errors." + m_extractAction,
                m_isWorkbook ? "Workbook" : "Datasource",
                m_resource.getName()
        );

        UpgradeResult result = new UpgradeResult();
        result.m_upgradedExtractDir = upgradedExtractDir.toFile();
        result.m_upgradeDocVersion = pm.upgradeDocumentVersion;

        File[] upgradedFiles = FileUtil.listFiles(result.m_upgradedExtractDir);
        // Only counts are compared: with TDEs a, b and c but only a and b in the upgraded
        // directory, the error lists c; an equal or larger count passes without checking names.
        if (upgradedFiles.length < m_tdeFiles.size()) {
            // not all TDEs have been upgraded
            List<String> tdeFiles = new ArrayList<>(m_tdeFiles);
            tdeFiles.removeAll(Arrays.stream(upgradedFiles).map(File::getName).collect(Collectors.toList()));
            String message = String.format("not all TDE files have been upgraded. Non-upgraded files: %s", String.join(", ", tdeFiles));
            S_LOGGER.error(message);
            throw new TableauRuntimeException(
                    message,
                    new ServerStatusInfo(new TableauErrorCode(484163335), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // Overwrites the reduced document in place; Save_Archive is used when the engine requested
        // a version upgrade, otherwise the existing version is preserved.
        saveDocument(reducedDocument,
                result.m_upgradeDocVersion ? FileSaveFlags.Save_Archive : FileSaveFlags.Save_ArchiveAndPreserveVersion);
        return result;
    }

    /**
     * Upgrades the TDEs, then processes the original hyper files together with the upgraded
     * outputs in one pass; the original TDE files themselves are never passed to the encryption
     * commands.
     */
    private boolean upgradeAndEncrypt(File reducedDocument, KeyInfo keyInfo, File srcExtractDir) {
        UpgradeResult upgradeResult = upgradeTDE(reducedDocument, srcExtractDir);

        // here we execute the encryption operation on the upgraded tde's
        File[] upgradedFiles = FileUtil.listFiles(upgradeResult.m_upgradedExtractDir);
        StructuredLogger.addData("upgradedExtractCount", upgradedFiles.length);
        // and on the original hyper files
        List<File> hyperFiles = new ArrayList<>(m_originalHyperFiles);
        Collections.addAll(hyperFiles, upgradedFiles);
        executeOperationOnHyperFiles(hyperFiles, keyInfo);

        try {
            // The upgraded copies are only intermediates once processed outputs exist in the
            // working directory, so their directory is removed; failure to remove it fails the
            // action.
            FileUtils.deleteDirectory(upgradeResult.m_upgradedExtractDir);
        } catch (IOException ex) {
            throw new TableauRuntimeException(String.format("could not delete directory with upgraded files %s",
                    upgradeResult.m_upgradedExtractDir.getPath()),
                    new ServerStatusInfo(new TableauErrorCode(783218618),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        }

        return upgradeResult.m_upgradeDocVersion;
    }

    /**
     * Runs inside the processExtracts callback, after m_destExtractDir has been set; returns
     * whether the document version was upgraded.
     */
    private boolean execute(File reducedDocument, KeyInfo keyInfo, File srcExtractDir) {
        boolean upgradeDocVersion = false;

        // first grab the list of TDEs in the document
        scanFileTypes(srcExtractDir);
        if (!m_tdeFiles.isEmpty()) {
            // TDEs are accepted only when encrypting; for Decrypt or Rekey the resource is
            // expected to be encrypted already, so a TDE there is treated as an inconsistent
            // state.
            if (m_encryptionAction != ExtractEncryptionActionType.Encrypt) {
                String message = String.format("encountered a TDE in an encrypted %s id=%s '%s'",
                        m_resource.getType().toString().toLowerCase(),
                        m_resource.getId(), m_resource.getName());
                S_LOGGER.error(message);
                throw new TableauRuntimeException(
                        message,
                        new ServerStatusInfo(new TableauErrorCode(1024220685), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
            // upgrade and encrypt
            upgradeDocVersion = upgradeAndEncrypt(reducedDocument, keyInfo, srcExtractDir);
        } else {
            // only hyper files, process them directly
            executeOperationOnHyperFiles(m_originalHyperFiles, keyInfo);
        }

        // Called only after every file has been processed, so the name map is complete when the
        // reduced document's extract paths are rewritten.
        UpdateExtractPathsResultPresModel updatePathsResult = m_extractsCommands.updateExtractPaths(
                m_sessionAction.getSessionId(),
                reducedDocument.getAbsolutePath(),
                m_isWorkbook ? PublishedResourceType.workbook : PublishedResourceType.datasource,
                m_extractNameMap);
        logUpdatePathsResult(updatePathsResult);

        StructuredLogger.addData("extractCount", m_extractCount);

        return upgradeDocVersion;
    }

    /**
     * Order matters: session setup, wrapper, reduced document and keys first; extract processing;
     * then result, summaries and document update; only after the operation is marked succeeded are
     * the optional reap and notification run, and both of those swallow their own errors.
     */
    private IExtractActionService.IResult executeImpl() {
        // Created outside the try block so the finally block can always close it.
        m_sessionAction = m_extractSessionActionFactory.create(m_siteId);
        try (CleanupOnFailureHelper cleanupHelper = new CleanupOnFailureHelper()) {
            setupEmptySession();

            // Grab the DataEngine wrapper to perform the operation.
            IHyperEngineWrapper deWrapper = m_hyperEngineWrapperFactory.create(m_siteId, m_sessionAction.getSessionId(),
                    null, cleanupHelper);
            // Throws IllegalStateException if the factory returns any other implementation, since
            // the concrete wrapper's methods are needed below.
            Preconditions.checkState(deWrapper instanceof HyperEngineWrapper);
            m_deWrapper = (HyperEngineWrapper) deWrapper;

            HyperCommandResult hyperCommandResult = new HyperCommandResult();
            File reducedDocument = getReducedDocument();
            KeyInfo keyInfo = getKeys();
            // The callback records the old descriptor and the new locator, sets the working
            // directory, and only then runs the file processing that depends on it; the returned
            // total size is stored on the result.
            hyperCommandResult.extractsSizeBytes = m_deWrapper.processExtracts(m_resource, (srcExtractDir, oldExtractsDescriptor) -> {
                hyperCommandResult.oldExtractsDescriptor = oldExtractsDescriptor;
                hyperCommandResult.extractLocator = ExtractLocator.fromExtractsDescriptor(m_deWrapper.getExtractsDescriptor());
                m_destExtractDir = m_deWrapper.getWorkingDir();

                hyperCommandResult.upgradeDocVersion = execute(reducedDocument, keyInfo, srcExtractDir);
            });

            ExtractActionService.ExtractActionResult hyperResult = createExtractActionResult(reducedDocument,
                    hyperCommandResult, keyInfo.m_oldEncryptionKeyId, keyInfo.m_newEncryptionKeyId);

            composeSummaries(hyperResult);
            updateDocumentAfterExtractAction(hyperResult);
            // Marks success before the follow-up steps, so failures in reaping or notification
            // cannot roll back the completed action.
            cleanupHelper.setOperationSucceeded();

            cleanupOldExtractAfterEncryptionAction(hyperResult.oldExtractsDescriptor);
            notifyPostOperation(hyperResult);
            return hyperResult;
        } finally {
            // Runs on success and failure alike, leaving no session or wrapper referenced after
            // the call.
            m_deWrapper = null;
            m_sessionAction.close();
            m_sessionAction = null;
        }
    }

    /**
     * Delete the old extract if it's now an orphan. This must not be called from within the main transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void cleanupOldExtractAfterEncryptionActionTransactional(String extractDescriptor) {
        // An empty or null descriptor throws here; the calling method catches it and logs a
        // warning.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(extractDescriptor));

        S_LOGGER.info("deleting old extract entry for descriptor if it is an orphan: {}", extractDescriptor);
        // The database entry is removed only when no other content still references the
        // descriptor; files are scheduled for deletion only in that case.
        boolean deletedEntry = m_extractService.deleteIfOrphan(extractDescriptor);

        if (deletedEntry) {
            // Only invoke the extract accessor if we did actually delete the database entry.
            S_LOGGER.info("deleted old extract entry for descriptor {}, will schedule deletion of the files",
                    extractDescriptor);
            IAccess extractAccess = m_registry.getAccess("extract");
            extractAccess.delete(extractDescriptor);
        } else {
            S_LOGGER.info("extract with descriptor {} is not an orphan, not deleting it", extractDescriptor);
        }
    }

    /**
     * Reaping happens only if the config flag is on, the do-not-reap setting is not in the future,
     * and no transaction is active unless the static override is set; any exception, including the
     * one thrown below, is logged as a warning and never fails the action.
     */
    private void cleanupOldExtractAfterEncryptionAction(String oldExtractsDescriptor) {
        try {
            if (!m_reapImmediatelyAfterEncryptionAction) {
                return;
            }
            if (m_globalSettingService.isSettingLaterThanNow(GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE)) {
                S_LOGGER.info("Not deleting old extracts for descriptor {} because of the '{}' setting",
                        oldExtractsDescriptor, GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE.name);
                return;
            }
            if (!s_allowSpanningTransactionForAllOperations &&
                    TransactionSynchronizationManager.isActualTransactionActive()) {
                // Caught by this method's own catch block, so the effect is a warning and a
                // skipped reap rather than a failed action.
                throw new TableauRuntimeException(
                        "cleanupOldExtractAfterEncryptionAction was called inside a transaction",
                        new ServerStatusInfo(new TableauErrorCode(1558825287),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN)
                );
            }
            cleanupOldExtractAfterEncryptionActionTransactional(oldExtractsDescriptor);

        } catch (Exception ex) {
            S_LOGGER.warn(String.format("failed to delete old extracts with descriptor %s", oldExtractsDescriptor), ex);
        }
    }

    /**
     * Tells the materialized-view helper about the change, passing the old descriptor, the new
     * encryption descriptor and whether TDEs were present; any failure only produces a warning.
     */
    private void notifyPostOperation(ExtractActionService.ExtractActionResult result) {
        try {
            m_materializedViewJobHelper.handleEncryptionStateChangeForMaterializedViews(
                    m_siteId,
                    m_resource.getId(),
                    m_isWorkbook,
                    m_encryptionAction,
                    result.oldExtractsDescriptor,
                    result.extractLocator.getExtractsDescriptorForEncryption(),
                    !m_tdeFiles.isEmpty()
            );
        } catch (Exception ex) {
            S_LOGGER.warn("Exception occurred when notifying post operation for {} with {} {}",
                    m_encryptionAction, m_isWorkbook ? "workbook" : "datasource", m_resource.getId());
        }
    }

    /**
     * The summary key is built from the action's string form plus a ".workbook" or ".datasource"
     * suffix and filled with the extract locator and resource name; key id details are appended
     * afterwards.
     */
    private void composeSummaries(ExtractActionService.ExtractActionResult hyperResult) {
        hyperResult.summary =
            m_localizedStrings.get(
                    String.format("extracts.status.finished.%s%s",
                            m_encryptionAction,
                            m_isWorkbook ? ".workbook" : ".datasource"),
                    m_languageCode,
                    new Object[]{ hyperResult.extractLocator, m_resource.getName() });

        m_extractActionUtil.addEncryptionKeyIdInfo(hyperResult, m_languageCode);
    }

    /**
     * Builds the result subtype matching the resource kind and attaches the reduced document that
     * was rewritten during the run.
     */
    private ExtractActionService.ExtractActionResult createExtractActionResult(File reducedDocument, HyperCommandResult hyperCommandResult,
                                                                    String oldEncryptionKeyId, String newEncryptionKeyId) {

        ExtractActionService.ExtractActionResult hyperResult;
        if (m_isWorkbook) {
            ExtractActionService.WorkbookExtractActionResult workbookHyperResult = m_sessionAction.createWorkbookExtractActionResult(
                    m_extractAction, m_resource.getName(), hyperCommandResult, oldEncryptionKeyId, newEncryptionKeyId);
            workbookHyperResult.reducedTwbxFile = reducedDocument;
            hyperResult = workbookHyperResult;
        } else {
            ExtractActionService.DatasourceExtractActionResult datasourceHyperResult = m_sessionAction.createDatasourceExtractActionResult(
                    m_extractAction, m_resource.getName(), hyperCommandResult, oldEncryptionKeyId, newEncryptionKeyId);
            datasourceHyperResult.tdsxFile = reducedDocument;
            hyperResult = datasourceHyperResult;
        }
        return hyperResult;
    }

    /**
     * The casts rely on createExtractActionResult() having produced the subtype that matches
     * m_isWorkbook.
     */
    private void updateDocumentAfterExtractAction(ExtractActionService.ExtractActionResult result) {
        if (m_isWorkbook) {
            m_sessionAction.updateWorkbookAfterExtractAction((IWorkbook)m_resource, m_extractAction, (ExtractActionService.WorkbookExtractActionResult)result,
                    null, null, null, null);
        } else {
            m_sessionAction.updateDatasourceAfterExtractAction((IDatasource)m_resource, m_extractAction, (ExtractActionService.DatasourceExtractActionResult) result,
                    null, null, null);
        }
    }

    /**
     * Must run before the wrapper is created, since the wrapper is built from this session's id.
     */
    private void setupEmptySession() {
        // Warnings are kept as warnings so that only real errors stop the run through
        // throwIfError.
        m_sessionAction.setWarningsAsErrors(false);
        m_sessionAction.setLanguageCode(m_languageCode);
        if (m_isWorkbook) {
            m_sessionAction.setupSessionForWorkbook((IWorkbook)m_resource, false, m_operationInfoConsumer);
        } else {
            m_sessionAction.newSessionForDatasource((IDatasource)m_resource, m_operationInfoConsumer);
        }

        // Limits the session to hyper connections, the only kind this action processes.
        m_sessionAction.setSkipNonHyperConnections();

        // don't let DE keep scanning the result, ExtractEncryptionAction
        // will scan it itself to determine if a TDE needs to be upgraded
        m_sessionAction.setTdeScanOnce();
    }

    /**
     * Loads the reduced document from its absolute path, using the workbook or datasource entry
     * point as appropriate.
     */
    private void loadDocument(File reducedDocument) {
        if (m_isWorkbook) {
            m_sessionAction.loadWorkbook(reducedDocument.getAbsolutePath(), (IWorkbook) m_resource);
        } else {
            m_sessionAction.loadDatasource((IDatasource) m_resource, reducedDocument.getAbsolutePath(), false);
        }
    }

    /**
     * Saves the session's loaded document back to the given path with the given flags; datasource
     * saves also pass the resource name.
     */
    private void saveDocument(File file, FileSaveFlags flags) {
        if (m_isWorkbook) {
            m_sessionAction.getVqlSession().SaveWorkbookFile(file.getAbsolutePath(), flags.getValue());
        } else {
            m_sessionAction.getVqlSession().SaveDataSourceFile(file.getAbsolutePath(), m_resource.getName(), flags.getValue());
        }
    }

}
