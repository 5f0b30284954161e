/*
 * Helpers for extract actions such as encrypt, rekey, decrypt, create, remove and refresh. They
 * copy a workbook's or datasource's complete or reduced file into a caller-given local file, turn
 * checked exceptions into unchecked ones, build localized error and audit messages, generate
 * encryption keys and read extract metadata. Each retrieve method picks its source by testing the
 * item's id fields in a fixed order, and throws TableauRuntimeException when no source applies or
 * the copy fails. addEncryptionKeyIdInfo fills result.encryptionKeyIdAuditSummary, which
 * auditEncryptionActionSuccess then joins with result.summary, so run it first if key ids should
 * appear in the audit text. The only state is the injected services; no call leaves anything
 * behind on the bean.
 */
package com.elverel.domain.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.IKeyGenerator;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.KeyID;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.ExtractActionService.ExtractAction;
import com.elverel.domain.extracts.ExtractActionService.ExtractActionResult;
import com.elverel.domain.extracts.exception.ConcurrentUpdateDuringExtractOperationException;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.nativeapi.exceptions.AsyncTaskCancelException;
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
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component whose collaborators all arrive through the package-private constructor. Most
 * methods are package-private, so only code in this package can call them.
 */
@Component
@VisibleForTesting
public class ExtractActionUtil {


    //@formatter:off
    public interface ISupplierWithIOException<T> {
        /**
         * Unlike java.util.function.Supplier, whose get declares no checked exceptions, this shape
         * lets a lambda that throws IOException be handed to wrapIOException.
         */
        T get() throws IOException;
    }
    /**
     * Void counterpart of the supplier interface, used by the wrapIOException overload that
     * returns nothing.
     */
    public interface IRunnableWithIOException {
        void run() throws IOException;
    }
    //@formatter:on

    private final Logger m_logger = LoggerFactory.getLogger(ExtractActionUtil.class);

    /**
     * Fallback name that getWorkbookName returns when the operation has no save options and no
     * workbook can be resolved. getNewUnsavedWorkbookNameInWebAuth exposes the same value so
     * callers can compare against it.
     */
    private static final String NEW_UNSAVED_WORKBOOK_NAME_IN_WEB_AUTH = "New Workbook";

    /**
     * Localized string ids for the cancellation detail; getOperationCancelledStringId chooses
     * between this one and the next from the saas.enabled flag.
     */
    private static final String OPERATION_CANCELLED_ONLINE = "backgrounder.messages.operation_cancelled_detail.online";
    private static final String OPERATION_CANCELLED_ONPREM = "backgrounder.messages.operation_cancelled_detail.onprem";

    /**
     * Supplies IAccess stores by name: "workbook", "datasource", "workbook_reduced" and
     * "datasource_reduced" are used for the dataId and reducedDataId copies below.
     */
    private final IRegistry m_registry;
    /**
     * Used when an item's file is addressed by a repository id (repositoryDataId or
     * repositoryExtractDataId) instead of a store data id.
     */
    private final IRepositoryService m_repositoryService;
    private final ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;
    private final IKeyGenerator m_keyGenerator;
    private final ILocalizedStrings m_localizedStrings;
    private final IExtractService m_extractService;
    private final IAuditService m_auditService;
    private final IAppConfig m_appConfig;
    private final IWorkbookService m_workbookService;
    /**
     * Read only by getWorkbookName, to find the extract operation and its saved options.
     */
    private final IExtractOperationService m_extractOperationService;

