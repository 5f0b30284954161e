/*
 * Runs extract-engine operations (create, refresh, increment, append, replace, data update and
 * removal) for a content item's extracts. It stages files in a local temporary working directory
 * and publishes them as a new folder injected through the "extract" registry access. Most
 * operations share one sequence: acquireSuggestedPath reserves an injection and a working
 * directory, writeExtractsFromRepository may copy existing extracts down, the engine command
 * writes into the working directory, finalizeOperation moves the files into the injection
 * directory and uploads them, the session is pointed at the new relative path, and close runs in a
 * finally block to delete local folders. Removal paths instead clone the surviving files on the
 * store. Instance fields hold the state of the current operation and are replaced by each
 * acquireSuggestedPath call.
 */
package com.elverel.domain.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifactService;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateActionBatch;
import com.elverel.domain.extracts.dataupdate.SourceArtifact;
import com.elverel.domain.extracts.dataupdate.SourceFile;
import com.elverel.domain.extracts.dataupdate.SourceFileType;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.HyperFileStoreUtil;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.enums.PublishedResourceType;
import com.elverel.nativeapi.presmodels.ExtractSettingsInfoPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.CloneResult;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.sos.Injection;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.EOFException;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hyper engine helper class that keeps track of all important information and
 * Hyper-related requirements that the callers are interested in.
 *
 * Perform upload and download of extract folders via SOS.
 *
 **/
@VisibleForTesting
public class HyperEngineWrapper implements IHyperEngineWrapper
{
  private static final Logger S_LOGGER = LoggerFactory.getLogger(HyperEngineWrapper.class);

  private final IExtractsCommands m_extractsCommands;
  private final IRegistry m_registry;
  private final IExtractService m_extractService;
  private final IDataUpdateJobArtifactService m_dataUpdateJobArtifactService;
  private final HyperFileStoreUtil m_hyperFileStoreUtil;
  private final IVqlSessionId m_vqlSessionId;
  /**
   * Keychain passed to every engine command together with the session id.
   */
  private final String m_extractEngineXmlKeychain;

  /**
   * Injection reserved by acquireSuggestedPath; it stays null until then, and finalizeOperation
   * skips the upload while it is null.
   */
  private Injection m_sosInjection;
  /**
   * Id of the reserved injection; changeToLiveAndRemoveExtract replaces it with the id of a cloned
   * folder.
   */
  private String m_extractsDescriptor;
  private String m_suggestedPath;
  /**
   * Working destination of the injection; finalizeOperation moves the staged files here just
   * before uploading.
   */
  private Path m_injectionDir;
  /**
   * Local temporary directory the engine commands write into; close deletes it.
   */
  private Path m_workingDir;
  /**
   * Set only by finalizeOperation after the upload returns. It decides whether close also deletes
   * the injection directory and whether the cleanup callback may delete the uploaded folder.
   */
  private boolean m_finalizedUpload = false;
  /**
   * Static, so a hook set here affects every instance; it runs after each download in
   * writeExtractsFromRepository.
   */
  private static Consumer<File> s_postDownloadInPlaceUpdateTestHook;

  private static final String TDE_EXT = "tde";
  /**
   * Header that checkFileContentForTdeMagic compares against the first bytes of a file.
   */
  private static final byte[] TDE_MAGIC = { 0x20, 0x02, 0x01, 0x62, (byte) 0xA0, 0x1E, (byte) 0xAB, 0x07 };

  /**
   * Stores the collaborators. When a cleanup helper is given, it registers
   * deleteUploadedExtractsIfUnused with that helper; with a null helper, this object never removes
   * an uploaded folder itself.
   */
  HyperEngineWrapper(
      IVqlSessionId vqlSessionId,
      String xmlKeyChain,
      ICleanupOnFailureHelper cleanupHelper,
      IExtractsCommands commandService,
      IRegistry registry,
      IExtractService extractService,
      IDataUpdateJobArtifactService dataUpdateJobArtifactService,
      HyperFileStoreUtil hyperFileStoreUtil)
  {
    m_extractsCommands = commandService;
    m_registry = registry;
    m_extractService = extractService;
    m_dataUpdateJobArtifactService = dataUpdateJobArtifactService;
    m_hyperFileStoreUtil = hyperFileStoreUtil;
    m_vqlSessionId = vqlSessionId;
    m_extractEngineXmlKeychain = xmlKeyChain;

    if (cleanupHelper != null) {
      cleanupHelper.add(this::deleteUploadedExtractsIfUnused);
    }
  }

  /**
   * Reserves a new injection folder and a fresh local working directory, records their ids and
   * paths in the instance fields, and returns the relative database path the session is later
   * pointed at.
   */
  @StructuredLogging("hyperEngineWrapper.acquireSuggestedPath")
  @VisibleForTesting
  String acquireSuggestedPath()
  {
    IAccess access = m_registry.getAccess("extract");
    // Each call replaces any earlier injection state on this instance, so the fields always
    // describe the most recent reservation.
    m_sosInjection = access.injectFolder();

    m_extractsDescriptor = m_sosInjection.getId();
    m_suggestedPath = m_hyperFileStoreUtil.getRelativeDatabasePath(m_sosInjection);
    // Absolute working destination of the injection; files reach it only in finalizeOperation.
    m_injectionDir = Paths.get(m_sosInjection.getLocations().getWorkingDest().getAbsolutePath());

    // The engine writes into this separate temporary directory, not into the injection directory,
    // so nothing is placed in the injection until the command has succeeded.
    m_workingDir = ExtractActionUtil.createTempDirectory("extracts");

    StructuredLogger.addData("extractsDescriptor", m_extractsDescriptor,
        "suggestedPath", m_suggestedPath,
        "workingDir", m_workingDir,
        "injectionDir", m_injectionDir);

    return m_suggestedPath;
  }

