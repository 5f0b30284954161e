/*
 * Runs extract operations (refresh, increment, append, replace, create, remove, storage upgrade,
 * tempdev fixup and data update) through a native extracts command interface bound to one session
 * and keychain, then publishes the resulting files to extract storage and builds an extract
 * locator for the content. Most operations open a per-operation CleanupHelper via prepare, which
 * makes a temp working directory and, when the site saves backup data, a backup folder injection.
 * The native command writes extract files into the working directory, uploadExtracts or a similar
 * path publishes them and uploads the backup folder last, and the session is then told the new
 * storage names. Every published item and uploaded backup registers a deletion with the shared
 * failure-cleanup helper, and that state lives in instance fields, so overlapping calls on one
 * instance would share it.
 */
package com.elverel.domain.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.util.CleanupOnFailureHelperWrapper;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifactService;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateActionBatch;
import com.elverel.domain.extracts.dataupdate.SourceArtifact;
import com.elverel.domain.extracts.dataupdate.SourceFile;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractLocator.Builder;
import com.elverel.domain.extracts.storage.ExtractPointer;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.ExtractStorageService;
import com.elverel.domain.extracts.storage.HyperFileStoreUtil;
import com.elverel.domain.extracts.storage.IExtractDatabase;
import com.elverel.domain.extracts.storage.IExtractStorageConfigurationService;
import com.elverel.domain.extracts.storage.IExtractStorageItem;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.commands.IExtractsCommands.AppendExtractResult;
import com.elverel.nativeapi.commands.IExtractsCommands.CreateExtractsResult;
import com.elverel.nativeapi.commands.IExtractsCommands.IncrementExtractsResult;
import com.elverel.nativeapi.commands.IExtractsCommands.PrepareAppendExtractResult;
import com.elverel.nativeapi.commands.IExtractsCommands.PrepareIncrementExtractsResult;
import com.elverel.nativeapi.commands.IExtractsCommands.RefreshExtractsResult;
import com.elverel.nativeapi.commands.IExtractsCommands.RemoveExtractsResult;
import com.elverel.nativeapi.commands.IExtractsCommands.ReplaceExtractResult;
import com.elverel.nativeapi.commands.TypedExtractPath;
import com.elverel.nativeapi.enums.ExtractFileType;
import com.elverel.nativeapi.enums.PublishedResourceType;
import com.elverel.nativeapi.presmodels.ExtractSettingsInfoPresModel;
import com.elverel.nativeapi.presmodels.UpdateExtractPathsResultPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.sos.Injection;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogMessage;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.mutable.MutableLong;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each public operation follows the same order: prepare, run the native command into m_workingDir,
 * publish new files, carry over untouched extracts, upload the backup, update the session, mark
 * success. Only then does the CleanupHelper close without the failure path.
 */
class HyperCommandHandler implements IHyperEngineWrapper {

	/**
	 * Per-operation resource returned by prepare and always used in try-with-resources, so close
	 * runs on both normal return and exception.
	 */
	private class CleanupHelper implements AutoCloseable {
		/**
		 * Called as the last step before each successful return; any exception thrown earlier
		 * skips it, so the wrapped helper sees the operation as not succeeded when close runs.
		 */
		public void setOperationSucceeded() {
			m_cleanupHelper.setOperationSucceeded();
		}

		@Override
		public void close() {
			// The wrapped helper closes first, so its registered deletions run before the local
			// directories go away; the fields are then reset so the next prepare starts from a
			// clean per-operation state.
			m_cleanupHelper.close();
			FileUtil.deleteAndLogFailure(m_workingDir);
			FileUtil.deleteAndLogFailure(m_backupExtractDir);
			m_workingDir = null;
			m_backupExtractDir = null;
			m_backupInjection = null;
			m_uploadedBackup = false;
			// Clearing here keeps getSize(m_uploadedExtracts) limited to the extracts published by
			// a single operation.
			m_uploadedExtracts.clear();
		}
	}

	private final Logger m_logger = LoggerFactory
		.getLogger(HyperCommandHandler.class);
	private final IExtractsCommands m_extractsCommands;
	private final ExtractStorageService m_extractStorageService;
	private final ExtractActionUtil m_extractActionUtil;
	private final IDataUpdateJobArtifactService m_dataUpdateJobArtifactService;
	private final HyperFileStoreUtil m_hyperFileStoreUtil;
	private final IExtractStorageConfigurationService m_extractStorageConfigurationService;
	private final IRegistry m_registry;
	private final IExtractService m_extractService;
	
	/**
	 * Passed unchanged to every native command call made by this handler.
	 */
	private final IVqlSessionId m_vqlSessionId;
	private final String m_xmlKeychain;
	/**
	 * Shared across all operations of this instance; publish and upload steps add deletion actions
	 * to it, and each CleanupHelper closes it.
	 */
	private final ICleanupOnFailureHelper m_cleanupHelper;
	
	/**
	 * Created by prepare for each operation; native commands write into it and relative extract
	 * names are resolved against it.
	 */
	private Path m_workingDir;
	private final List<IExtractDatabase> m_uploadedExtracts = new ArrayList<>();
	
	/**
	 * Non-null only while an operation runs on a site whose configuration asks for backup data;
	 * uploadBackup uses it to send the folder.
	 */
	private Injection m_backupInjection;
	/**
	 * Working destination of the backup injection; publishFile receives it, and it becomes null
	 * once the backup is uploaded or when no backup is kept.
	 */
	private Path m_backupExtractDir;
	/**
	 * Guards against a second backup upload within one operation; reset by CleanupHelper.close.
	 */
	private boolean m_uploadedBackup;
	
	/**
	 * Optional callback given the working directory right after extracts are downloaded into it;
	 * when it is null, nothing runs.
	 */
	private static Consumer<File> s_postDownloadInPlaceUpdateTestHook;
	
	@VisibleForTesting
	public static void setPostDownloadInPlaceUpdateTestHook(
		Consumer<File> hook) {
		s_postDownloadInPlaceUpdateTestHook = hook;
	}

	/**
	 * The caller's cleanup helper is wrapped in CleanupOnFailureHelperWrapper, and every later add
	 * and close goes through that wrapper.
	 */
	HyperCommandHandler(IVqlSessionId vqlSessionId, String xmlKeyChain,
			ICleanupOnFailureHelper cleanupHelper,
			IExtractsCommands extractsCommands,
			ExtractStorageService extractStorageService,
			ExtractActionUtil extractActionUtil,
			IDataUpdateJobArtifactService dataUpdateJobArtifactService,
			HyperFileStoreUtil hyperFileStoreUtil,
			IExtractStorageConfigurationService extractStorageConfigurationService,
			IRegistry registry,
			IExtractService extractService
			) {
		m_extractsCommands = extractsCommands;
		m_extractStorageService = extractStorageService;
		m_extractActionUtil = extractActionUtil;
		m_dataUpdateJobArtifactService = dataUpdateJobArtifactService;
		m_hyperFileStoreUtil = hyperFileStoreUtil;
		m_extractStorageConfigurationService = extractStorageConfigurationService;
		m_registry = registry;
		m_extractService = extractService;
		
		m_vqlSessionId = vqlSessionId; 
		m_xmlKeychain = xmlKeyChain; 
		m_cleanupHelper = new CleanupOnFailureHelperWrapper(cleanupHelper);
	}