    /**
     * The constructor only assigns fields and checks nothing, so a null dependency surfaces only
     * when a method that uses it runs.
     */
    @Autowired
    ExtractActionUtil(IRegistry registry,
            IRepositoryService repositoryService,
            ISeparatedDatasourcePublishingService separatedDatasourcePublishingService,
            IKeyGenerator keyGenerator,
            ILocalizedStrings localizedStrings,
            IExtractService extractService,
            IAuditService auditService,
            IAppConfig appConfig,
            IWorkbookService workbookService,
            IExtractOperationService extractOperationService)
    {
        m_registry = registry;
        m_repositoryService = repositoryService;
        m_separatedDatasourcePublishingService = separatedDatasourcePublishingService;
        m_keyGenerator = keyGenerator;
        m_localizedStrings = localizedStrings;
        m_extractService = extractService;
        m_auditService = auditService;
        m_appConfig = appConfig;
        m_workbookService = workbookService;
        m_extractOperationService = extractOperationService;
    }

    /**
     * Runs func and stacks a localized cancellation message onto any AsyncTaskCancelException it throws
     *
     * @param localization - language of the cancellation message
     * @param func - function which has to be executed
     * @return whatever result function execution has
     */
    <T> T wrapTableauCancelException(LanguageCode localization, Supplier<T> func) {
        // Only AsyncTaskCancelException is intercepted; every other runtime exception from func
        // passes through unchanged.
        try {
            return func.get();
        } catch (AsyncTaskCancelException ex) {
            // The string id is chosen at failure time, so the saas.enabled flag is read when the
            // cancellation happens, not when the bean is built.
            final String cancelledDetail = m_localizedStrings.get(getOperationCancelledStringId(), localization);
            // stackMessage adds the text to the caught exception itself, and that same instance is
            // rethrown below, so callers still see the original type and stack trace.
            ex.stackMessage(cancelledDetail);

            throw ex;
        }
    }