  /**
   * Cleanup callback: deletes the uploaded folder from the store only when the upload finished and
   * no repository extract refers to its descriptor.
   */
  private void deleteUploadedExtractsIfUnused()
  {
    // Before finalizeOperation nothing was uploaded, so there is nothing on the store to delete;
    // close handles the local folders.
    if (!m_finalizedUpload) {
      return;
    }

    // A repository record means the folder is in use, so it is kept.
    if(!m_extractService.getExtractsByDescriptor(m_extractsDescriptor).isEmpty()) {
      S_LOGGER.warn("not deleting extract folder {} from SOS because it is recorded in the repository",
          m_extractsDescriptor);
      return;
    }

    S_LOGGER.info("deleting extract folder {} from SOS because the operation failed", m_extractsDescriptor);
    IAccess access = m_registry.getAccess("extract");
    access.delete(m_extractsDescriptor);
  }

  /**
   * Moves every staged file from the working directory into the injection directory, uploads the
   * injection, and returns the staged size in bytes. Without an injection it returns 0 but still
   * marks the upload as finalized.
   */
  @Instrumented("service.dataEngine.finalizeOperation")
  @StructuredLogging("hyperEngineWrapper.finalizeOperation")
  private long finalizeOperation()
  {
    long size = 0;

    if (m_sosInjection != null) {
      File workingDir = m_workingDir.toFile();
      // The listing and the size are taken before the move, so the logged names and the returned
      // byte count describe exactly what gets uploaded.
      File[] uploadedFiles = FileUtil.listFiles(workingDir);
      size = FileUtils.sizeOfDirectory(workingDir);

      StructuredLogger.addData("uploadedFiles", Arrays.stream(uploadedFiles)
          .map(File::getName)
          .collect(Collectors.joining(";")));
      StructuredLogger.addData("uploadedFilesBytes", size);
      StructuredLogger.addData("extractsDescriptor", m_sosInjection.getId());

      ExtractActionUtil.wrapIOException(() -> {
        // Ensures the injection directory exists before anything is moved into it.
        Files.createDirectories(m_injectionDir);
        for (File f : uploadedFiles) {
          // Files.move without options fails if a file of the same name already exists in the
          // injection directory.
          Files.move(f.toPath(), m_injectionDir.resolve(f.getName()));
        }
      });

      // Upload happens only after all moves succeeded; if a move fails, the upload is never
      // started.
      m_sosInjection.upload();
    }

    // Reached only when the upload returns normally. If it throws, the flag stays false, so close
    // deletes both directories and the cleanup callback does nothing.
    m_finalizedUpload = true;

    return size;
  }

  /**
   * On failure (not finalized) it deletes both the working directory and the injection directory.
   * On success it deletes only the working directory, which is empty after the move. It does
   * nothing if no working directory was ever acquired.
   */
  private void close()
  {
    if (!m_finalizedUpload && m_workingDir != null) {
      S_LOGGER.info("operation failed, deleting temporary working folder {}", m_workingDir);
      FileUtil.deleteAndLogFailure(m_workingDir.toFile());
      FileUtil.deleteAndLogFailure(m_injectionDir.toFile());
    } else if (m_workingDir != null) {
      FileUtil.deleteAndLogFailure(m_workingDir.toFile());
    }
  }

  String getSuggestedPath()
  {
    return m_suggestedPath;
  }

  /**
   * The returned path is only meaningful between acquireSuggestedPath and close, because close
   * deletes it.
   */
  Path getWorkingDir()
  {
    return m_workingDir;
  }

  String getExtractsDescriptor()
  {
    return m_extractsDescriptor;
  }

  /**
   * Passing null disables the hook for all instances.
   */
  @VisibleForTesting
  public static void setPostDownloadInPlaceUpdateTestHook(Consumer<File> hook)
  {
    HyperEngineWrapper.s_postDownloadInPlaceUpdateTestHook = hook;
  }

  /**
   * Checks if the file located at tgtFile starts with the "tde magic bytes".
   *
   * @param tgtFile Path on disk to the file.
   * @return true if this file is a fake hyperfile.
   */
  static boolean checkFileContentForTdeMagic(File tgtFile)
  {
    // Buffer the size of the magic header, so exactly that many leading bytes are compared.
    byte[] header = new byte[TDE_MAGIC.length];
    try (InputStream stream = Files.newInputStream(tgtFile.toPath()) ) {
      // readFully throws EOFException when the file is shorter than the header; such a file cannot
      // carry the marker and yields false.
      ByteStreams.readFully(stream, header);
    }
    catch (EOFException ex) {
      return false;
    }
    catch (IOException ex) {
      // Any other read failure aborts the operation with an unavailable status instead of guessing
      // the file type.
      throw new TableauRuntimeException("Could not read extract file header",
        new ServerStatusInfo(new TableauErrorCode(-419888080),
          TableauErrorSource.Content, TableauStatusCode.UNAVAILABLE),
        ex);
    }
    return Arrays.equals(header, TDE_MAGIC);
  }