	/**
	 * Must start every operation that uses m_workingDir or the backup fields. For example, on a
	 * site with backup enabled it creates the temp dir, gets a folder injection from the "extract"
	 * access, takes its working destination as m_backupExtractDir and creates that directory;
	 * otherwise the backup fields stay null.
	 */
	private CleanupHelper prepare(int siteId) {
		m_workingDir = ExtractActionUtil.createTempDirectory("extracts");
		if (m_extractStorageConfigurationService.shouldSaveBackupData(siteId)) {
			m_backupInjection = m_registry.getAccess("extract").injectFolder();
			m_backupExtractDir = m_backupInjection.getLocations().getWorkingDest().toPath();
			// The directory has to exist before publishFile or downloadExtract write backup copies
			// into it.
			ExtractActionUtil.wrapIOException(() -> Files.createDirectories(m_backupExtractDir));
		}
		return new CleanupHelper();
	}
	
	/**
	 * Registered as the failure cleanup for an uploaded backup folder. The folder is deleted only
	 * when no repository extract record refers to its descriptor, so a folder that some content
	 * already uses is kept.
	 */
	private void deleteExtractsIfUnused(String extractsDescriptor) {
		if (!m_extractService.getExtractsByDescriptor(extractsDescriptor).isEmpty()) {
			m_logger.info("not deleting extract folder {} from SOS because it is recorded in the repository", extractsDescriptor);
			return;
		}
		
		m_logger.info("deleting extract folder {} from SOS because the operation failed", extractsDescriptor);
		IAccess access = m_registry.getAccess("extract");
		access.delete(extractsDescriptor);
	}
	
	/**
	 * Does nothing when no backup is kept. Otherwise it requires a first upload and a non-empty
	 * backup directory, uploads the folder, registers its conditional deletion and adds it to the
	 * locator as an EXTRACT_FOLDER item.
	 */
	private void uploadBackup(Builder builder) {
		if (m_backupInjection != null) {
			// The backup can be uploaded at most once per operation. m_uploadedBackup is cleared
			// when the operation's CleanupHelper closes.
			Preconditions.checkState(!m_uploadedBackup);
			Preconditions.checkState(FileUtil.listFiles(m_backupExtractDir.toFile()).length > 0);
			
			String extractsDescriptor = m_backupInjection.upload();
			m_cleanupHelper.add(() -> {
				deleteExtractsIfUnused(extractsDescriptor);
			});
			builder.add(ExtractStorageItemType.EXTRACT_FOLDER, extractsDescriptor);
			// After this, copyExistingExtractsIntoBackupDir returns early and publishFile receives
			// null, so nothing else is written for this operation's backup.
			m_backupExtractDir = null;
			m_uploadedBackup = true;
		}
	}
	
	/**
	 * Publishes one local file as an individual storage item, passing the backup directory so the
	 * backup can get a copy, records it for size totals, and registers deleteItemIfUnused so a
	 * failed operation removes it only if nothing uses it.
	 */
	@StructuredLogging("HyperCommandHandler.publishNewExtract")
	private IExtractDatabase publishNewExtract(int siteId, Path path, ExtractStorageItemType type, 
			Map<String, String> extractNameMap, Builder locatorBuilder) {
		StructuredLogger.addData("path", path, "type", type);
		IExtractDatabase extract = m_extractStorageService.publishFile(siteId, type, path, m_backupExtractDir);
		// m_uploadedExtracts is cleared when the operation's CleanupHelper closes, so
		// getSize(m_uploadedExtracts) counts only extracts published by the current operation.
		m_uploadedExtracts.add(extract);
		m_cleanupHelper.add(() -> m_extractStorageService.deleteItemIfUnused(extract));
		StructuredLogger.addData("id", extract.getName());
		
		// Keyed by file name alone: a path /tmp/x/Extract.hyper adds "Extract.hyper" mapped to the
		// storage name. The session later uses this map to rewrite references, and duplicate file
		// names overwrite earlier entries.
		extractNameMap.put(path.getFileName().toString(), extract.getName());
		locatorBuilder.add(extract);
		
		return extract;
	}	
	
	/**
	 * Publishes freshly produced files. Any type other than hyper is treated as TDE here.
	 * Path.resolve returns an absolute tp.path unchanged, which lets updateHyperData pass a full
	 * path.
	 */
	private void publishNewExtracts(int siteId, Collection<TypedExtractPath> extractFileNames, Map<String, String> extractNameMap, Builder locatorBuilder) {
		for (TypedExtractPath tp : extractFileNames) {
			ExtractStorageItemType type = tp.type == ExtractFileType.hyper
				? ExtractStorageItemType.HYPER_DATABASE : ExtractStorageItemType.TDE_FILE;
			
			Path extractPath = m_workingDir.resolve(tp.path);
			publishNewExtract(siteId, extractPath, type, extractNameMap, locatorBuilder);
		}
	}
	
	/**
	 * Unlike the inline mapping in publishNewExtracts, any value other than hyper or tde is
	 * rejected with IllegalArgumentException.
	 */
	private static ExtractStorageItemType getExtractStorageType(ExtractFileType type) {
		switch (type) {
		case hyper:
			return ExtractStorageItemType.HYPER_DATABASE;
		case tde:
			return ExtractStorageItemType.TDE_FILE;
		default:
			throw new IllegalArgumentException(type.toString());
		}		
	}
	
	private static ExtractPointer getExtractPointer(TypedExtractPath name) {
		return new ExtractPointer(getExtractStorageType(name.type), name.path);
	}
	