    /**
     * Allows to solve avoid numerous try-catch blocks
     * Pass lambda/functor that throws an IOException, and IOException
     * will be converted to RuntimeException
     */
    public static <T> T wrapIOException(ISupplierWithIOException<T> func) {
        // The result of func goes back unchanged, null included. An IOException becomes an
        // UncheckedIOException with the original as its cause.
        try {
            return func.get();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Overload resolution matters here: a lambda with a void body matches this overload, and one
     * that returns a value matches the supplier overload.
     */
    public static void wrapIOException(IRunnableWithIOException func) {
        // The adapter returns null only to fit the supplier shape, so both overloads share one
        // catch path. The null result is thrown away.
        wrapIOException(() -> {
            func.run();
            return null;
        });
    }

    /**
     * Creates a temp file; an IOException is rethrown as UncheckedIOException
     */
    public static File createTempFile(String prefix, String suffix) {
        // File.createTempFile makes an empty file in the default temp directory and rejects a
        // prefix shorter than three characters with IllegalArgumentException. The file is not
        // removed automatically, so the caller must delete it.
        return wrapIOException(() -> File.createTempFile(prefix, suffix));
    }

    /**
     * Creates a temp directory; an IOException is rethrown as UncheckedIOException
     */
    public static Path createTempDirectory(String prefix) {
        // Files.createTempDirectory creates the directory in the default temp location. Deleting
        // it and its contents is the caller's job.
        return wrapIOException(() -> Files.createTempDirectory(prefix));
    }

    /**
     * Reads the boolean config key saas.enabled; it drives only the choice of cancellation
     * message.
     */
    private boolean isTableauOnline() {
        return m_appConfig.getBool("saas.enabled");
    }

    /**
     * obtains StringID of the cancellation message
     * we differentiate in localization between Online Edition and on-premise
     */
    String getOperationCancelledStringId() {
        // For example, with saas.enabled true this returns the ".online" id; otherwise it returns
        // the ".onprem" id.
        return isTableauOnline() ? OPERATION_CANCELLED_ONLINE : OPERATION_CANCELLED_ONPREM;
    }

    /**
     * Copies the complete workbook into destTwbFile. dataId is checked first and repositoryDataId
     * second; if neither is set, or the copy fails, a TableauRuntimeException with its own error
     * code is thrown and the file's contents are undefined.
     */
    @StructuredLogging("extractActionService.retrieveCompleteWorkbook")
    void retrieveCompleteWorkbook(IWorkbook workbook, File destTwbFile) {
        // Adds the id to the structured-logging context of this call, so later log lines and
        // failures carry it.
        StructuredLogger.addData("workbookId", workbook.getId());

        // twb data can be in two places in Services, either in the workbook table, or in the
        // multimedia repository. if the dataId column is populated, then we know the data
        // is in the workbook table
        if (workbook.getDataId() != null) {
            StructuredLogger.addData("DataId", workbook.getDataId());
            // A set dataId means the data sits in the "workbook" store, reached through the
            // registry.
            IAccess liveAccess = m_registry.getAccess("workbook");
            // copyFile reports failure only through its boolean result, so false must be turned
            // into an exception here or the caller would go on with an empty or stale file.
            if (!liveAccess.copyFile(workbook.getDataId(), destTwbFile)) {
                m_logger.error("no workbook found for {}", workbook.getDataId());
                throw new TableauRuntimeException("no workbook found for " + workbook.getDataId(),
                        new ServerStatusInfo(
                                new TableauErrorCode(-253598725),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        } else {
            // in this case we know the data is in the multimedia repository, and if it is not,
            // it is an error
            if (workbook.getRepositoryDataId() == null) {
                // The dataId branch was skipped, so repositoryDataId is the last source left. Its
                // absence is a hard error, not a silent no-op.
                m_logger.error("workbook id={} does not have a complete workbook stored in repository", workbook.getId());
                throw new TableauRuntimeException(String.format("workbook id=%s does not have a complete workbook stored in repository", workbook.getId()),
                        new ServerStatusInfo(
                                new TableauErrorCode(1060011068),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }

            StructuredLogger.addData("repositoryDataId", workbook.getRepositoryDataId());

            try {
                // getFile writes to the absolute path of destTwbFile. A RepositoryException is
                // wrapped below with the original kept as the cause.
                m_repositoryService.getFile(destTwbFile.getAbsolutePath(), workbook.getRepositoryDataId());
            } catch (RepositoryException e) {
                m_logger.error("failed to retrieve complete workbook id={}", workbook.getId(), e);
                throw new TableauRuntimeException(
                        new ServerStatusInfo(
                                new TableauErrorCode(-1254214631),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN),
                    e);
            }
        }
    }

    /**
     * Same as the complete-workbook lookup, except that a separated datasource is checked before
     * dataId and repositoryDataId and wins even when those ids are also set.
     */
    @StructuredLogging("extractActionService.retrieveCompleteDatasource")
    void retrieveCompleteDatasource(IDatasource datasource, File destTdsFile) {
        StructuredLogger.addData("datasourceId", datasource.getId());

        // tds data can be stored in a few places in Services: As a separated tds in the
        // repository, as a tds in the live data access store, or (active) in the multimedia
        // repository. It will be in one of these and if it isn't, then this is an error case.
        if (m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(datasource)) {
            // The separated ids are logged only in this branch, because only this branch reads
            // them.
            StructuredLogger.addData("separatedDataId", datasource.getSeparatedDataId());
            StructuredLogger.addData("tdsLuid", datasource.getTdsLuid());

            try {
                // Builds the tds into destTdsFile from the separated repository parts. Its
                // IOException is wrapped into a TableauRuntimeException with the original as the
                // cause.
                m_separatedDatasourcePublishingService.constructRepositoryFileFromSeparated(datasource, destTdsFile);
            } catch (IOException e) {
                m_logger.error("Failed to retrieve complete separated datasource id={}", datasource.getId(), e);

                throw new TableauRuntimeException(
                        new ServerStatusInfo(new TableauErrorCode(-1629104116),
                                                    TableauErrorSource.NeedsClassification,
                                                    TableauStatusCode.UNKNOWN),
                        e);
            }

            // Returning here keeps the dataId and repository branches from running and overwriting
            // the file just built.
            return;
        }

        // tds data can be in two places in Services, either in the datasource table, or in the
        // multimedia repository. if the dataId column is populated, then we know the data
        // is in the datasource table
        if (datasource.getDataId() != null) {
            StructuredLogger.addData("DataId", datasource.getDataId());
            // Datasource data ids are resolved in the "datasource" store, not the workbook one.
            IAccess liveAccess = m_registry.getAccess("datasource");
            if (!liveAccess.copyFile(datasource.getDataId(), destTdsFile)) {
                m_logger.error("no datasource found for {}", datasource.getDataId());
                throw new TableauRuntimeException("no datasource found for " + datasource.getDataId(),
                        new ServerStatusInfo(
                                new TableauErrorCode(-773811106),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        } else {
            // now we know the data is in the multimedia repository, and if it is not, it is an error
            if (datasource.getRepositoryDataId() == null) {
                m_logger.error("data source id={} does not have a complete tds stored in repository", datasource.getId());
                throw new TableauRuntimeException(String.format("data source id=%s does not have a complete tds stored in repository", datasource.getId()),
                        new ServerStatusInfo(
                                new TableauErrorCode(-1384359461),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }

            StructuredLogger.addData("repositoryDataId", datasource.getRepositoryDataId());

            try {
                m_repositoryService.getFile(destTdsFile.getAbsolutePath(), datasource.getRepositoryDataId());
            } catch (RepositoryException e) {
                m_logger.error("failed to retrieve complete datasource id={}", datasource.getId(), e);
                throw new TableauRuntimeException(
                        new ServerStatusInfo(
                                new TableauErrorCode(695469022),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN),
                    e);
            }
        }
    }

    /**
     * Copies the reduced workbook into destTwbxFile. reducedDataId is tried in the
     * "workbook_reduced" store first, then repositoryExtractDataId in the repository. Workbooks
     * have no separated branch.
     */
    @StructuredLogging("extractActionService.retrieveReducedWorkbook")
    void retrieveReducedWorkbook(IWorkbook workbook, File destTwbxFile) {
        StructuredLogger.addData("workbookId", workbook.getId());

        if (workbook.getReducedDataId() != null) {
            StructuredLogger.addData("reducedDataId", workbook.getReducedDataId());

            IAccess reducedAccess = m_registry.getAccess("workbook_reduced");
            if (!reducedAccess.copyFile(workbook.getReducedDataId(), destTwbxFile)) {
                m_logger.error("no reduced workbook found for {}", workbook.getReducedDataId());
                throw new TableauRuntimeException("no reduced workbook found for " + workbook.getReducedDataId(),
                        new ServerStatusInfo(
                                new TableauErrorCode(1415002465),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        } else {
            // With no reducedDataId and no repositoryExtractDataId, the workbook has no reduced
            // copy, and this is reported as an error.
            if (workbook.getRepositoryExtractDataId() == null) {
                m_logger.error("workbook id={} does not have a reduced twbx stored in repository", workbook.getId());
                throw new TableauRuntimeException(String.format("workbook id=%s does not have a reduced twbx stored in repository", workbook.getId()),
                        new ServerStatusInfo(
                                new TableauErrorCode(1932777655),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }

            StructuredLogger.addData("repositoryExtractDataId", workbook.getRepositoryExtractDataId());

            try {
                m_repositoryService.getFile(destTwbxFile.getAbsolutePath(), workbook.getRepositoryExtractDataId());
            } catch (RepositoryException e) {
                m_logger.error("failed to retrieve reduced workbook id={}", workbook.getId(), e);
                throw new TableauRuntimeException(
                        new ServerStatusInfo(
                                new TableauErrorCode(-1688658088),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN),
                    e);
            }
        }
    }

    /**
     * Mirrors retrieveCompleteDatasource: separated files first, then reducedDataId in
     * "datasource_reduced", then repositoryExtractDataId. A datasource with separated files
     * therefore gets the same constructed file in both the complete and the reduced case.
     */
    @StructuredLogging("extractActionService.retrieveReducedDatasource")
    void retrieveReducedDatasource(IDatasource datasource, File destTdsxFile) {
        StructuredLogger.addData("datasourceId", datasource.getId());

        if (m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(datasource)) {
            StructuredLogger.addData("separatedDataId", datasource.getSeparatedDataId());
            StructuredLogger.addData("tdsLuid", datasource.getTdsLuid());

            try {
                // The same constructRepositoryFileFromSeparated call as in the complete case. Only
                // the logging text and error code differ.
                m_separatedDatasourcePublishingService.constructRepositoryFileFromSeparated(datasource, destTdsxFile);
            } catch (IOException e) {
                m_logger.error("Failed to retrieve separated reduced datasource id={}", datasource.getId(), e);

                throw new TableauRuntimeException(
                        new ServerStatusInfo(new TableauErrorCode(-619608108),
                                                    TableauErrorSource.NeedsClassification,
                                                    TableauStatusCode.UNKNOWN),
                        e);
            }

            // Stops here so the reduced-id branches below cannot overwrite the file built from the
            // separated parts.
            return;
        }

        // reducedDataId is tried before repositoryExtractDataId, so when both are set the reduced
        // store wins.
        if (datasource.getReducedDataId() != null) {
            StructuredLogger.addData("reducedDataId", datasource.getReducedDataId());

            IAccess reducedAccess = m_registry.getAccess("datasource_reduced");
            if (!reducedAccess.copyFile(datasource.getReducedDataId(), destTdsxFile)) {
                m_logger.error("no reduced datasource found for {}", datasource.getReducedDataId());
                throw new TableauRuntimeException("no reduced datasource found for " + datasource.getReducedDataId(),
                        new ServerStatusInfo(
                                new TableauErrorCode(-2123810550),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }

        } else {
            if (datasource.getRepositoryExtractDataId() == null) {
                m_logger.error("data source id={} does not have a reduced tdsx stored in repository", datasource.getId());
                throw new TableauRuntimeException(String.format("data source id=%s does not have a reduced tdsx stored in repository", datasource.getId()),
                        new ServerStatusInfo(
                                new TableauErrorCode(1068106695),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }

            StructuredLogger.addData("repositoryExtractDataId", datasource.getRepositoryExtractDataId());

            try {
                m_repositoryService.getFile(destTdsxFile.getAbsolutePath(), datasource.getRepositoryExtractDataId());
            } catch (RepositoryException e) {
                m_logger.error("failed to retrieve reduced datasource id={}", datasource.getId(), e);
                throw new TableauRuntimeException(
                        new ServerStatusInfo(
                                new TableauErrorCode(-222184195),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN),
                    e);
            }
        }
    }

    /**
     * Retrieve the reduced form of the given item: workbooks are retrieved into TWBX, datasources into TDSX.
     */
    public void retrieveReducedFile(IContentItemWithExtracts contentItem, File destFile) {
        // Dispatches on getType. The casts rely on a WORKBOOK item being an IWorkbook and a
        // DATASOURCE item being an IDatasource.
        switch(contentItem.getType()) {
            case WORKBOOK:
                retrieveReducedWorkbook((IWorkbook) contentItem, destFile);
                break;
            case DATASOURCE:
                retrieveReducedDatasource((IDatasource) contentItem, destFile);
                break;
            default:
                // Any type other than WORKBOOK or DATASOURCE is rejected, with the type's name as
                // the message.
                throw new IllegalArgumentException(contentItem.getType().toString());
        }
    }

    /**
     * @return the reduced workbook. Caller is responsible for deleting when done.
     */
    @VisibleForTesting
    public File getReducedWorkbook(IWorkbook workbook, String action) {
        // For example, action "Encrypt" gives a prefix of "currentReducedTwbxEncrypt" and a suffix
        // of ".tmp". The fixed part alone meets createTempFile's three-character minimum.
        File reducedTwbxFile = createTempFile("currentReducedTwbx"+action, ".tmp");

        // The flag lets the finally block delete the temp file only when retrieval threw. The
        // exception still propagates after that cleanup.
        boolean success = false;

        try {
            retrieveReducedWorkbook(workbook, reducedTwbxFile);
            success = true;
        } finally {
            if (!success) {
                FileUtil.deleteAndLogFailure(reducedTwbxFile);
            }
        }
        // Reached only on success. From here the caller owns the file and must delete it.
        return reducedTwbxFile;
    }

    /**
     * Builds the exception and returns it without throwing. It picks a summary and a detail string
     * for the action, and any action not listed, such as FullRefresh or IncrementalRefresh, falls
     * to the refresh strings.
     */
    ConcurrentUpdateDuringExtractOperationException workbookOverwrittenException(ExtractAction extractAction, ILanguageCode locale, Throwable cause) {
        String msg, details;
        switch (extractAction) {
            case Encrypt:
                msg = m_localizedStrings.get("extracts.errors.encrypt_summary", locale);
                details = m_localizedStrings.get("extracts.errors.encrypt_workbook_overwritten", locale);
                break;
            case Rekey:
                msg = m_localizedStrings.get("extracts.errors.rekey_summary", locale);
                details = m_localizedStrings.get("extracts.errors.rekey_workbook_overwritten", locale);
                break;
            case Decrypt:
                msg = m_localizedStrings.get("extracts.errors.decrypt_summary", locale);
                details = m_localizedStrings.get("extracts.errors.decrypt_workbook_overwritten", locale);
                break;
            case Create:
                msg = m_localizedStrings.get("extracts.errors.create_summary", locale);
                details = m_localizedStrings.get("extracts.errors.create_workbook_overwritten", locale);
                break;
            case Remove:
                msg = m_localizedStrings.get("extracts.errors.remove_summary", locale);
                details = m_localizedStrings.get("extracts.errors.remove_workbook_overwritten", locale);
                break;
            default:
                // Refresh
                msg = m_localizedStrings.get("extracts.errors.refresh_summary", locale);
                details = m_localizedStrings.get("extracts.errors.workbook_overwritten", locale);
        }

        // The message is the summary, a newline, then the detail, for example "summary\ndetail";
        // the given cause is kept on the exception.
        return new ConcurrentUpdateDuringExtractOperationException(String.format("%s\n%s", msg, details), cause);
    }

    /**
     * Same pattern as workbookOverwrittenException, but using the datasource detail keys; the
     * summaries are shared between both methods.
     */
    ConcurrentUpdateDuringExtractOperationException datasourceOverwrittenException(ExtractAction extractAction, ILanguageCode locale, Throwable cause) {
        String msg, details;
        switch (extractAction) {
            case Encrypt:
                msg = m_localizedStrings.get("extracts.errors.encrypt_summary", locale);
                details = m_localizedStrings.get("extracts.errors.encrypt_datasource_overwritten", locale);
                break;
            case Rekey:
                msg = m_localizedStrings.get("extracts.errors.rekey_summary", locale);
                details = m_localizedStrings.get("extracts.errors.rekey_datasource_overwritten", locale);
                break;
            case Decrypt:
                msg = m_localizedStrings.get("extracts.errors.decrypt_summary", locale);
                details = m_localizedStrings.get("extracts.errors.decrypt_datasource_overwritten", locale);
                break;
            case Create:
                msg = m_localizedStrings.get("extracts.errors.create_summary", locale);
                details = m_localizedStrings.get("extracts.errors.create_datasource_overwritten", locale);
                break;
            case Remove:
                msg = m_localizedStrings.get("extracts.errors.remove_summary", locale);
                details = m_localizedStrings.get("extracts.errors.remove_datasource_overwritten", locale);
                break;
            default:
                // Refresh
                msg = m_localizedStrings.get("extracts.errors.refresh_summary", locale);
                details = m_localizedStrings.get("extracts.errors.datasource_overwritten", locale);
        }

        return new ConcurrentUpdateDuringExtractOperationException(String.format("%s\n%s", msg, details), cause);
    }

    /**
     * type is matched as an exact, case-sensitive string, so only "Workbook" and "Datasource" are
     * accepted and "workbook" throws. Within each type only six actions map to an event; Remove,
     * for instance, throws IllegalArgumentException.
     */
    HistoricalEventType getAuditEventType(ExtractAction extractAction, String type) {
        switch(type) {
            case "Workbook":
                switch (extractAction) {
                    case Encrypt:
                        return HistoricalEventType.ENCRYPT_WORKBOOK_EXTRACTS;
                    case Rekey:
                        return HistoricalEventType.DEEP_REKEY_WORKBOOK_EXTRACTS;
                    case Decrypt:
                        return HistoricalEventType.DECRYPT_WORKBOOK_EXTRACTS;
                    case Create:
                        return HistoricalEventType.CREATE_WORKBOOK_EXTRACTS;
                    case FullRefresh:
                        return HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL;
                    case IncrementalRefresh:
                        return HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL;
                    default:
                        // Reached for any action without a workbook audit event, such as Remove.
                        throw new IllegalArgumentException("invalid extract action " + extractAction);
                }

            case "Datasource":
                switch (extractAction) {
                    case Encrypt:
                        return HistoricalEventType.ENCRYPT_DATASOURCE_EXTRACTS;
                    case Rekey:
                        return HistoricalEventType.DEEP_REKEY_DATASOURCE_EXTRACTS;
                    case Decrypt:
                        return HistoricalEventType.DECRYPT_DATASOURCE_EXTRACTS;
                    case Create:
                        return HistoricalEventType.CREATE_DATASOURCE_EXTRACTS;
                    case FullRefresh:
                        return HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL;
                    case IncrementalRefresh:
                        return HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL;
                    default:
                        throw new IllegalArgumentException("invalid extract action " + extractAction);
                }

            default:
                throw new IllegalArgumentException("invalid object type " + type);
        }
    }

    /**
     * This happens after the success of an encryption action, and must be run within the active transaction.
     */
    @Transactional(propagation = Propagation.MANDATORY)
    void auditEncryptionActionSuccess(ExtractAction extractAction, String objectType, int objectId, final ExtractActionResult result) {
        // getAuditEventType runs first, so an unsupported action or object type throws before
        // anything is written to the audit service.
        final HistoricalEventType eventType = getAuditEventType(extractAction, objectType);

        final String format = "%s\n%s";
        // Joins the result summary and the key-id summary with a newline. If
        // addEncryptionKeyIdInfo set no summary, the second part is whatever
        // encryptionKeyIdAuditSummary already holds.
        String message = String.format(format, result.summary, result.encryptionKeyIdAuditSummary);

        // The numeric id of the event type is passed, not the enum itself.
        m_auditService.auditExtractEncryptionSuccess(objectType, objectId, eventType.id, message);
    }

    /**
     * Asks the key generator for a new AES-GCM-256 key, with the authorization context limited to
     * the given site id.
     */
    KeyGenerationResult generateEncryptionKey(int siteId) {
        AuthorizationContext authCtx = new AuthorizationContext.Builder().withSiteID(siteId).build();
        EncryptionParameters encParams = new EncryptionParameters.Builder().withEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM_256).build();
        try {
            // The generator's checked InvalidRequestException becomes a TableauRuntimeException
            // with the original as the cause; other failures pass through unchanged.
            return m_keyGenerator.generateCryptoKey(authCtx, encParams);
        } catch (InvalidRequestException ex) {
            throw new TableauRuntimeException(
                new ServerStatusInfo(new TableauErrorCode(748940470),
                                            TableauErrorSource.NeedsClassification,
                                            TableauStatusCode.UNKNOWN),
                ex);
        }
    }

    /**
     * Audit text carries the id in the form returned by KeyID.getAuditID, not the raw key id
     * string.
     */
    private String getAuditKeyId(String keyId) {
        return new KeyID(keyId).getAuditID();
    }

    /**
     * Null and empty ids are treated alike. Both ids set gives the plural message with the old and
     * new audit ids; only one set gives the singular message with that id. If neither is set, the
     * summary field is left as it was.
     */
    void addEncryptionKeyIdInfo(ExtractActionResult result, LanguageCode locale) {
        if (!Strings.isNullOrEmpty(result.oldEncryptionKeyId) && !Strings.isNullOrEmpty(result.encryptionKeyId)) {
            result.encryptionKeyIdAuditSummary = m_localizedStrings.get("extracts.status.encryption_keys", locale, getAuditKeyId(result.oldEncryptionKeyId), getAuditKeyId(result.encryptionKeyId));
        }
        else if (!Strings.isNullOrEmpty(result.oldEncryptionKeyId)) {
            result.encryptionKeyIdAuditSummary = m_localizedStrings.get("extracts.status.encryption_key", locale, getAuditKeyId(result.oldEncryptionKeyId));
        }
        else if (!Strings.isNullOrEmpty(result.encryptionKeyId)) {
            result.encryptionKeyIdAuditSummary = m_localizedStrings.get("extracts.status.encryption_key", locale, getAuditKeyId(result.encryptionKeyId));
        }
    }

    /**
     * Reads the encryption key id of the item's extract record, or returns null when the item has
     * no extract. Types other than workbook and datasource throw IllegalArgumentException.
     */
    String getEncryptionKeyId(IContentItem item) {
        IExtract extract;
        switch(item.getType()) {
            case WORKBOOK:
                extract = m_extractService.getExtractForWorkbook(item.getId());
                break;
            case DATASOURCE:
                extract = m_extractService.getExtractForDatasource(item.getId());
                break;
            default:
                throw new IllegalArgumentException("unsupported content type " + item.getType());
        }

        return extract != null ? extract.getEncryptionKeyId() : null;
    }

    /**
     * Name resolution order: the workbook name from the operation's save options if any, else the
     * name of the operation's workbook as visible to user, else the default unsaved-workbook name.
     */
    public String getWorkbookName(IAuthenticatedUser user, int extractOperationId) {
        IExtractOperation extractOperation = m_extractOperationService.findById(extractOperationId);
        String workbookName = NEW_UNSAVED_WORKBOOK_NAME_IN_WEB_AUTH;
        // The operation data, and the save options below, come from a lookup of the operation by
        // the same id.
        OperationData opData = m_extractOperationService.findById(extractOperationId).getOperationData();
        OperationData.SaveOptions options = opData.getSaveOptions();
        // When save options exist, their workbook name is returned as is, and the workbook id is
        // not consulted.
        if (options != null) {
            workbookName = options.getWorkbookName();
        } else {
            Integer workbookId = extractOperation.getWorkbookId();
            if (workbookId != null) {
                // The lookup goes through the workbook service for the given user; a null result
                // leaves the default name in place.
                IWorkbook workbook = m_workbookService.findById(user, workbookId);
                if (workbook != null) {
                    workbookName = workbook.getName();
                }
            }
        }
        return workbookName;
    }

    public String getNewUnsavedWorkbookNameInWebAuth() {
        return NEW_UNSAVED_WORKBOOK_NAME_IN_WEB_AUTH;
    }

    /**
     * Uses the same type dispatch as getEncryptionKeyId but returns the extract's descriptor, or
     * null with no extract. An unsupported type throws with just the type name as the message.
     */
    String getExtractsDescriptor(IContentItem item) {
        IExtract extract;
        switch(item.getType()) {
            case WORKBOOK:
                extract = m_extractService.getExtractForWorkbook(item.getId());
                break;
            case DATASOURCE:
                extract = m_extractService.getExtractForDatasource(item.getId());
                break;
            default:
                throw new IllegalArgumentException(item.getType().toString());
        }

        return extract != null ? extract.getDescriptor() : null;
    }
}