  /**
   * Renames files in the working directory that carry the tde magic bytes but
   * not the tde extension, so that they get the tde extension.
   *
   * @return The names of the files renamed.
   */
  private List<String> renameFakeHyperFilesIfExist()
  {
    S_LOGGER.info("Checking for fake-hyper files in {}", m_workingDir);
    ArrayList<String> filesRenamed = new ArrayList<>();

    File dirToWorkIn = m_workingDir.toFile();
    File[] srcFiles = FileUtil.listFiles(dirToWorkIn);
    for (File srcFile :srcFiles) {
      // Directories are skipped; only regular files are inspected.
      if (srcFile.isFile()) {
        String oldAbsPath = srcFile.getAbsolutePath();
        String oldExtension = FilenameUtils.getExtension(oldAbsPath);
        // Files that already end in the tde extension, compared ignoring case, are never read or
        // renamed.
        if (!oldExtension.equalsIgnoreCase(TDE_EXT) && checkFileContentForTdeMagic(srcFile)) {
          S_LOGGER.info("We have a fake hyper file! About to rename it to have tde ext: {}", oldAbsPath);
          // The old file name is recorded before the rename, so the returned list holds the names
          // the files had on download.
          filesRenamed.add(srcFile.getName());
          // Builds the new name, for example "data.hyper" has the 5-character extension "hyper"
          // cut off to give "data.tde", while "data" has an empty extension and becomes
          // "data.tde".
          String newAbsPath = oldExtension.isEmpty() ? oldAbsPath + "." + TDE_EXT : oldAbsPath.substring(0, oldAbsPath.length() - oldExtension.length()) + TDE_EXT;
          // A failed rename aborts the whole scan with an exception; files renamed earlier in the
          // loop keep their new names.
          if  (!srcFile.renameTo(Paths.get(newAbsPath).toFile())) {
            throw new TableauRuntimeException("Cannot rename file " + srcFile.getName(),
              new ServerStatusInfo(new TableauErrorCode(1839847812),
                TableauErrorSource.System, TableauStatusCode.UNAVAILABLE));
          }
        }
      }
    }
    return filesRenamed;
  }

  private void updateExtractsLocationForWorkbookInSession(String suggestedPath)
  {
    updateExtractsLocationForWorkbookInSession(suggestedPath, null);
  }

  /**
   * Tells the engine session that the extracts now live under suggestedPath, passing the list of
   * renamed old file names when there is one.
   */
  private void updateExtractsLocationForWorkbookInSession(String suggestedPath, List<String> fakeHyperFilesRenamed)
  {
    m_extractsCommands.updateExtractsLocationsInSession(m_vqlSessionId,
      m_extractEngineXmlKeychain, false, suggestedPath, fakeHyperFilesRenamed, null);
  }

  /**
   * Renames fake-hyper files in the working directory and updates the session only if at least one
   * file was renamed.
   */
  private void fixupFakeHyperFilesIfNeeded(String suggestedPath)
  {
    List<String> fakeHyperFilesRenamed = this.renameFakeHyperFilesIfExist();
    if (!fakeHyperFilesRenamed.isEmpty()) {
      S_LOGGER.info("Updating workbook xml to fixup db-name fake hyper extracts...");
      updateExtractsLocationForWorkbookInSession(suggestedPath, fakeHyperFilesRenamed);
    }
  }