	/**
	 * Looks up each already stored extract by its pointer, keeping input order; an empty input
	 * returns an immutable empty list.
	 */
	private List<IExtractDatabase> getExtractStorageItems(List<TypedExtractPath> existingExtracts) {
		if (existingExtracts.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<IExtractDatabase> result = Lists.newArrayListWithExpectedSize(existingExtracts.size());
		existingExtracts.forEach(tp -> {
			result.add(m_extractStorageService.getExtractDatabase(getExtractPointer(tp)));	
		});
		return result;
	}
	
	/**
	 * Sums item sizes starting from zero, so an empty list gives 0; sizes 100 and 250 give 350.
	 */
	private long getSize(List<IExtractDatabase> extracts) {
		return extracts.stream()
			.map(IExtractStorageItem::getSize)
			.reduce(Long.valueOf(0L), Long::sum);	
	}
	
	/**
	 * For folder-format content, the carried-over extracts live inside the content's folder. The
	 * empty check comes before the descriptor lookup, so content without a folder does not fail
	 * Verify when there is nothing to copy.
	 */
	private void publishExtractsFromSosFolder(IContentItemWithExtracts contentItem, List<TypedExtractPath> existingExtracts, Map<String, String> extractNameMap, Builder locatorBuilder) {
		if (existingExtracts.isEmpty()) {
			return;
		}
		
		String extractsDescriptor = m_extractActionUtil.getExtractsDescriptor(contentItem);
		Verify.verify(extractsDescriptor != null, "%s id=%s '%s' does not have associated extracts", contentItem.getType(), contentItem.getId(), contentItem.getName());
		
		publishExtractsFromSosFolder(contentItem.getSiteId(), extractsDescriptor, existingExtracts, extractNameMap, locatorBuilder);
	}
	
	@StructuredLogging("HyperCommandHandler.publishExtractsFromSosFolder")
	private void publishExtractsFromSosFolder(int siteId, String extractsDescriptor, List<TypedExtractPath> existingExtracts, Map<String, String> extractNameMap, Builder locatorBuilder) {
		StructuredLogger.addData("extractsDescriptor", extractsDescriptor, "existingExtracts", existingExtracts);
		
		if (existingExtracts.isEmpty()) {
			return;
		}
		
		List<String> fileNames = new ArrayList<>(existingExtracts.size());
		Map<String, ExtractStorageItemType> fileTypes = Maps.newHashMapWithExpectedSize(existingExtracts.size());
		existingExtracts.forEach(tp -> {
			fileNames.add(tp.path);
			fileTypes.put(tp.path, getExtractStorageType(tp.type));
		});
		
		m_hyperFileStoreUtil.copyExtractsFromSos(extractsDescriptor, fileNames, m_workingDir, true);

		// Collected only for the structured log entry below.
		List<IExtractDatabase> publishedExtracts = new ArrayList<>(fileNames.size());
		for (String fileName : fileNames) {
			IExtractDatabase extract =
				publishNewExtract(siteId, m_workingDir.resolve(fileName), fileTypes.get(fileName), 
					extractNameMap, locatorBuilder);
			publishedExtracts.add(extract);
		}
		StructuredLogger.addData("publishedExtracts", publishedExtracts);
	}
	
	/**
	 * Carried-over individual extracts are not republished, so they never pass through
	 * publishFile. When a backup is kept, they are downloaded into the backup folder so it also
	 * holds them.
	 */
	private void copyExistingExtractsIntoBackupDir(List<IExtractDatabase> existingExtracts) {
		if (existingExtracts.isEmpty() || m_backupExtractDir == null) {
			return;
		}
		
		existingExtracts.forEach(extract -> {
			m_hyperFileStoreUtil.downloadExtract(extract.getPointer(), m_backupExtractDir, true);
		});
	}
	
	/**
	 * Tells the session to replace each local file name key in the map with its storage name.
	 */
	private void updateExtractLocationsInSession(Map<String, String> extractNameMap) {
		m_extractsCommands.updateExtractsLocationsInSession(m_vqlSessionId, m_xmlKeychain, true, null, null,
				extractNameMap);
	}
	
	/**
	 * Shared publish step for refresh, increment, append, replace and data update. New files are
	 * always published. Carried-over extracts are either referenced by pointer (individual
	 * formats) or copied out of the old folder and republished (folder format). The backup goes
	 * last, and result gets the locator and the total size.
	 */
	private Map<String, String> uploadExtracts(IContentItemWithExtracts contentItem, 
			Collection<TypedExtractPath> newExtractNames, List<TypedExtractPath> extractsToCopyOver,
			HyperCommandResult result) {
		Builder builder = ExtractLocator.builder();
		
		Map<String, String> extractNameMap = new HashMap<>();
		publishNewExtracts(contentItem.getSiteId(), newExtractNames, extractNameMap, builder);
		
		if (contentItem.getExtractStorageFormat() == ExtractStorageFormat.INDIVIDUAL
			|| contentItem.getExtractStorageFormat() == ExtractStorageFormat.INDIVIDUAL_TEMP_DEV) {
			List<IExtractDatabase> existingExtracts = getExtractStorageItems(extractsToCopyOver);
			builder.addAll(existingExtracts.stream().map(IExtractStorageItem::getPointer));
			// Example: two new extracts of 10 and 20 bytes plus one carried-over extract of 5
			// bytes give 35, because carried-over items are not in m_uploadedExtracts on this
			// branch.
			result.extractsSizeBytes = getSize(m_uploadedExtracts) + getSize(existingExtracts);
			copyExistingExtractsIntoBackupDir(existingExtracts);
		} else {
			publishExtractsFromSosFolder(contentItem, extractsToCopyOver, extractNameMap, builder);
			// Here the republished carried-over extracts are already in m_uploadedExtracts, so
			// adding them again would count them twice.
			result.extractsSizeBytes = getSize(m_uploadedExtracts);
		}
		
		// Runs after every publish and copy so the backup folder is non-empty and complete when it
		// is uploaded.
		uploadBackup(builder);
		result.extractLocator = builder.build();
		return extractNameMap;
	}
	
	private void addDataForLogging(IContentItemWithExtracts contentItem) {
		StructuredLogger.addData(
			"contentType", contentItem.getType(), 
			"contentId", contentItem.getId(), 
			"contentName", contentItem.getName(), 
			"siteId", contentItem.getSiteId());
	}
	
	@Override
	public boolean isIndividualExtractStorageEnabled() {
		// This handler supports individual extract storage without any condition.
		return true;
	}

	@Override
	@StructuredLogging("HyperCommandHandler.refreshExtracts")
	public HyperCommandResult refreshExtracts(
			IContentItemWithExtracts contentItem, List<String> filters,
			String secondaryWhitelistString, String materializedCalcOption) {
		
		addDataForLogging(contentItem);
		// The working directory is passed as the output location, so refreshed files land where
		// publishNewExtracts resolves them.
		try (CleanupHelper cleanupHelper = prepare(contentItem.getSiteId())) {
			RefreshExtractsResult refreshResult = 
				m_extractsCommands.refreshExtracts(m_vqlSessionId, m_xmlKeychain, filters, 
					m_workingDir.toString(), secondaryWhitelistString, materializedCalcOption);
			StructuredLogger.addData(
				"refreshedExtracts", refreshResult.refreshedExtracts, 
				"skippedExtracts", refreshResult.skippedExtracts, 
				"upgradeDocumentVersion", refreshResult.upgradeDocumentVersion);

			HyperCommandResult result = new HyperCommandResult();
			result.upgradeDocVersion = refreshResult.upgradeDocumentVersion;
			// The early return skips setOperationSucceeded; this call has registered no cleanup
			// action yet, so close only removes the temp directories.
			if (refreshResult.refreshedExtracts.isEmpty()) {
				StructuredLogger.addData("nothingRefreshed", true);
				result.extractLocator = null;
				return result;
			}
			
			// Refreshed names are typed as hyper, while skipped extracts keep their own types and
			// are carried over unchanged.
			Map<String, String> extractNameMap = uploadExtracts(contentItem, 
				refreshResult.refreshedExtracts.stream()
					.map(f -> new TypedExtractPath(ExtractFileType.hyper, f))
					.collect(Collectors.toList()), 
				refreshResult.skippedExtracts, result);
			StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes, 
				"extractLocator", result.extractLocator);
			// The session is only updated after every publish and the backup upload have
			// succeeded.
			updateExtractLocationsInSession(extractNameMap);
			
			cleanupHelper.setOperationSucceeded();
			return result;
		}
	}

