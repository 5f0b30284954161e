/*
 * Creates extract-creation operations for a workbook editing session, runs them as background
 * jobs, and brings their results back into the session. triggerExtractCreation reads the session's
 * extract settings through the native commands, stores an operation record, queues a run-now job,
 * and writes the job id back onto the record. If a later step fails, it cancels the job and
 * deletes the record. When the job ends, finalizeAfterJob moves the record to a final status based
 * on its current status, and on success injects the new extracts into the session.
 * cancelInteractiveOperation and moveOperationToBackground let the caller stop the operation or
 * let it finish with save options, retrying when they hit optimistic-locking conflicts.
 */
package com.elverel.domain.extracts;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobCompleteException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PendingExtractExistsException;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.extracts.OperationData.ExtractSettings;
import com.elverel.domain.extracts.OperationData.NumberOfRowsType;
import com.elverel.domain.extracts.OperationData.SaveOptions;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.IExtractSession.SessionType;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.shared.PublishedContentJobSerialIdGenerator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class VizqlExtractCreationService implements IVizqlExtractCreationService
{
	/**
	 * Configuration key whose integer value becomes the priority of every extract-creation job
	 * queued by queueExtractCreationJob.
	 */
	private static final String DEFAULT_RUN_NOW_PRIORITY = "backgrounder.default_run_now_priority"; //$NON-NLS-1$
	private final Logger m_logger = LoggerFactory.getLogger(VizqlExtractCreationService.class);
	private final IAppConfig m_app;
	private final IInternationalizationService m_i18nService;
	private final IExtractOperationService m_extractOperationService;
	private final IBackgroundJobService m_backgroundJobService;
	private final IWorkbookService m_workbookService;
	private final ExtractActionUtil m_extractActionUtil;
	private final IExtractService m_extractService;
	private final ISystemUserService m_systemUserService;
	private final IExtractsCommands m_extractsCommands;
	private final IAuthorizationService m_authorizationService;
	private final IKeychainService m_keychainService;
	private final IDatasourceService m_datasourceService;
	private final IExtractSessionService m_extractSessionService;

	/**
	 * Spring builds this service with these collaborators. The service keeps no state of its own
	 * between calls beyond these references.
	 */
	@Autowired
	public VizqlExtractCreationService(IAppConfig app,
									   ISystemUserService systemUserService,
                                       IInternationalizationService i18nService,
									   IBackgroundJobService backgroundJobService,
									   IWorkbookService workbookService,
									   IExtractService extractService,
									   IExtractOperationService extractOperationService,
									   IExtractsCommands extractsCommands,
									   IAuthorizationService authorizationService,
									   ExtractActionUtil extractActionUtil,
									   IKeychainService keychainService,
									   IDatasourceService datasourceService,
									   IExtractSessionService extractSessionService)
	{
		m_app = app;
        m_i18nService = i18nService;
		m_systemUserService = systemUserService;
		m_extractOperationService = extractOperationService;
		m_backgroundJobService = backgroundJobService;
		m_workbookService = workbookService;
		m_extractService = extractService;
		m_extractsCommands = extractsCommands;
		m_authorizationService = authorizationService;
		m_keychainService = keychainService;
		m_datasourceService = datasourceService;
		m_extractActionUtil = extractActionUtil;
		m_extractSessionService = extractSessionService;
	}

	@Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
	private int createExtractOperation(String sessionId, IAuthenticatedUser user,
									   Integer workbookId, String dataId,
									   EncryptedAttribute keychain,
							   		   String embeddedDsName, Boolean encrypted,
									   OperationData.ExtractSettings extractSettings)
	{
		// The session id selects both the extracts already tied to the session and, later, the
		// session in which the job's results are injected, so it must be present.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(sessionId), "missing session id");
		// A site id of 0 counts as an invalid user, because the site id is later used for the job,
		// the keychain and the content lookups.
		Preconditions.checkArgument(user != null && user.getSiteId() != 0, "missing or invalid user");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(embeddedDsName), "missing data source name");

		// Extracts already attached to the workbook session are passed along to the operation
		// service. When there are none, null is passed instead of an empty set.
		Optional<ExtractStorageItemSet> extracts = m_extractSessionService.getExtractsAssociatedWithSession(sessionId, SessionType.Workbook);

		// Only the data source name, the encryption flag and the settings read from the session go
		// into the new operation data. The data source XML that injectExtractIntoSession needs
		// later is not set here.
		OperationData data = new OperationData()
				.setDatasourceName(embeddedDsName)
				.setEncryptExtracts(encrypted)
				.setExtractSettings(extractSettings);

		return m_extractOperationService.create(sessionId, user,
												workbookId, dataId,
												data, keychain, extracts.orElse(null));
	}

	/**
	 * Compensating delete used when setting up a job fails. Failures are logged rather than
	 * thrown, so the caller's original exception is the one that propagates.
	 */
	private void deleteExtractOperationDoNotFail(int extractOperationId, UUID extractOperationLuid)
	{
		try
		{
			// Up to 3 attempts, retrying only on optimistic-locking conflicts. Any other Exception
			// leaves the loop at once and is caught and logged by the outer catch.
			int nTries = 3;
			for (int i = 0; i < nTries; ++i)
			{
				try
				{
					m_extractOperationService.deleteById(extractOperationId);
					break;
				}
				catch (OptimisticLockingFailureException e)
				{
					// Logs only after the third conflict. The first two conflicts lead straight to
					// another attempt.
					if ((i + 1) == nTries)
					{
						m_logger.error("failed to delete operation id={} luid={}",
									   extractOperationId, extractOperationLuid, e);
					}
				}
			}
		}
		catch (Exception e)
		{
			m_logger.error("failed to delete operation id={} luid={}",
						   extractOperationId, extractOperationLuid, e);
		}
	}

	/**
	 * Stores the queued job's id and luid on the operation record so later cancel and background
	 * moves can find the job. Retries up to 3 times on optimistic-locking conflicts.
	 */
	private void setExtractOperationJobId(int extractOperationId,
										  int jobId,
										  UUID jobLuid)
	{
		int nTries = 3;
		for (int i = 0; i < nTries; ++i)
		{
			try
			{
				m_extractOperationService.updateWithJobId(extractOperationId, jobId, jobLuid);
				break;
			}
			catch (OptimisticLockingFailureException e)
			{
				// propagate the exception on the final attempt
				if ((i + 1) == nTries)
				{
					throw e;
				}
			}
		}
	}

	@Override
	public ITriggerCreationResult triggerExtractCreation(String sessionId,
														 IAuthenticatedUser user,
														 Integer workbookId, String dataId,
														 EncryptedAttribute keychain,
														 String embeddedDsName,
														 Boolean encrypted)
	{
		// Settings are read from the live session before any record exists. If the native call
		// fails, nothing has been created yet and nothing needs undoing.
		ExtractSettings extractSettings = wrapperExtractSettings(sessionId, embeddedDsName);

		int extractOperationId = createExtractOperation(sessionId, user,
														workbookId, dataId,
														keychain, embeddedDsName, encrypted,
														extractSettings);

		IBackgroundJob backgroundJob;
		try
		{
			// The operation must exist first because the job's only argument is the operation id,
			// and the job title is looked up through that id.
			backgroundJob = queueExtractCreationJob(user, workbookId, extractOperationId);
		}
		catch (Throwable e)
		{
			// No job was queued, so deleting the record is the only undo needed. The luid argument
			// is used only in log messages, and there is none yet.
			deleteExtractOperationDoNotFail(extractOperationId, /*extractOperationLuid*/ null);
			// Rethrowing a caught Throwable compiles here because the try block can only throw
			// unchecked exceptions.
			throw e;
		}

		try
		{
			// Without the job id on the record, the operation could not later be tied to its job.
			// So a failure here undoes both the job and the record.
			setExtractOperationJobId(extractOperationId, backgroundJob.getId(), backgroundJob.getLuidUUID());
		}
		catch (Throwable e)
		{
			try
			{
				// The job is cancelled before the record is deleted. A failed cancel is only
				// logged, so the delete still runs and the original error still propagates.
				m_backgroundJobService.cancelJobById(user, backgroundJob.getId(), "internal error");
			}
			catch (Throwable ex)
			{
				m_logger.error("failed to cancel background job id={} luid={}",
							   backgroundJob.getId(), backgroundJob.getLuidUUID(), ex);
			}

			deleteExtractOperationDoNotFail(extractOperationId, backgroundJob.getLuidUUID());
			throw e;
		}

		// The result carries the job luid in the position named for the operation luid.
		return new ExtractCreationResult(backgroundJob.getId(), extractOperationId,
										 backgroundJob.getLuidUUID());
	}

	/**
	 * Copies the session's extract settings from the native presentation model into operation
	 * settings. If the model is null, the settings object keeps its defaults and no row type is
	 * set.
	 */
	private ExtractSettings wrapperExtractSettings(String sessionId, String dsName)
	{
		VqlSessionId vqlSessionId = VqlSessionId.build(sessionId);
		com.elverel.nativeapi.presmodels.ExtractSettingsInfoPresModel extractSettingsPresModel =
				m_extractsCommands.getExtractSettings(vqlSessionId, dsName);

		ExtractSettings extractSettings = new ExtractSettings();

		if (extractSettingsPresModel != null)
		{
			extractSettings.setHasCustomExtractOptions(extractSettingsPresModel.hasCustomExtractOptions)
						   .setUseSingleTable(extractSettingsPresModel.isExtractSingleTableSelected)
						   .setFiltersXML(extractSettingsPresModel.extractFiltersXML)
						   .setShouldAggregate(extractSettingsPresModel.extractShouldAggregate)
						   .setAggRollUpDatesTo(extractSettingsPresModel.extractAggRollUpDatesTo)
						   .setIncrementalRefreshEnabled(extractSettingsPresModel.isIncrementalRefreshEnabled)
						   .setShouldIncrementalRefresh(extractSettingsPresModel.extractShouldIncrementalRefresh)
						   .setCurrentSelectedTable(extractSettingsPresModel.extractCurrentSelectedTable)
						   .setCurrentIncrementalRefreshColumn(extractSettingsPresModel.extractCurrentIncrementalRefreshColumn)
						   .setSampling(extractSettingsPresModel.extractSampling)
						   .setSamplingDropdownSelection(extractSettingsPresModel.extractSamplingDropdownSelection);

			// Maps the native row-count mode. Top maps to TOP_SAMPLING and sample to
			// SAMPLE_SAMPLING, and any other value, including null, becomes ALL_ROWS.
			if (extractSettingsPresModel.extractNumberOfRowsType ==
				com.elverel.nativeapi.enums.ExtractNumberOfRowsType.extractNumberOfRowsTop)
			{
				extractSettings.setNumberOfRowsType(NumberOfRowsType.TOP_SAMPLING);
			}
			else if (extractSettingsPresModel.extractNumberOfRowsType ==
					 com.elverel.nativeapi.enums.ExtractNumberOfRowsType.extractNumberOfRowsSample)
			{
				extractSettings.setNumberOfRowsType(NumberOfRowsType.SAMPLE_SAMPLING);
			}
			else
			{
				extractSettings.setNumberOfRowsType(NumberOfRowsType.ALL_ROWS);
			}
		}

		return extractSettings;
	}

	private IBackgroundJob queueExtractCreationJob(IAuthenticatedUser user,
												   Integer workbookId,
												   int extractOperationId)
	{
		int defaultPriority = m_app.getInt(DEFAULT_RUN_NOW_PRIORITY);
		// The workbook name is found through the stored operation id, which is why the operation
		// must be created before the job is queued.
		String workbookName = m_extractActionUtil.getWorkbookName(user, extractOperationId);

		BackgroundJobParams.Builder jobBuilder =
				BackgroundJobParams.builder(ITask.TaskType.CreateExtractsFromWebAuthTask.getBackgroundJobType())
				.withPriority(defaultPriority)
				.withTitle(workbookName)
				.withSubtitle("Workbook")
				.withSiteId(user.getSiteId())
				.withArgs(extractOperationId)
				.withCreatorId(user.getUserId())
				.withRunNow(true);

		// A null workbook id leaves the job without a serial collection id. Otherwise the id is
		// computed from the site id, the WORKBOOK content type and the workbook id.
		if (workbookId != null)
		{
			int serialId = PublishedContentJobSerialIdGenerator.generate(user.getSiteId(),
																		 ContentType.WORKBOOK,
																		 workbookId);
			jobBuilder.withSerialCollectionId(serialId);
		}

		// The job's language and locale come from the requesting user's preferred localization.
		// The internationalization service then resolves this against NOT_DEFINED into the
		// effective values.
		LocalizationInfo localizationInfo =
				m_systemUserService.getPreferredLocalizationInfoForSystemUser(
						user.getUser().getSystemUser().getSystemUserId());

		LocalizationInfo jobLocalizationInfo = m_i18nService.getEffectiveLocalizationInfo(localizationInfo,
				LocalizationInfo.NOT_DEFINED);

		jobBuilder.withLanguageCode(jobLocalizationInfo.getLanguageCode());
		jobBuilder.withLocaleCode(jobLocalizationInfo.getLocaleCode());

		return m_backgroundJobService.queueJob(jobBuilder.build());
	}

	/**
	 * should be called right after m_extractsCommands.injectExtract()
	 * is successfully completed.
	 */
	@Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
	private void setFinishedStatusAfterInjection(IAuthenticatedUser user, IExtractOperation op,
												 ExtractStorageItemSet extracts)
	{
		// The injected extracts are linked to the workbook session before the operation is marked
		// FINISHED. The false flag is passed unchanged to the session service.
		m_extractSessionService.associateExtractsWithSession(user, extracts, op.getSessionId(),
															 SessionType.Workbook,
															 false);

		// Records the id of the first EXTRACT_FOLDER item as the operation's extract. If the set
		// has no such item, 0 is stored.
		int extractId = extracts.stream().filter(e ->
				e.getType() == ExtractStorageItemType.EXTRACT_FOLDER).map(e -> e.getId())
				.findFirst().orElse(0);

		m_extractOperationService.setExtractId(op.getId(), extractId);
		m_extractOperationService.cleanup(op.getId(), IExtractOperation.Status.FINISHED);
	}

	@StructuredLogging(value="extractCreationService.injectExtractIntoSession")
	private void injectExtractIntoSession(IAuthenticatedUser user, IExtractOperation op)
	{
		// Structured log fields for this call. They are only added to the logging context and have
		// no effect on the injection itself.
		StructuredLogger.addData("operationId", op.getId(),
								 "sessionId", op.getSessionId());

		OperationData data = op.getOperationData();
		String dsXml = data.getDatasourceXml();

		// An empty or null data source XML means the job left nothing to inject, so the operation
		// cannot be finished.
		if (Strings.isNullOrEmpty(dsXml))
		{
			throw new IllegalArgumentException("missing data source XML");
		}

		// The job must have recorded its extracts on the operation. If not, an
		// IllegalStateException with no message is thrown, and onJobSucceeded marks the operation
		// FAILED.
		ExtractStorageItemSet extracts =
				m_extractOperationService.getExtractsUsedByOperation(op.getId())
										 .orElseThrow(IllegalStateException::new);

		// Items of type EXTRACT_FOLDER are cast to IExtract. If there is no such item, the
		// encryption key id and file store path are both passed on as null.
		IExtract extract = extracts.stream().filter(e ->
				e.getType() == ExtractStorageItemType.EXTRACT_FOLDER)
				.map(e -> (IExtract)e).findFirst().orElse(null);
		String encryptionKeyId = extract != null ? extract.getEncryptionKeyId() : null;
		String extractFileStorePath = extract != null ?
				m_extractService.extractDescriptorToPath(extract.getDescriptor()) : null;

		// The stored keychain is decrypted and completed with the extract's encryption key id for
		// the operation's site before being handed to the native layer.
		String keychain = m_keychainService.decryptAndCompletePersistableKeychain(
				op.getEmbeddedAndAssetKey(), encryptionKeyId, op.getSiteId());

		VqlSessionId sessionId = VqlSessionId.build(op.getSessionId());

		m_extractsCommands.injectExtract(sessionId, data.getDatasourceName(),
				dsXml, keychain, data.getIndividualExtractStorage(), extractFileStorePath,
				data.getExtractNameMap(),
				m_extractSessionService.getSetSessionExtractsPresModel(user.getSiteId(), extracts));

		// History is cleared right after injection, so this data change is not left as an undoable
		// step in the session.
		m_extractsCommands.clearHistory(sessionId, true);

		// The records are marked finished only after the native injection and history clear have
		// returned. An exception in either leaves the operation unfinished for onJobSucceeded to
		// mark FAILED.
		setFinishedStatusAfterInjection(user, op, extracts);
	}

	/**
	 * Any failure during injection marks the operation FAILED with the exception's message and is
	 * then rethrown. A failure while writing that status is only logged, so the original error
	 * still propagates.
	 */
	private void onJobSucceeded(IAuthenticatedUser user, IExtractOperation op)
	{
		m_logger.info("finalizing after successful job, operation id={}, session id={}",
					   op.getId(), op.getSessionId());
		try
		{
			injectExtractIntoSession(user, op);
		}
		catch (Throwable e)
		{
			m_logger.error("failed to inject extract into the session, operation id={}, session id={}",
						   op.getId(), op.getSessionId(), e);
			try
			{
				m_extractOperationService.cleanup(op.getId(),
												  IExtractOperation.Status.FAILED,
												  e.getMessage());
			}
			catch (Throwable ex)
			{
				m_logger.error("failed to update operation status", ex);
			}

			throw e;
		}
	}

	/**
	 * Applies a finished job's outcome to its operation. Returns true only when the operation was
	 * in JOB_SUCCEEDED and injection completed. Every other status returns false, and an injection
	 * failure is thrown.
	 */
	@Override
	@StructuredLogging(value="extractCreationService.finalizeAfterJob")
	public boolean finalizeAfterJob(IAuthenticatedUser user, int operationId, IBackgroundJob job)
	{
		StructuredLogger.addData("operationId", operationId);

		IExtractOperation op = m_extractOperationService.findById(operationId);
		if (op == null)
		{
			throw new NotFoundException(ExtractApiErrorCode.EXTRACT_OPERATION_NOT_FOUND);
		}

		StructuredLogger.addData("sessionId", op.getSessionId(),
								 "status", op.getStatus());

		switch (op.getStatus())
		{
			case PENDING:
			{
				// the job ended without updating the operation, e.g. the worker crashed
				m_logger.info("finalizing after crashed job, operation id={}", op.getId());

				String errorMessage = op.getErrorMessage();
				// The job's notes, when present, replace the operation's own error message. For
				// example, a PENDING operation whose job has notes is marked FAILED with those
				// notes.
				if (job != null && job.getNotes() != null)
				{
					errorMessage = job.getNotes();
				}

				m_extractOperationService.cleanup(op.getId(),
												  IExtractOperation.Status.FAILED,
												  errorMessage);
				return false;
			}
			case JOB_SUCCEEDED:
			{
				onJobSucceeded(user, op);
				break;
			}
			case JOB_FAILED:
			{
				m_logger.info("finalizing after failed job, operation id={}, error message: {}",
							   op.getId(), op.getErrorMessage());

				m_extractOperationService.cleanup(op.getId(),
												  IExtractOperation.Status.FAILED,
												  op.getErrorMessage());
				return false;
			}
			// CANCELED and FAILED are already final, so nothing is written.
			case CANCELED:
			{
				return false;
			}
			case FAILED:
			{
				return false;
			}
			// Any other status, including FINISHED, is logged as an error and forced to FAILED
			// without a message.
			default:
			{
				m_logger.error("finalizeOperation was called for operation id={} with invalid state {}",
							   operationId, op.getStatus());

				m_extractOperationService.cleanup(op.getId(), IExtractOperation.Status.FAILED);
				return false;
			}
		}

		return true;
	}

	/**
	 * Moves the operation to CANCELED unless it is already FAILED, CANCELED or FINISHED, so a
	 * final outcome is never overwritten by a late cancel.
	 */
	@Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
	private void setCanceledIfNotFinished(IExtractOperation op)
	{
		switch (op.getStatus())
		{
			case FAILED:
			case CANCELED:
			case FINISHED:
			{
				m_logger.debug("operaton id={} is in {} state, not setting CANCELED",
							   op.getId(), op.getStatus());
				break;
			}
			default:
			{
				m_logger.debug("operaton id={} is in {} state, setting CANCELED",
							   op.getId(), op.getStatus());
				m_extractOperationService.cleanup(op.getId(), IExtractOperation.Status.CANCELED);
			}
		}
	}

	/**
	 * Cancelling is silent when the operation record no longer exists. Cancelling the job and
	 * marking the record are independent steps, and a failed job cancel still lets the record be
	 * marked.
	 */
	@Override
	public void cancelInteractiveOperation(int operationId)
	{
		m_logger.info("canceling interactive operation id={}", operationId);
		IExtractOperation op = m_extractOperationService.findById(operationId);
		if (op == null)
		{
			m_logger.debug("operation id={} is gone from the database", operationId);
			return;
		}

		// Only interactive operations, those without save options, may be cancelled here. An
		// operation already moved to the background fails this check with IllegalStateException.
		Preconditions.checkState(op.getOperationData().getSaveOptions() == null);

		try
		{
			m_logger.info("canceling background job id={}", op.getJobId());

			// The cancel runs as the site's service process user, not as the caller. The flags
			// after the reason are passed unchanged to the job service.
			IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(
																op.getSiteId());

			m_backgroundJobService.cancelJobById(user, op.getJobId(),
												 "canceled by user", false, null,
												  false,
												  false,
												  false);
		}
		catch (JobCompleteException e)
		{
			// the job has already completed
		}
		catch (Exception e)
		{
			m_logger.error("failed to cancel background job", e);
		}

		// On an optimistic-locking conflict the operation is re-read and the status check is
		// repeated. After 3 conflicts this gives up with a warning and does not throw.
		int nTries = 3;
		for (int i = 0; i < nTries; ++i)
		{
			try
			{
				setCanceledIfNotFinished(op);
				return;
			}
			catch (OptimisticLockingFailureException e)
			{
				// re-fetch the operation from the database and try again
				op = m_extractOperationService.findById(operationId);
			}
		}

		m_logger.warn("failed to set CANCELED status on the operation id={}", operationId);
	}

	/**
	 * Saves a copy of the operation data with the save options set, instead of changing the loaded
	 * object, then writes it by operation id.
	 */
	@Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
	private void updateSaveOptions(IExtractOperation op, SaveOptions saveOptions)
	{
		OperationData opData = op.getOperationData().clone().setSaveOptions(saveOptions);
		m_extractOperationService.updateOperationData(op.getId(), opData);

		// mark the workbook's matching data sources as having a pending extract creation
		if (saveOptions != null && !saveOptions.isSaveAs() && op.getWorkbookId() != null)
		{
			IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(
					op.getSiteId());

			List<IDatasource> datasources = m_datasourceService
					.getDatasourcesForWorkbook(user, op.getWorkbookId());
			// Only data sources whose hidden name equals the operation's data source name are
			// flagged. Collectors.toMap throws IllegalStateException if two of them share an id.
			Map<Integer, String> dsIdNames = datasources.stream()
					.filter(ds -> ds.getHiddenName().equals(op.getOperationData().getDatasourceName()))
					.collect(Collectors.toMap(ISearchServiceItem::getId, IContentItem::getName));

			m_workbookService.setExtractCreationPendingAndUpdateSolr(op.getWorkbookId(), dsIdNames, true);
		}
	}

	/**
	 * The prefix callback receives the operation id and runs before injection, so anything it sets
	 * up is in place when onJobSucceeded reads the operation.
	 */
	private void handleSucceededJob(IAuthenticatedUser user, IExtractOperation op,
									Consumer<Integer> mapExtractPrefix)
	{
		mapExtractPrefix.accept(op.getId());
		onJobSucceeded(user, op);
	}

	/**
	 * Returns the final status when the operation is already past its job. Returns null either
	 * when it was cancelled or when the save options were stored for the still-running job.
	 */
	@Override
	public IExtractOperation.Status moveOperationToBackground(int operationId, SaveOptions saveOptions,
			  												  Consumer<Integer> mapExtractPrefix)
	{
		Preconditions.checkNotNull(saveOptions);

		IExtractOperation op = m_extractOperationService.findById(operationId);
		if (op == null)
		{
			throw new NotFoundException(ExtractApiErrorCode.EXTRACT_OPERATION_NOT_FOUND);
		}

		IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(
				op.getSiteId());

		// A plain save needs an existing workbook that has no pending extract creation. Its
		// current revision is stored in the save options, to be used with them after the job.
		if (!saveOptions.isSaveAs())
		{
			Preconditions.checkState(op.getWorkbookId() != null);

			IWorkbook workbook = m_workbookService.findById(user, op.getWorkbookId());
			if (workbook == null)
			{
				throw new WorkbookNotFoundException();
			}

			if (workbook.isExtractCreationPending())
			{
				throw new PendingExtractExistsException(
						ExtractApiErrorCode.EXTRACT_ACTION_ALREADY_TRIGGERED);
			}

			saveOptions.setWorkbookRevision(workbook.getRevision());
		}

		// A new workbook name replaces the job's title, and the null argument is passed as the
		// job's notes.
		if (saveOptions.getWorkbookName() != null)
		{
			IBackgroundJob job = m_backgroundJobService.findById(user, op.getJobId());
			m_backgroundJobService.updateJobTitleAndNotes(job, saveOptions.getWorkbookName(), null);
		}

		int nTries = 3;
		for (int i = 0; i < nTries; ++i)
		{
			try
			{
				// Checked on every attempt. If a re-read after a conflict shows save options
				// already set by another call, this throws IllegalStateException.
				Preconditions.checkState(op.getOperationData().getSaveOptions() == null);

				// JOB_FAILED and JOB_SUCCEEDED are completed here on the caller's thread. For
				// example, an operation already in JOB_SUCCEEDED is injected now and FINISHED is
				// returned.
				switch (op.getStatus())
				{
					case JOB_FAILED:
						m_extractOperationService.cleanup(op.getId(), IExtractOperation.Status.FAILED);
						return IExtractOperation.Status.FAILED;

					case JOB_SUCCEEDED:
						m_logger.info("operation id={} is in {} state, will handle job results",
									  operationId, op.getStatus());
						handleSucceededJob(user, op, mapExtractPrefix);
						return IExtractOperation.Status.FINISHED;

					// These are already final. The caller gets the status as is and handles the
					// results itself.
					case FAILED:
					case FINISHED:
						m_logger.info("operation id={} is in {} state, handle results on UI side",
									  operationId, op.getStatus());
						return op.getStatus();

					case CANCELED:
						m_logger.info("operation id={} is in {} state, done",
									  operationId, op.getStatus());
						return null;
				}

				// Any status not handled above, such as PENDING, falls through to here. The save
				// options are stored for the job's own completion to use.
				updateSaveOptions(op, saveOptions);

				m_logger.info("updated operation id={} luid={} to save workbook{} after the job",
							  operationId, op.getLuid(),
							  saveOptions.isSaveAs() ? String.format(" as '%s'", saveOptions.getWorkbookName()) : "");
				return null;
			}
			catch (OptimisticLockingFailureException e)
			{
				// propagate the exception on the final attempt
				if ((i + 1) == nTries)
				{
					throw e;
				}

				op = m_extractOperationService.findById(operationId);
			}
		}

		throw new TableauRuntimeException("internal error",
				new ServerStatusInfo(new TableauErrorCode(-1498299123), TableauErrorSource.NeedsClassification,
									 TableauStatusCode.UNKNOWN));
	}

	/**
	 * Holds, without changing them, the job id, operation id and luid returned to callers of
	 * triggerExtractCreation.
	 */
	private static class ExtractCreationResult implements ITriggerCreationResult
	{
		private final int m_backgroundJobId;
		private final int m_extractOperationId;
		private final UUID m_extractOperationLuid;

		public ExtractCreationResult(int jobId, int extractOpId, UUID extractOperationLuid)
		{
			m_backgroundJobId = jobId;
			m_extractOperationId = extractOpId;
			m_extractOperationLuid = extractOperationLuid;
		}

		@Override
		public int getBackgroundJobId()
		{
			return m_backgroundJobId;
		}

		@Override
		public int getExtractOperationId()
		{
			return m_extractOperationId;
		}

		@Override
		public UUID getExtractOperationLuid()
		{
			return m_extractOperationLuid;
		}
	}
}