  /**
   * Copies the current extracts into the working directory, fixes fake-hyper file names, runs the
   * increment there, uploads the result, and repoints the session. The result carries the new
   * locator, the document version upgrade, the summary and the uploaded size.
   */
  @Override
  @StructuredLogging("hyperEngineWrapper.incrementExtracts")
  public HyperCommandResult incrementExtracts(final IContentItemWithExtracts contentItem, final List<String> filters, final String secondaryWhitelistString)
  {
    StructuredLogger.addData(
        "contentType", contentItem.getType(),
        "contentId", contentItem.getId());

    try {
      String suggestedPath = this.acquireSuggestedPath();
      StructuredLogger.addData("extractsDescriptor", m_extractsDescriptor);

      HyperCommandResult result = new HyperCommandResult();
      // The locator is built from the new descriptor before any engine work, since that descriptor
      // is fixed once acquireSuggestedPath returns.
      result.extractLocator = ExtractLocator.fromExtractsDescriptor(m_extractsDescriptor);

      File extractsPath = m_workingDir.toFile();
      // Throws if the content item has no extract; this happens after acquisition, so the finally
      // block still deletes the working directory.
      String oldExtractsDescriptor = getExtractDescriptor(contentItem);
      StructuredLogger.addData("oldExtractsDescriptor", oldExtractsDescriptor);
      writeExtractsFromRepository(extractsPath, oldExtractsDescriptor);

      // Must run before the increment, so the engine sees files with the tde extension under their
      // new names.
      fixupFakeHyperFilesIfNeeded(suggestedPath);

      S_LOGGER.info("Incrementing wb extracts...");
      IExtractsCommands.IncrementExtractsResult incrementExtractResult =
          m_extractsCommands.incrementExtracts(m_vqlSessionId, m_extractEngineXmlKeychain,
              m_workingDir.toString(), secondaryWhitelistString, filters, false);
      result.upgradeDocVersion = incrementExtractResult.upgradeDocumentVersion;
      result.summary = incrementExtractResult.summary;

      result.extractsSizeBytes = finalizeOperation();
      StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes);

      // The session is repointed only after a successful upload, so it is never pointed at a path
      // whose upload failed.
      this.updateExtractsLocationForWorkbookInSession(suggestedPath);
      return result;
    }
    finally {
      close();
    }
  }

  /**
   * Shared body of both public create methods. The old extract is optional: when present, its
   * folder seeds the working directory before the engine creates extracts into it.
   */
  private ExtractCreationResult createExtracts(PublishedResourceType resourceType,
                                               IExtract oldExtract,
                                               List<String> filters,
                                               String secondaryWhitelistString,
                                               String materializedCalcOption,
                                               ExtractSettingsInfoPresModel extractSettings)
  {
    try {
      String suggestedPath = acquireSuggestedPath();
      StructuredLogger.addData("extractsDescriptor", m_extractsDescriptor);

      ExtractCreationResult result = new ExtractCreationResult();
      result.extractLocator = ExtractLocator.fromExtractsDescriptor(m_extractsDescriptor);

      File extractsPath = m_workingDir.toFile();

      if (oldExtract != null) {
        StructuredLogger.addData("oldExtractsDescriptor", oldExtract.getDescriptor());
        writeExtractsFromRepository(extractsPath, oldExtract.getDescriptor());
      }

      m_extractsCommands.createExtracts(
          m_vqlSessionId,
          m_extractEngineXmlKeychain,
          filters,
          m_workingDir.toString(),
          secondaryWhitelistString,
          materializedCalcOption,
          resourceType,
          extractSettings);

      result.extractsSizeBytes = finalizeOperation();
      StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes);

      // Always an empty map on this path.
      result.extractNameMap = new HashMap<>();
      updateExtractsLocationForWorkbookInSession(suggestedPath);
      return result;
    }
    finally {
      close();
    }
  }

  /**
   * Uses the first storage item of type EXTRACT_FOLDER as the old extract. A null set, or a set
   * without such an item, creates extracts from scratch.
   */
  @Override
  @StructuredLogging("hyperEngineWrapper.createExtractsForTempWorkbook")
  public ExtractCreationResult createExtractsForTempWorkbook(
      int siteId, @Nullable ExtractStorageItemSet oldExtracts, List<String> filters,
      ExtractSettingsInfoPresModel extractSettings)
  {
    IExtract oldExtract = oldExtracts != null ? oldExtracts.stream()
        .filter(esi -> esi.getType() == ExtractStorageItemType.EXTRACT_FOLDER)
        .map(esi -> (IExtract) esi)
        .findFirst()
        .orElse(null) : null;
    return createExtracts(PublishedResourceType.workbook, oldExtract, filters, null, null, extractSettings);
  }

  /**
   * Maps the content type to the engine's resource type; any type other than workbook or
   * datasource throws.
   */
  private PublishedResourceType getPublishedResourceType(final IContentItemWithExtracts contentItem)
  {
    switch (contentItem.getType()) {
      case WORKBOOK:
        return PublishedResourceType.workbook;
      case DATASOURCE:
        return PublishedResourceType.datasource;
      default:
        throw new IllegalArgumentException(contentItem.getType().toString());
    }
  }

  /**
   * Looks up the item's current extract as the seed. A null lookup result means nothing is copied
   * into the working directory first.
   */
  @Override
  @StructuredLogging("hyperEngineWrapper.createExtracts")
  public HyperCommandResult createExtracts(IContentItemWithExtracts contentItem,
      List<String> filters,
      String secondaryWhitelistString,
      String materializedCalcOption)
  {
    StructuredLogger.addData(
        "contentType", contentItem.getType(),
        "contentId", contentItem.getId());

    IExtract oldExtract = getExtract(contentItem);
    return createExtracts(getPublishedResourceType(contentItem), oldExtract, filters,
        secondaryWhitelistString, materializedCalcOption, null);
  }

  @Override
  public boolean isIndividualExtractStorageEnabled()
  {
    // Always false for this engine wrapper.
    return false;
  }

  /**
   * Unlike increment and append, nothing is downloaded first. The engine writes refreshed extracts
   * into the empty working directory, and only the extracts it skipped are copied in from the old
   * descriptor before upload.
   */
  @Override
  @StructuredLogging("hyperEngineWrapper.refreshExtracts")
  public HyperCommandResult refreshExtracts(IContentItemWithExtracts contentItem,
      List<String> filters,
      String secondaryWhitelistString,
      String materializedCalcOption)
  {
    StructuredLogger.addData(
        "contentType", contentItem.getType(),
        "contentId", contentItem.getId());

    // Resolved before acquireSuggestedPath, so an item without extracts fails before any injection
    // is reserved.
    String oldExtractsDescriptor = getExtractDescriptor(contentItem);
    StructuredLogger.addData("oldExtractsDesriptor", oldExtractsDescriptor);

    HyperCommandResult result = new HyperCommandResult();
    try {
      String suggestedPath = acquireSuggestedPath();
      StructuredLogger.addData("extractsDescriptor", m_extractsDescriptor);
      result.extractLocator = ExtractLocator.fromExtractsDescriptor(m_extractsDescriptor);

      IExtractsCommands.RefreshExtractsResult refreshExtractsResult =
          m_extractsCommands.refreshExtracts(
              m_vqlSessionId, m_extractEngineXmlKeychain, filters,
              m_workingDir.toString(), secondaryWhitelistString, materializedCalcOption);

      result.upgradeDocVersion = refreshExtractsResult.upgradeDocumentVersion;

      // Nothing was refreshed, so nothing is uploaded.
      if (refreshExtractsResult.refreshedExtracts.isEmpty()) {
        // On this early return finalizeOperation never runs: the upload flag stays false, close
        // deletes both the working and injection directories, the session is not repointed, and
        // the returned locator is null.
        StructuredLogger.addData("nothingRefreshed", true);
        result.extractLocator = null;
        return result;
      }

      // Copy the skipped extracts from the old descriptor into the working directory.
      m_hyperFileStoreUtil.copyExtractsFromSos(
          oldExtractsDescriptor,
          refreshExtractsResult.skippedExtracts.stream().map(tp -> tp.path).collect(Collectors.toList()),
          m_workingDir,
          false);

      result.extractsSizeBytes = finalizeOperation();
      StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes);
      updateExtractsLocationForWorkbookInSession(suggestedPath);
    }
    finally {
      close();
    }

    // Returned only after close has run in the finally block.
    return result;
  }

  /**
   * Downloads the current extracts into the working directory, has the engine append the data at
   * extractDeltaPath to them, then uploads the result and repoints the session.
   */
  @Override
  @StructuredLogging("hyperEngineWrapper.appendExtract")
  public HyperCommandResult appendExtract(final IContentItemWithExtracts contentItem, final String extractDeltaPath)
  {
    StructuredLogger.addData(
        "contentType", contentItem.getType(),
        "contentId", contentItem.getId(),
        "extractDeltaPath", extractDeltaPath);

    try {
      String suggestedPath = acquireSuggestedPath();
      StructuredLogger.addData("extractsDescriptor", m_extractsDescriptor);

      File extractsPath = m_workingDir.toFile();
      String oldExtractsDescriptor = getExtractDescriptor(contentItem);
      StructuredLogger.addData("oldExtractsDescriptor", oldExtractsDescriptor);
      writeExtractsFromRepository(extractsPath, oldExtractsDescriptor);

      HyperCommandResult result = new HyperCommandResult();
      result.extractLocator = ExtractLocator.fromExtractsDescriptor(m_extractsDescriptor);

      IExtractsCommands.AppendExtractResult appendResult = m_extractsCommands.
          appendExtract(m_vqlSessionId, m_extractEngineXmlKeychain, extractDeltaPath, m_workingDir.toString());

      result.summary = appendResult.summary;
      result.upgradeDocVersion = appendResult.upgradeDocumentVersion;

      result.extractsSizeBytes = finalizeOperation();
      StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes);
      updateExtractsLocationForWorkbookInSession(suggestedPath);
      return result;
    }
    finally {
      close();
    }
  }

  /**
   * Nothing is downloaded; the engine builds the working directory contents from the extract at
   * extractPath, which are then uploaded like any other operation.
   */
  @Override
  @StructuredLogging("hyperEngineWrapper.replaceExtract")
  public HyperCommandResult replaceExtract(final IContentItemWithExtracts contentItem, final String extractPath)
  {
    StructuredLogger.addData(
        "contentType", contentItem.getType(),
        "contentId", contentItem.getId(),
        "extractPath", extractPath);

    try {
      String suggestedPath = acquireSuggestedPath();
      StructuredLogger.addData("extractsDescriptor", m_extractsDescriptor);

      HyperCommandResult result = new HyperCommandResult();
      result.extractLocator = ExtractLocator.fromExtractsDescriptor(m_extractsDescriptor);

      IExtractsCommands.ReplaceExtractResult replaceResult = m_extractsCommands.
          replaceExtract(m_vqlSessionId, m_extractEngineXmlKeychain, extractPath, m_workingDir.toString());

      result.upgradeDocVersion = replaceResult.upgradeDocumentVersion;

      result.extractsSizeBytes = finalizeOperation();
      StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes);
      updateExtractsLocationForWorkbookInSession(suggestedPath);
      return result;
    }
    finally {
      close();
    }
  }


  /**
   * Materializes one source artifact as a local file in the working directory, alongside the
   * target extracts, and tags it with its logical name and type.
   */
  private SourceFile downloadSourceArtifact(SourceArtifact sourceArtifact) {

    SourceArtifact.StorageType storageType = sourceArtifact.storageType;
    String storageId = sourceArtifact.storageId;
    String logicalName = sourceArtifact.logicalName;
    SourceFileType type = sourceArtifact.type;
    Path path;

    switch (storageType) {
      case SOS_EXTRACT: {
        // The whole folder lands in the shared working directory, and the one file whose name
        // contains the storage id is then picked out of it.
        writeExtractsFromRepository(m_workingDir.toFile(), storageId);
        path = selectSingleFileInExtractsDirectory(m_workingDir, storageId);
        break;
      }
      case DATA_UPDATE_JOB_ARTIFACT: {
        // The storage id must be a decimal integer here; anything else throws
        // NumberFormatException.
        Integer artifactId = Integer.valueOf(sourceArtifact.storageId);
        IDataUpdateJobArtifact artifact = m_dataUpdateJobArtifactService.findById(artifactId);
        path = m_dataUpdateJobArtifactService.downloadArtifact(artifact, m_workingDir);
        break;
      }
      default:
        throw new IllegalArgumentException("sourceArtifacts");
    }

    return new SourceFile(logicalName, type, path);
  }

  /**
   * Returns the only entry whose name contains name as a substring. Zero matches, several matches,
   * or an unreadable directory (null listing) all throw.
   */
  private Path selectSingleFileInExtractsDirectory(Path extractsDirectoryPath, @Nonnull String name)
  {
    FilenameFilter filter = (dir, fileName) -> fileName.contains(name);
    File[] files = extractsDirectoryPath.toFile().listFiles(filter);

    if(files == null || files.length != 1) {
      throw new RuntimeException(String.format("Unable to find file %s in directory %s", name, extractsDirectoryPath.toAbsolutePath()));
    }
    return files[0].toPath();
  }

  /**
   * Requires the directory to hold exactly one entry of any kind; that entry is taken as the
   * extract file.
   */
  private Path selectSingleFileInExtractsDirectory(Path extractsDirectoryPath) {
    File files[] = extractsDirectoryPath.toFile().listFiles();

    if(files == null || files.length != 1) {
      throw new RuntimeException("Unable to retrieve extract file from single-connection datasource");
    }

    return files[0].toPath();
  }

  /**
   * Downloads the datasource's extracts, picks the target hyper file, downloads every source
   * artifact next to it, and runs the action batch on them. It then deletes the sources, uploads
   * what remains, and repoints the session.
   */
  @Override
  @StructuredLogging("hyperEngineWrapper.updateHyperData")
  public HyperCommandResult updateHyperData(IContentItemWithExtracts datasource,
      @Nonnull List<SourceArtifact> sourceArtifacts,
      String connectionName,
      IHyperDataUpdateActionBatch actionBatch)
  {

    StructuredLogger.addData("contentType", datasource.getType());
    StructuredLogger.addData("contentId", datasource.getId());
    StructuredLogger.addData("connectionName", connectionName);

    try {
      String suggestedPath = acquireSuggestedPath();

      // Fails with IllegalStateException if the temporary directory is relative, because the paths
      // handed to the batch are built from it.
      Preconditions.checkState(m_workingDir.isAbsolute());

      String oldExtractsDescriptor = getExtractDescriptor(datasource);

      // Done before any source artifact is downloaded, so the single-file check below sees only
      // the old extract files.
      writeExtractsFromRepository(m_workingDir.toFile(), oldExtractsDescriptor);

      Path targetHyperFile;
      // Without a connection name, the folder must contain exactly one file; otherwise the engine
      // supplies the extract file name for that connection, resolved inside the working directory.
      if (connectionName == null) {
        targetHyperFile = selectSingleFileInExtractsDirectory(m_workingDir);
      } else {
        String targetHyperFileName = m_extractsCommands.getExtractName(m_vqlSessionId, connectionName);
        targetHyperFile = m_workingDir.resolve(targetHyperFileName);
      }

      List<SourceFile> sourceFiles = new ArrayList<>();

      // Artifacts are downloaded in list order; the index forms the log keys, for example
      // "sourceDataFile0storageId" for the first one.
      for(int i = 0; i != sourceArtifacts.size(); ++i){
        SourceArtifact sourceArtifact = sourceArtifacts.get(i);
        SourceArtifact.StorageType storageType = sourceArtifact.storageType;
        String storageId = sourceArtifact.storageId;

        SourceFile info = downloadSourceArtifact(sourceArtifact);
        sourceFiles.add(info);

        String logKey = "sourceDataFile" + i;
        StructuredLogger.addData(logKey + "storageId", storageId);
        StructuredLogger.addData(logKey + "storageType", storageType);
        StructuredLogger.addData(logKey + "fileName", info.path.getFileName());
      }

      HyperCommandResult result = new HyperCommandResult();
      result.extractLocator = ExtractLocator.fromExtractsDescriptor(m_extractsDescriptor);

      // The batch updates the target file in place, using the downloaded source files.
      actionBatch.execute(sourceFiles, targetHyperFile);

      /* Delete source files right away */
      for (SourceFile sourceFile: sourceFiles) {
        // The source files sit in the working directory, and finalizeOperation uploads everything
        // there, so removing them keeps them out of the new folder.
        FileUtils.deleteQuietly(sourceFile.path.toFile());
      }

      result.extractsSizeBytes = finalizeOperation();
      StructuredLogger.addData("oldExtractsDescriptor", oldExtractsDescriptor);
      StructuredLogger.addData("targetExtractName", targetHyperFile.getFileName());
      StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes);
      updateExtractsLocationForWorkbookInSession(suggestedPath);

      return result;
    }
    finally {
      close();
    }
  }

  /**
   * Uses the first EXTRACT_FOLDER item of oldExtracts and throws IllegalStateException when there
   * is none. Any failure during removal is rethrown with the data source name and session id in
   * the message.
   */
  @Override
  @StructuredLogging("hyperEngineWrapper.removeExtractsFromDatasourceInWebAuth")
  public RemoveExtractActionResult removeExtractsFromDatasourceInWebAuth(int siteId,
      ExtractStorageItemSet oldExtracts,
      String targetDsName)
  {
    S_LOGGER.info("Removing extract datasource {} with sessionId {}", targetDsName, m_vqlSessionId);
    IExtract oldExtract = oldExtracts.stream()
        .filter(esi -> esi.getType() == ExtractStorageItemType.EXTRACT_FOLDER)
        .map(esi -> (IExtract) esi)
        .findFirst()
        .orElseThrow(IllegalStateException::new);
    String oldExtractsDescriptor = oldExtract.getDescriptor();

    StructuredLogger.addData(
        "sessionId", m_vqlSessionId,
        "oldExtractsDescriptor", oldExtractsDescriptor);

    try {
      HyperCommandResult result = changeToLiveAndRemoveExtract(oldExtractsDescriptor, Collections.singletonList(targetDsName));
      // Pairs the new locator and size with the encryption key id of the old extract.
      return new RemoveExtractActionResult(result.extractLocator, oldExtract.getEncryptionKeyId(), result.extractsSizeBytes);
    } catch (Exception ex) {
      throw new TableauRuntimeException(
        String.format("failed to remove extract for data source %s in session %s: %s",
          targetDsName, m_vqlSessionId.toString(), ex.getMessage()),
        new ServerStatusInfo(new TableauErrorCode(-1901075942), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
        ex);
    } finally {
      // Removal never calls acquireSuggestedPath, so close only acts on a working directory left
      // over from an earlier operation on this instance.
      close();
    }
  }

  @Override
  @StructuredLogging("hyperEngineWrapper.removeExtractsFromDatasources")
  public HyperCommandResult removeExtracts(IContentItemWithExtracts contentItem, List<String> targetDsNames)
  {
    // A null target list is logged as zero data sources and still passed through to the engine.
    S_LOGGER.info("Removing extracts from {} datasources for {} {}", targetDsNames == null ? 0 : targetDsNames.size(), contentItem.getType(), contentItem.getId());

    // Throws when the item has no extract, before the engine is asked to remove anything.
    String extractsDescriptor = getExtractDescriptor(contentItem);

    StructuredLogger.addData(
        "contentType", contentItem.getType(),
        "contentId", contentItem.getId(),
        "extractsDescriptor", extractsDescriptor);

    try {
      return changeToLiveAndRemoveExtract(extractsDescriptor, targetDsNames);
    }
    finally {
      close();
    }
  }

  /**
   * Perform the caller-specified data extract removal, and copy extracts to SOS except
   * for the removed data sources.
   *
   * @param extractsDescriptor original extracts descriptor
   * @param targetDsNames  names of the data sources to be removed
   * @return the result holding the locator of the copied extracts; the locator is null
   *        if no extracts remain.
   */
  private HyperCommandResult changeToLiveAndRemoveExtract(String extractsDescriptor, List<String> targetDsNames)
  {
    // Result fields keep their defaults until one of the two branches below fills them.
    HyperCommandResult result = new HyperCommandResult();

    // The engine switches the named data sources to live in the session and reports which extract
    // files were removed; those names decide what is left out of the copy.
    IExtractsCommands.RemoveExtractsResult removeExtractsResult =
        m_extractsCommands.removeExtracts(m_vqlSessionId, m_extractEngineXmlKeychain, targetDsNames);

    RemoveExtractResult removeExtractResult = copyExtractsOnSos(extractsDescriptor, removeExtractsResult.removedExtracts);
    CloneResult copyResult = removeExtractResult.getCloneResult();

    if (copyResult != null) {
      StructuredLogger.addData("newExtractsDescriptor", copyResult.getId());
      result.extractsSizeBytes = removeExtractResult.getExtractsBytes();
      // The relative path comes from the clone's location, because no injection was reserved on
      // this path.
      String suggestedPath = m_hyperFileStoreUtil.getRelativeDatabasePath(copyResult.getLocation().getAbsolutePath());
      // The descriptor now names the clone. Since finalizeOperation is not called here, the upload
      // flag stays false and the cleanup callback will not delete the clone.
      m_extractsDescriptor = copyResult.getId();
      updateExtractsLocationForWorkbookInSession(suggestedPath);
      result.extractLocator = ExtractLocator.fromExtractsDescriptor(m_extractsDescriptor);
    } else {
      // Every extract was removed, so nothing was cloned: the locator is null, the size is 0, and
      // the session is not repointed.
      StructuredLogger.addData("newExtractsDescriptor", "null");
      result.extractLocator = null;
      result.extractsSizeBytes = 0;
    }
    StructuredLogger.addData("extractsSizeBytes", result.extractsSizeBytes);

    return result;
  }

  /**
   * An empty file list makes the full overload copy the whole folder.
   */
  private void writeExtractsFromRepository(File extractsLoc, String extractsDescriptor)
  {
    writeExtractsFromRepository(extractsLoc, extractsDescriptor, Collections.emptyList());
  }

  /**
   * Copies either the whole folder or only the named files of a stored extract folder into
   * extractsLoc, then logs what arrived and runs the test hook. Any copy failure or shortfall
   * throws.
   */
  @StructuredLogging("hyperEngineWrapper.writeExtractsFromRepository")
  private void writeExtractsFromRepository(File extractsLoc, String extractsDescriptor, @Nonnull List<String> requestedExtractFiles)
  {
    StructuredLogger.addData("extractsDescriptor", extractsDescriptor);

    IAccess access = m_registry.getAccess("extract");

    final boolean copied;
    try {
      // A partial copy counts as failure, for example 3 requested files with 2 returned gives
      // false and the "do not exist" exception below.
      if (requestedExtractFiles.isEmpty()) {
        copied = access.copyFolder(extractsDescriptor, extractsLoc);
      } else {
        copied = access.copyFilesFromFolder(extractsDescriptor, requestedExtractFiles, extractsLoc).size()
            == requestedExtractFiles.size();
      }
    } catch (RuntimeException e) {
      throw new TableauRuntimeException(
        String.format("failed to copy extracts for descriptor %s to %s: %s",
          extractsDescriptor, extractsLoc.getAbsolutePath(), e.getMessage()),
        new ServerStatusInfo(new TableauErrorCode(859593248), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
        e);
    }

    if (!copied) {
      throw new TableauRuntimeException(
        String.format("extracts with descriptor %s do not exist in the repository", extractsDescriptor),
        new ServerStatusInfo(
          new TableauErrorCode(-1851742085),
          TableauErrorSource.NeedsClassification,
          TableauStatusCode.UNKNOWN));
    }

    // This listing and the size below are used only for logging.
    File[] copiedFiles = FileUtil.listFiles(extractsLoc);

    StructuredLogger.addData("copiedFiles", Arrays.stream(copiedFiles)
        .map(File::getName)
        .collect(Collectors.joining(";")));
    StructuredLogger.addData("extractsSizeBytes", FileUtils.sizeOfDirectory(extractsLoc));

    /* Test hook after hyperfiles have been pulled down to the local filesystem */
    if( s_postDownloadInPlaceUpdateTestHook != null) {
       s_postDownloadInPlaceUpdateTestHook.accept(extractsLoc);
    }

  }

  /**
   * Copy the extracts to SOS except for the extracts to be removed. If all the extracts
   * are removed, nothing will be copied.
   *
   * @param originalDescriptor original extracts descriptor
   * @param removedExtracts names of the extracts to be removed
   * @return cloned descriptor of the new extracts paired with the total data extract size
   */
  private RemoveExtractResult copyExtractsOnSos(String originalDescriptor, List<String> removedExtracts)
  {
    // An empty removal list is treated as an error, so callers always get either a clone or a
    // clear "all removed" result.
    if (removedExtracts.isEmpty()) {
      throw new TableauRuntimeException(
        String.format("No extract under descriptor %s is removed", originalDescriptor),
        new ServerStatusInfo(
          new TableauErrorCode(-1055383648),
          TableauErrorSource.NeedsClassification,
          TableauStatusCode.UNKNOWN));
    } else {
      StructuredLogger.addData("removedExtracts", String.join(";", removedExtracts));
    }
    // A set gives constant-time name lookups; duplicate names collapse.
    Set<String> extractsToRemove = new HashSet<>(removedExtracts);
    List<String> remainingExtracts = new ArrayList<>();

    // Get the names of remaining extracts.
    long remainExtractsBytes = HyperFileStoreUtil.operateOnReadonlyExtracts(m_registry, originalDescriptor,
      srcDir -> getRemainingExtracts(srcDir, extractsToRemove, remainingExtracts));

    StructuredLogger.addData("remainingExtracts", String.join(";", remainingExtracts));

    // Clones only the surviving names. For example, a folder holding a.hyper, b.hyper and c.hyper
    // with b.hyper removed clones a.hyper and c.hyper and reports their combined length; if every
    // file was removed, the result has a null clone and 0 bytes.
    if (!remainingExtracts.isEmpty()) {
      IAccess access = m_registry.getAccess("extract");
      return new RemoveExtractResult(access.cloneFolder(originalDescriptor, remainingExtracts), remainExtractsBytes);
    } else {
      return new RemoveExtractResult(null, 0);
    }
  }

  /**
   * Adds each listed file whose exact name is not in extractsToRemove to remainExtracts, as a side
   * effect, and returns the sum of their lengths.
   */
  private long getRemainingExtracts(File srcExtractsDir, Set<String> extractsToRemove, List<String> remainExtracts) {
    long remainExtractsBytes = 0;
    final File[] extractFiles = FileUtil.listFiles(srcExtractsDir);

    for(File extract : extractFiles) {
      if (!extractsToRemove.contains(extract.getName())) {
        remainExtracts.add(extract.getName());
        remainExtractsBytes += extract.length();
      }
    }
    return remainExtractsBytes;
  }

  /**
   * Only workbooks and datasources have extract lookups; any other type throws.
   */
  private IExtract getExtract(IContentItemWithExtracts contentItem)
  {
    switch (contentItem.getType()) {
      case WORKBOOK:
        return m_extractService.getExtractForWorkbook(contentItem.getId());
      case DATASOURCE:
        return m_extractService.getExtractForDatasource(contentItem.getId());
      default:
        throw new IllegalArgumentException("invalid content type " + contentItem.getType());
    }
  }

  /**
   * Unlike getExtract, a missing extract is an error here, reported with the content type and id.
   */
  private String getExtractDescriptor(IContentItemWithExtracts contentItem)
  {
    IExtract extract = getExtract(contentItem);
    if (extract == null) {
      throw new TableauRuntimeException(
          String.format("%s id=%s does not have extracts, this is unexpected", contentItem.getType(), contentItem.getId()),
          new ServerStatusInfo(new TableauErrorCode(1754052125), TableauErrorSource.System, TableauStatusCode.UNAVAILABLE));
    }

    return extract.getDescriptor();
  }

  /**
   * Callback that receives the read-only source extract directory and its descriptor.
   */
  interface IExtractProcessor {
    void execute(File srcExtractLocation, String srcExtractDescriptor);
  }

  /**
   * Resolves the item's current descriptor, reserves a new injection, and runs the processor
   * against a read-only view of the old extracts. Whatever is in the working directory afterwards
   * is uploaded, and its size is returned. The session is not repointed here.
   */
  long processExtracts(IContentItemWithExtracts contentItem, IExtractProcessor processor)
  {
    try {
      StructuredLogger.addData(
          "contentType", contentItem.getType(),
          "contentId", contentItem.getId());

      String oldExtractsDescriptor = getExtractDescriptor(contentItem);
      StructuredLogger.addData("oldExtractsDescriptor", oldExtractsDescriptor);

      acquireSuggestedPath();
      StructuredLogger.addData("extractsDescriptor", m_extractsDescriptor);

      HyperFileStoreUtil.operateOnReadonlyExtracts(m_registry, oldExtractsDescriptor, srcExtractDir -> {
        processor.execute(srcExtractDir, oldExtractsDescriptor);
        return 0; // necessary to satisfy the interface
      });

      long extractsSizeBytes = finalizeOperation();
      StructuredLogger.addData("extractsSizeBytes", extractsSizeBytes);

      return extractsSizeBytes;
    }
    finally {
      close();
    }
  }

  /**
   * Pairs a clone result, which is null when no extract remains, with the total byte length of the
   * remaining files.
   */
  private static class RemoveExtractResult
  {
    private final CloneResult m_cloneResult;
    private final long m_extractsBytes;

    RemoveExtractResult(CloneResult result, long extractsBytes)
    {
      m_cloneResult = result;
      m_extractsBytes = extractsBytes;
    }

    public CloneResult getCloneResult()
    {
      return m_cloneResult;
    }

    public long getExtractsBytes()
    {
      return m_extractsBytes;
    }
  }
}