	/**
	 * Puts existing extracts into the working directory so a later native command can change them
	 * there: individual formats are downloaded item by item, and folder formats copy the named
	 * files out of the content's folder.
	 */
	@StructuredLogging("HyperCommandHandler.copyExtractsIntoWorkingDir")
	private void copyExtractsIntoWorkingDir(IContentItemWithExtracts contentItem, List<TypedExtractPath> extractNames) {
		addDataForLogging(contentItem);
		StructuredLogger.addData("extractLocator", extractNames);

		if (extractNames.isEmpty()) {
			return;
		}

		if (contentItem.getExtractStorageFormat() == ExtractStorageFormat.INDIVIDUAL
			|| contentItem.getExtractStorageFormat() == ExtractStorageFormat.INDIVIDUAL_TEMP_DEV) {
			// As in publishNewExtracts, any file type other than hyper is mapped to a TDE item
			// here.
			extractNames.stream().map(p -> new ExtractPointer(
					p.type == ExtractFileType.hyper ? 
						ExtractStorageItemType.HYPER_DATABASE : ExtractStorageItemType.TDE_FILE, p.path))
				.forEach(pointer -> m_hyperFileStoreUtil.downloadExtract(pointer, m_workingDir, false));
		} else {
			String extractsDescriptor = m_extractActionUtil.getExtractsDescriptor(contentItem);
			Verify.verify(extractsDescriptor != null, "%s id=%s '%s' does not have associated extracts", 
				contentItem.getType(), contentItem.getId(), contentItem.getName());
	
			List<String> fileNames = extractNames.stream().map(p -> p.path).collect(Collectors.toList());
			m_hyperFileStoreUtil.copyExtractsFromSos(extractsDescriptor, fileNames, m_workingDir, false);
		}

		// Runs after either branch, once the files are in place and before the native command
		// touches them.
		if (s_postDownloadInPlaceUpdateTestHook != null) {
			s_postDownloadInPlaceUpdateTestHook.accept(m_workingDir.toFile());
		}
	}

	@Override
	@StructuredLogging("HyperCommandHandler.incrementExtracts")
	public HyperCommandResult incrementExtracts(IContentItemWithExtracts contentItem,
			List<String> filters, String secondaryWhitelistString) {
		addDataForLogging(contentItem);

		try (CleanupHelper cleanupHelper = prepare(contentItem.getSiteId())) {
			PrepareIncrementExtractsResult prepareResult = 
				m_extractsCommands.prepareIncrementExtracts(m_vqlSessionId, m_xmlKeychain);
			// Fails with VerifyException when nothing can be incremented, before anything is
			// downloaded.
			Verify.verify(!prepareResult.incrementableExtracts.isEmpty());
			StructuredLogger.addData(
				"incrementableExtracts", prepareResult.incrementableExtracts, 
				"nonIncrementableExtracts", prepareResult.nonIncrementableExtracts);

			// The incrementable extracts must be in the working dir before incrementExtracts,
			// which gets that directory as its location.
			copyExtractsIntoWorkingDir(contentItem, prepareResult.incrementableExtracts);

			IncrementExtractsResult incrementResult = 
				m_extractsCommands.incrementExtracts(m_vqlSessionId, m_xmlKeychain, 
					m_workingDir.toString(), secondaryWhitelistString, prepareResult.incrementableDatasources,
					true);
			// Example: 3 incrementable extracts but 2 refreshed fails with "Expected 3, got 2."
			// before anything is published.
			Verify.verify(incrementResult.refreshedExtracts.size() == prepareResult.incrementableExtracts.size(), 
				String.format("Wrong number of extracts refreshed. Expected %s, got %s.", prepareResult.incrementableExtracts.size(),
					incrementResult.refreshedExtracts.size()));

			HyperCommandResult result = new HyperCommandResult();
			result.summary = incrementResult.summary;
			result.upgradeDocVersion = incrementResult.upgradeDocumentVersion;

			Map<String, String> extractNameMap = uploadExtracts(contentItem, 
				incrementResult.refreshedExtracts.stream()
					.map(f -> new TypedExtractPath(ExtractFileType.hyper, f))
					.collect(Collectors.toList()), 
				prepareResult.nonIncrementableExtracts, result);
			StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes, 
				"extractLocator", result.extractLocator, "upgradeDocumentVersion", incrementResult.upgradeDocumentVersion);
			updateExtractLocationsInSession(extractNameMap);

			cleanupHelper.setOperationSucceeded();
			return result;
		}
	}

	@Override
	@StructuredLogging("HyperCommandHandler.appendExtract")
	public HyperCommandResult appendExtract(IContentItemWithExtracts contentItem,
			String extractDeltaPath) {
		addDataForLogging(contentItem);
		StructuredLogger.addData("extractDeltaPath", extractDeltaPath);

		try (CleanupHelper cleanupHelper = prepare(contentItem.getSiteId())) {
			PrepareAppendExtractResult prepareResult = 
				m_extractsCommands.prepareAppendExtract(m_vqlSessionId, m_xmlKeychain);
			StructuredLogger.addData(
				"extractToAppend", prepareResult.extractToAppend, 
				"nonAppendableExtracts", prepareResult.nonAppendableExtracts);

			// Only the single extract to append to is downloaded; the non-appendable ones are
			// carried over in uploadExtracts.
			copyExtractsIntoWorkingDir(contentItem, Collections.singletonList(prepareResult.extractToAppend));

			AppendExtractResult appendResult = 
				m_extractsCommands.appendExtract(m_vqlSessionId, m_xmlKeychain, 
					extractDeltaPath, m_workingDir.toString());

			HyperCommandResult result = new HyperCommandResult();
			result.summary = appendResult.summary;
			result.upgradeDocVersion = appendResult.upgradeDocumentVersion;

			// The appended extract is published as new, and the others keep their stored copies or
			// are republished from the folder.
			Map<String, String> extractNameMap = uploadExtracts(contentItem, 
				Collections.singletonList(appendResult.appendedExtract), 
				prepareResult.nonAppendableExtracts, result);
			StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes, 
				"extractLocator", result.extractLocator, "upgradeDocumentVersion", appendResult.upgradeDocumentVersion);
			updateExtractLocationsInSession(extractNameMap);
			cleanupHelper.setOperationSucceeded();
			return result;
		}
	}

	@Override
	@StructuredLogging("HyperCommandHandler.replaceExtract")
	public HyperCommandResult replaceExtract(
			IContentItemWithExtracts contentItem, String extractPath) {
		addDataForLogging(contentItem);
		StructuredLogger.addData("extractPath", extractPath);

		try (CleanupHelper cleanupHelper = prepare(contentItem.getSiteId())) {
			// Nothing is downloaded first; the native command produces the replacement file in the
			// working directory.
			ReplaceExtractResult replaceResult = 
				m_extractsCommands.replaceExtract(m_vqlSessionId, m_xmlKeychain, 
					extractPath, m_workingDir.toString());

			HyperCommandResult result = new HyperCommandResult();
			Map<String, String> extractNameMap = uploadExtracts(contentItem, 
				Collections.singletonList(replaceResult.replacedExtract), 
				replaceResult.skippedExtracts, result);
			StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes, 
				"extractLocator", result.extractLocator);
			updateExtractLocationsInSession(extractNameMap);
			cleanupHelper.setOperationSucceeded();
			return result;
		}
	}

	/**
	 * Shared by both create entry points. New extracts are always published. Old extracts the
	 * document still uses are handled by case: none means only new sizes count; no old folder
	 * descriptor means they are referenced by pointer; with a descriptor they are copied out of
	 * that folder and republished.
	 */
	private ExtractCreationResult createExtracts(
			int siteId,
			PublishedResourceType resourceType, 
			String oldExtractsDescriptor,
			List<String> filters, String secondaryWhitelistString,
			String materializedCalcOption, ExtractSettingsInfoPresModel extractSettings) {
		if (oldExtractsDescriptor != null) {
			StructuredLogger.addData("oldExtractsDescriptor", oldExtractsDescriptor);
		}

		try (CleanupHelper cleanupHelper = prepare(siteId)) {
			CreateExtractsResult createResult = 
				m_extractsCommands.createExtracts(m_vqlSessionId, m_xmlKeychain, filters, 
					m_workingDir.toString(), secondaryWhitelistString, materializedCalcOption,
					resourceType, extractSettings);
			// Creation must produce at least one new extract, or VerifyException is thrown before
			// any publish.
			Verify.verify(!createResult.newExtracts.isEmpty());

			Builder builder = ExtractLocator.builder();
			Map<String, String> extractNameMap = new HashMap<>();

			publishNewExtracts(siteId, createResult.newExtracts, extractNameMap, builder);
			
			ExtractCreationResult result = new ExtractCreationResult();
			if (createResult.oldExtracts.isEmpty()) {
				result.extractsSizeBytes = getSize(m_uploadedExtracts);
			} else if (oldExtractsDescriptor == null) {
				List<IExtractDatabase> existingExtracts = getExtractStorageItems(createResult.oldExtracts);
				builder.addAll(existingExtracts.stream().map(IExtractStorageItem::getPointer));
				// Existing individual items count toward the total but are not republished.
				result.extractsSizeBytes = getSize(m_uploadedExtracts) + getSize(existingExtracts);
				copyExistingExtractsIntoBackupDir(existingExtracts);
			} else {
				// Republished items are in m_uploadedExtracts, so one getSize covers both new and
				// carried-over extracts.
				publishExtractsFromSosFolder(siteId, oldExtractsDescriptor, createResult.oldExtracts, extractNameMap, builder);
				result.extractsSizeBytes = getSize(m_uploadedExtracts);
			}
			
			uploadBackup(builder);
			
			result.extractNameMap = extractNameMap;
			result.extractLocator = builder.build();
			StructuredLogger.addData("extractLocator", result.extractLocator, "extractsSizeBytes", result.extractsSizeBytes);
			updateExtractLocationsInSession(extractNameMap);
			cleanupHelper.setOperationSucceeded();
			return result;
		}
	}

	@Override
	@StructuredLogging("HyperCommandHandler.createExtractsForTempWorkbook")
	public ExtractCreationResult createExtractsForTempWorkbook(int siteId,
			@Nullable ExtractStorageItemSet oldExtracts,
			List<String> filters,
			ExtractSettingsInfoPresModel extractSettings) {
		
		// A folder descriptor is passed on only when the old set consists of folder items alone;
		// mixed or individual sets leave it null, so createExtracts takes the pointer branch for
		// old extracts.
		IExtract extract = null;
		if (oldExtracts != null) {
			extract = getExtractIfOldStorage(oldExtracts);
		}

		return createExtracts(siteId, PublishedResourceType.workbook, 
			extract != null ? extract.getDescriptor() : null,
			filters, null, null, extractSettings);
	}

	/**
	 * Only workbooks and datasources map to a published resource type; any other content type
	 * throws IllegalArgumentException.
	 */
	private PublishedResourceType getPublishedResourceType(IContentItemWithExtracts contentItem) {
		PublishedResourceType resourceType;
		switch (contentItem.getType()) {
		case WORKBOOK:
			resourceType = PublishedResourceType.workbook;
			break;
		case DATASOURCE:
			resourceType = PublishedResourceType.datasource;
			break;
		default:
			throw new IllegalArgumentException(contentItem.getType().toString());
		}
		return resourceType;
	}

	@Override
	@StructuredLogging("HyperCommandHandler.createExtracts")
	public HyperCommandResult createExtracts(
			IContentItemWithExtracts contentItem, List<String> filters,
			String secondaryWhitelistString, String materializedCalcOption) {
		addDataForLogging(contentItem);
		
		String extractsDescriptor = null;
		// Only folder-format content has a descriptor to copy old extracts from; individual
		// formats pass null and reference old items by pointer.
		if (contentItem.getExtractStorageFormat() == ExtractStorageFormat.EXTRACT_FOLDER) {
			extractsDescriptor = m_extractActionUtil.getExtractsDescriptor(contentItem);
		}
		ExtractCreationResult createResult = 
			createExtracts(contentItem.getSiteId(), getPublishedResourceType(contentItem), 
				extractsDescriptor, filters, secondaryWhitelistString, 
				materializedCalcOption, null);
		// ExtractCreationResult is returned as the declared HyperCommandResult.
		return createResult;
	}
	
	/**
	 * Removes extracts from the named data sources in the document and saves what remains. With
	 * none remaining, the operation is marked succeeded and a fresh result with no locator set is
	 * returned; otherwise the remaining extracts are referenced or republished like old extracts
	 * in createExtracts, and the backup is uploaded.
	 */
	private HyperCommandResult removeExtracts(int siteId, String oldExtractsDescriptor, List<String> targetDsNames) {
		try (CleanupHelper cleanupHelper = prepare(siteId)) {
			RemoveExtractsResult removeResult = 
				m_extractsCommands.removeExtracts(m_vqlSessionId, m_xmlKeychain, targetDsNames);
			// At least one extract must have been removed, or VerifyException is thrown.
			Verify.verify(!removeResult.removedExtracts.isEmpty(), "no extracts removed");
			// extract references remaining in the document
			if (removeResult.remainingExtracts.isEmpty()) {
				StructuredLogger.addData("extractLocator", null);
				cleanupHelper.setOperationSucceeded();
				return new HyperCommandResult();
			}

			Builder builder = ExtractLocator.builder();
			Map<String, String> extractNameMap = new HashMap<>();
			HyperCommandResult result = new HyperCommandResult(); 

			// There is data to save back to SOS.
			if (oldExtractsDescriptor == null) {
				List<IExtractDatabase> existingExtracts = getExtractStorageItems(removeResult.remainingExtracts);
				builder.addAll(existingExtracts.stream().map(IExtractStorageItem::getPointer));
				// Only the remaining items count here; no new files are published on this branch.
				result.extractsSizeBytes = getSize(existingExtracts);	
				copyExistingExtractsIntoBackupDir(existingExtracts);
			} else {
				publishExtractsFromSosFolder(siteId, oldExtractsDescriptor, removeResult.remainingExtracts, extractNameMap, builder);
				result.extractsSizeBytes = getSize(m_uploadedExtracts);
			}
			
			uploadBackup(builder);
			
			result.extractLocator = builder.build();
			StructuredLogger.addData("extractLocator", result.extractLocator, "extractsSizeBytes", result.extractsSizeBytes);
			// The pointer branch leaves the map empty because stored names do not change, so the
			// session only needs updating after a folder republish.
			if (!extractNameMap.isEmpty()) {
				updateExtractLocationsInSession(extractNameMap);
			}
			
			cleanupHelper.setOperationSucceeded();			
			return result;
		}		
	}
	
	/**
	 * Returns the first folder item when every item is a folder, otherwise null. Examples:
	 * {folder} gives the folder, {folder, hyper} gives null, and an empty set passes noneMatch but
	 * finds nothing, so it throws IllegalStateException.
	 */
	private IExtract getExtractIfOldStorage(ExtractStorageItemSet extracts) {
		if (extracts.stream().noneMatch(esi -> esi.getType() != ExtractStorageItemType.EXTRACT_FOLDER)) {
			return extracts.stream()
				.filter(esi -> esi.getType() == ExtractStorageItemType.EXTRACT_FOLDER)
				.map(esi -> (IExtract) esi)
				.findFirst()
				.orElseThrow(IllegalStateException::new);
		}
		return null;
	}
	
	@Override
	@StructuredLogging("HyperCommandHandler.removeExtractsFromDatasourceInWebAuth")
	public RemoveExtractActionResult removeExtractsFromDatasourceInWebAuth(int siteId, ExtractStorageItemSet oldExtracts, String targetDsName) {
		StructuredLogger.addData("sessionId", m_vqlSessionId, "targetDsName", targetDsName, "oldExtracts", oldExtracts);

		IExtract oldExtract = getExtractIfOldStorage(oldExtracts);
		HyperCommandResult result = removeExtracts(siteId, 
			oldExtract != null ? oldExtract.getDescriptor() : null, 
			Collections.singletonList(targetDsName));
		return new RemoveExtractActionResult(result.extractLocator, 
			oldExtract != null ? oldExtract.getEncryptionKeyId() : null,
			result.extractsSizeBytes);
	}

	@Override
	@StructuredLogging("HyperCommandHandler.removeExtractsFromDatasources")
	public HyperCommandResult removeExtracts(IContentItemWithExtracts contentItem, List<String> targetDsNames) {
		addDataForLogging(contentItem);
		StructuredLogger.addData("targetDsNames", targetDsNames);

		// Throws when the content has no extracts; the set itself is only logged, while the
		// descriptor decides the storage branch.
		ExtractStorageItemSet extracts = m_extractStorageService.getExtractsForContent(contentItem.getType(), contentItem.getId())
			.orElseThrow(() -> new IllegalStateException("no extracts associated with the content"));
		StructuredLogger.addData("contentType", contentItem.getType(), "contentId", contentItem.getId(), "oldExtracts", extracts);

		String extractsDescriptor = null;
		if (contentItem.getExtractStorageFormat() == ExtractStorageFormat.EXTRACT_FOLDER) {
			extractsDescriptor = m_extractActionUtil.getExtractsDescriptor(contentItem);
		}
		return removeExtracts(contentItem.getSiteId(), extractsDescriptor, targetDsNames);
	}
	
	/**
	 * Same mapping as toTypedExtractPath: hyper and TDE items keep their storage name, and other
	 * item types throw.
	 */
	private TypedExtractPath getTypedExtractName(IExtractStorageItem item) {
		switch (item.getType()) {
		case HYPER_DATABASE:
			return new TypedExtractPath(ExtractFileType.hyper, item.getName());
		case TDE_FILE:
			return new TypedExtractPath(ExtractFileType.tde, item.getName());
		default:
			throw new IllegalArgumentException(item.getType().toString());
		}
	}

	/**
	 * Decides the type from the file's content with the TDE magic check rather than its name, so
	 * the file must already exist in dir.
	 */
	private TypedExtractPath getTypedExtractName(Path dir, String fileName) {
		if (HyperEngineWrapper.checkFileContentForTdeMagic(dir.resolve(fileName).toFile())) {
			return new TypedExtractPath(ExtractFileType.tde, fileName);			
		} else {
			return new TypedExtractPath(ExtractFileType.hyper, fileName);			
		}
	}
	
	private List<TypedExtractPath> getTypedExtractNames(Path dir, List<String> fileNames) {
		return fileNames.stream()
			.map(fileName -> getTypedExtractName(dir, fileName))
			.collect(Collectors.toList());			
	}
	
	private TypedExtractPath toTypedExtractPath(IExtractStorageItem item) {
		switch (item.getType()) {
		case HYPER_DATABASE:
			return new TypedExtractPath(ExtractFileType.hyper, item.getName());
		case TDE_FILE:
			return new TypedExtractPath(ExtractFileType.tde, item.getName());
		default:
			throw new IllegalArgumentException(item.getType().toString());
		}
	}
	
	/**
	 * Upgrades a folder to individual items through the backup directory. All folder files are
	 * copied there, each is linked or copied into an "upload" subdirectory and published, and the
	 * backup copy is renamed to the new storage name so the backup folder matches the published
	 * items. The subdirectory is then removed and the backup uploaded.
	 */
	private void publishExtractsForUpgradeWithBackup(IContentItemWithExtracts contentItem, String extractsDescriptor, List<String> fileNames,
			Builder locatorBuilder, Map<String, TypedExtractPath> extractNameMap) {
		m_hyperFileStoreUtil.copyExtractsFromSos(extractsDescriptor, fileNames, m_backupExtractDir, true);
		
		Path tempExtractDir = m_backupExtractDir.resolve("upload");
		ExtractActionUtil.wrapIOException(() -> Files.createDirectories(tempExtractDir));
		
		List<TypedExtractPath> typedNames = getTypedExtractNames(m_backupExtractDir, fileNames);
		for (TypedExtractPath tp : typedNames) {
			String fileName = tp.path;
			ExtractStorageItemType type = tp.type == ExtractFileType.hyper
				? ExtractStorageItemType.HYPER_DATABASE : ExtractStorageItemType.TDE_FILE;
			
			Path srcExtract = m_backupExtractDir.resolve(fileName);
			Path extractFile = tempExtractDir.resolve(fileName);
			m_hyperFileStoreUtil.linkOrCopy(srcExtract, extractFile);

			// No backup directory is passed, because the source file already sits in the backup
			// directory.
			IExtractDatabase extract = m_extractStorageService.publishFile(contentItem.getSiteId(), type, extractFile, null);
			m_uploadedExtracts.add(extract);
			m_cleanupHelper.add(() -> m_extractStorageService.deleteItemIfUnused(extract));

			// Keyed by the file name in the old folder and mapped to the typed storage name, which
			// updateExtractPaths uses to rewrite references.
			extractNameMap.put(fileName, toTypedExtractPath(extract));
			locatorBuilder.add(extract);
			
			ExtractActionUtil.wrapIOException(() ->
				srcExtract.toFile().renameTo(m_backupExtractDir.resolve(extract.getName()).toFile()));
		}
		StructuredLogger.addData("extractNameMap", extractNameMap);
		
		// The upload subdirectory must be gone before uploadBackup, or it would be uploaded as
		// part of the backup folder.
		ExtractActionUtil.wrapIOException(() -> FileUtils.forceDelete(tempExtractDir.toFile()));
		
		uploadBackup(locatorBuilder);
	}
	
	/**
	 * Only the backup-directory path is implemented; on a site that does not save backup data,
	 * m_backupExtractDir is null and this throws NotImplementedException.
	 */
	private void publishExtractsForUpgrade(IContentItemWithExtracts contentItem, String extractsDescriptor, List<String> fileNames,
			Builder builder, Map<String, TypedExtractPath> extractNameMap) {
		if (m_backupExtractDir != null) {
			publishExtractsForUpgradeWithBackup(contentItem, extractsDescriptor, fileNames, builder, extractNameMap);
			return;
		}
		
		throw new NotImplementedException("upgrade without backup");
	}
	
	/**
	 * Moves folder-stored extracts of a content item to individual items and rewrites the document
	 * at reducedFile to the new names. An empty folder listing is treated as an internal error;
	 * missing or skipped extracts reported by updateExtractPaths are only logged here.
	 */
	@StructuredLogging("HyperCommandHandler.upgradeStorage")
	HyperCommandResult upgradeStorage(IContentItemWithExtracts contentItem,
			File reducedFile) {
		addDataForLogging(contentItem);
		try (CleanupHelper cleanupHelper = prepare(contentItem.getSiteId())) {
			String extractsDescriptor = m_extractActionUtil.getExtractsDescriptor(contentItem);
			StructuredLogger.addData("extractsDescriptor", extractsDescriptor);
			IAccess access = m_registry.getAccess("extract");
			List<String> fileNames = access.listFilesInFolder(extractsDescriptor);
			StructuredLogger.addData("extractFiles", fileNames);
			
			if (fileNames.isEmpty()) {
				// This should not happen normally.
				m_logger.error(StructuredLogMessage.event("extract-bug-no-extracts-to-upgrade", "extractsDescriptor", extractsDescriptor));
				throw new TableauRuntimeException(
					String.format("extract folder with descriptor %s does not exist", extractsDescriptor),
					new ServerStatusInfo(new TableauErrorCode(-176972004), 
						TableauErrorSource.System, TableauStatusCode.INTERNAL));
			}

			Builder builder = ExtractLocator.builderWithExpectedSize(fileNames.size());
			Map<String, TypedExtractPath> extractNameMap = new HashMap<>();
			publishExtractsForUpgrade(contentItem, extractsDescriptor, fileNames, builder, extractNameMap);

			HyperCommandResult result = new HyperCommandResult();
			result.extractLocator = builder.build();
			// Every item in the locator was published by this operation, so m_uploadedExtracts
			// holds the full size.
			result.extractsSizeBytes = getSize(m_uploadedExtracts);
			StructuredLogger.addData("extractLocator", result.extractLocator, "extractsSizeBytes", result.extractsSizeBytes);

			UpdateExtractPathsResultPresModel updateResult = m_extractsCommands.updateExtractPaths(m_vqlSessionId,
				reducedFile.getAbsolutePath(),
				contentItem.getType() == ContentType.WORKBOOK? PublishedResourceType.workbook : PublishedResourceType.datasource,
				extractNameMap);

			if (updateResult.missingExtracts != null && updateResult.missingExtracts.length > 0) {
				StructuredLogger.addData("extract-bug-upgrade-missing-extracts", Arrays.asList(updateResult.missingExtracts));
			}
			if (updateResult.skippedExtracts != null && updateResult.skippedExtracts.length > 0) {
				StructuredLogger.addData("extract-bug-upgrade-skipped-extracts", Arrays.asList(updateResult.skippedExtracts));
			}

			cleanupHelper.setOperationSucceeded();			
		    return result;
		}
	}
	
	/**
	 * Does not publish or download anything and does not call prepare: it rebuilds the name map
	 * and size from the items already stored for the content and rewrites the document at
	 * reducedFile. Unlike upgradeStorage, missing or skipped extracts throw IllegalStateException.
	 */
	@StructuredLogging("HyperCommandHandler.fixupTempDevState")
    HyperCommandResult fixupTempDevState(IContentItemWithExtracts contentItem, File reducedFile) {
		addDataForLogging(contentItem);
		
		ExtractStorageItemSet extracts = m_extractStorageService.getExtractsForContent(contentItem.getType(), contentItem.getId()) 
			.orElseThrow(() -> new IllegalStateException("no extracts associated with content"));
		
		MutableLong size = new MutableLong();
		Map<String, TypedExtractPath> extractNameMap = Maps.newHashMapWithExpectedSize(extracts.size());
		// Example: a set of one folder, a 100-byte hyper and a 50-byte TDE item gives a size of
		// 150 and two map entries, each name mapped to itself with its type.
		extracts.forEach(item ->  {
			IExtractStorageItem esi = item;
			switch (esi.getType()) {
			case EXTRACT_FOLDER:
				// Extract folders are left out of the name map and the size.
				break;
			case HYPER_DATABASE:
			case TDE_FILE:
				extractNameMap.put(esi.getName(), toTypedExtractPath(esi));
				size.add(esi.getSize());
				break;
				default:
					throw new IllegalArgumentException(esi.getType().toString());					
			}
    	});
		
		HyperCommandResult result = new HyperCommandResult();
		result.extractLocator = extracts.toLocator();
		result.extractsSizeBytes = size.getValue();
		
		UpdateExtractPathsResultPresModel updateResult = m_extractsCommands.updateExtractPaths(m_vqlSessionId,
				reducedFile.getAbsolutePath(),
				contentItem.getType() == ContentType.WORKBOOK? PublishedResourceType.workbook : PublishedResourceType.datasource,
				extractNameMap);

		if (updateResult.missingExtracts != null && updateResult.missingExtracts.length > 0) {
			m_logger.error(StructuredLogMessage.event("extract-bug-upgrade-missing-extracts"), "missingExtracts", updateResult.missingExtracts);
			throw new IllegalStateException("extract-bug-upgrade-missing-extracts");
		}
		if (updateResult.skippedExtracts != null && updateResult.skippedExtracts.length > 0) {
			m_logger.error(StructuredLogMessage.event("extract-bug-upgrade-skipped-extracts", 
				"skippedExtracts", Arrays.asList(updateResult.skippedExtracts)));
			throw new IllegalStateException("extract-bug-upgrade-skipped-extracts");
		}

		return result;
	}

	/**
	 * Gets the target hyper file into the working dir and returns (target file name, extra local
	 * files to republish, stored extracts to carry over). With a connection name the target is the
	 * extract that connection names; without one the content must have exactly one candidate file.
	 */
	private Triple<String, List<TypedExtractPath>, List<TypedExtractPath>> copyExtractsForDataUpdate(IContentItemWithExtracts datasource,
			String connectionName) {
		String fileName = null;
		if (connectionName != null) {
			fileName = m_extractsCommands.getExtractName(m_vqlSessionId, connectionName);
		}
		
		List<TypedExtractPath> extraFiles = new ArrayList<>();
		List<TypedExtractPath> copyOver = new ArrayList<>();
		
		if (datasource.getExtractStorageFormat() == ExtractStorageFormat.INDIVIDUAL ||
				datasource.getExtractStorageFormat() == ExtractStorageFormat.INDIVIDUAL_TEMP_DEV) {
			if (fileName != null) {
				m_hyperFileStoreUtil.downloadExtract(new ExtractPointer(ExtractStorageItemType.HYPER_DATABASE, fileName),
						m_workingDir, false);
				
				final String name = fileName;
				// For individual formats, every other non-folder item is carried over by pointer;
				// the no-argument orElseThrow throws NoSuchElementException when the content has
				// no extracts.
				copyOver = m_extractStorageService.getExtractsForContent(datasource.getType(), 
						datasource.getId()).orElseThrow().stream()
					.filter(esi -> esi.getType() != ExtractStorageItemType.EXTRACT_FOLDER)
					.filter(esi -> !esi.getName().equals(name))
					.map(this::getTypedExtractName).collect(Collectors.toList());
			} else {
				Optional<ExtractStorageItemSet> extracts = 
					m_extractStorageService.getExtractsForContent(datasource.getType(), datasource.getId());
				if (extracts.isEmpty()) {
					throw new RuntimeException("No extracts found for the data source");
				}
				// Without a connection name exactly one hyper item is allowed: zero or two or more
				// throw RuntimeException.
				List<IExtractStorageItem> hyperFiles = extracts.get().stream()
					.filter(esi -> esi.getType() == ExtractStorageItemType.HYPER_DATABASE)
					.collect(Collectors.toList());
				if (hyperFiles.isEmpty()) {
					throw new RuntimeException("No hyper files associated with a single-connection data source");
				}
				if (hyperFiles.size() > 1) {
					throw new RuntimeException("More than one hyper file associated with a single-connection data source");
				}

				ExtractPointer ep = hyperFiles.get(0).getPointer();
				m_hyperFileStoreUtil.downloadExtract(ep, m_workingDir, false);
				fileName = ep.getName();
			}
		} else {
			String extractsDescriptor = m_extractActionUtil.getExtractsDescriptor(datasource);
			Verify.verify(extractsDescriptor != null, "%s id=%s '%s' does not have associated extracts",
					datasource.getType(), datasource.getId(), datasource.getName());

			// Passing null copies the whole folder, so the other files can be republished next to
			// the target, because folder content becomes individual items on upload.
			m_hyperFileStoreUtil.copyExtractsFromSos(extractsDescriptor, null, m_workingDir, false);
			File[] files = FileUtil.listFiles(m_workingDir.toFile());

			if (fileName != null) {
				if (!m_workingDir.resolve(fileName).toFile().exists()) {
					throw new RuntimeException(String.format("Unable to find file %s under descriptor %s", fileName, extractsDescriptor));	
				}

				for (File f : files) {
					if (!f.getName().equals(fileName)) {
						extraFiles.add(getTypedExtractName(m_workingDir, f.getName()));
					}
				}
			} else {
				// Example: a folder holding two files with no connection name throws, since the
				// target cannot be chosen.
				if (files.length != 1) {
					throw new RuntimeException("Unable to retrieve extract file from single-connection datasource");
				}

				fileName = files[0].getName();
			}

		}
		
		return Triple.of(fileName, extraFiles, copyOver);
	}
	
	/**
	 * Fetches one input artifact into directory and returns its absolute path. A database-service
	 * source is downloaded by name, a folder-stored source is copied and expected as the SOS id
	 * plus ".hyper", and a job artifact is looked up by an integer id.
	 */
	private Path downloadSourceArtifact(@Nonnull SourceArtifact sourceArtifact, @Nonnull Path directory) {
		Preconditions.checkState(directory.isAbsolute());
		
		switch (sourceArtifact.storageType) {
		case HYPER_DATABASE_SERVICE: {
			String databaseName = sourceArtifact.storageId;
			m_hyperFileStoreUtil.downloadExtract(
					new ExtractPointer(ExtractStorageItemType.HYPER_DATABASE, databaseName), directory, false);
			
			return m_workingDir.resolve(databaseName).toAbsolutePath();
		}
		case SOS_EXTRACT: {
			String sosId = sourceArtifact.storageId;
			m_hyperFileStoreUtil.copyExtractsFromSos(sosId, null, directory, false);
			
			// the copied extract is expected to be named after the SOS id
			String fileName = sosId + ".hyper";
			return directory.resolve(fileName).toAbsolutePath();
		}
		case DATA_UPDATE_JOB_ARTIFACT: {
			// The storage id must be numeric here; any other text throws NumberFormatException.
			Integer artifactId = Integer.valueOf(sourceArtifact.storageId);
			IDataUpdateJobArtifact artifact = m_dataUpdateJobArtifactService.findById(artifactId);
			return m_dataUpdateJobArtifactService.downloadArtifact(artifact, directory);
		}			
		default:
			// Any other storage type is rejected before anything is downloaded.
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Downloads the target extract and all source artifacts into the working dir, runs the action
	 * batch on the target file in place, deletes the source files, then publishes the target plus
	 * any extra folder files through uploadExtracts and updates the session.
	 */
	@Override
	@StructuredLogging("HyperCommandHandler.updateHyperData")
	public HyperCommandResult updateHyperData(IContentItemWithExtracts datasource,
			List<SourceArtifact> sourceArtifacts, String connectionName, 
			IHyperDataUpdateActionBatch actionBatch) {
		addDataForLogging(datasource);
		StructuredLogger.addData("connectionName", connectionName);
		
		try (CleanupHelper cleanupHelper = prepare(datasource.getSiteId())) {
			Triple<String, List<TypedExtractPath>, List<TypedExtractPath>> triple = 
				copyExtractsForDataUpdate(datasource, connectionName);
			Path targetHyperFile = m_workingDir.resolve(triple.getLeft());
			List<TypedExtractPath> filesToUpload = triple.getMiddle();
			List<TypedExtractPath> copyOver = triple.getRight();
			
			List<SourceFile> sourceFiles = new ArrayList<>();
			if (sourceArtifacts != null) {
				// The index makes the log keys distinct, such as "sourceArtifact0storageId" for
				// the first artifact.
				for (int i = 0; i != sourceArtifacts.size(); ++i) {
					SourceArtifact artifact = sourceArtifacts.get(i);
					Path path = downloadSourceArtifact(artifact, m_workingDir);
					
					sourceFiles.add(new SourceFile(artifact.logicalName, artifact.type, path));
					
					String logKey = "sourceArtifact" + i;
					StructuredLogger.addData(logKey + "storageId", artifact.storageId);
					StructuredLogger.addData(logKey + "storageType", artifact.storageType);
					StructuredLogger.addData(logKey + "fileName", path.getFileName());
				}
			}
			
			// Runs once everything is downloaded and before the batch changes the target file.
			if (s_postDownloadInPlaceUpdateTestHook != null) {
				s_postDownloadInPlaceUpdateTestHook.accept(m_workingDir.toFile());
			}
			
			// The batch modifies the target file in place, so it must run before the file is
			// published.
			actionBatch.execute(sourceFiles, targetHyperFile);
			for (SourceFile sourceFile : sourceFiles) {
				FileUtils.deleteQuietly(sourceFile.path.toFile());
			}
			
			HyperCommandResult result = new HyperCommandResult();
			// The absolute target path survives m_workingDir.resolve in publishNewExtracts, and
			// the name map key is still just its file name; filesToUpload is the mutable list
			// built in copyExtractsForDataUpdate.
			filesToUpload.add(new TypedExtractPath(ExtractFileType.hyper, targetHyperFile.toString()));
			Map<String, String> extractNameMap = uploadExtracts(datasource, filesToUpload, copyOver, result);
			updateExtractLocationsInSession(extractNameMap);
			
			cleanupHelper.setOperationSucceeded();			
			return result;
		}
	}

}
