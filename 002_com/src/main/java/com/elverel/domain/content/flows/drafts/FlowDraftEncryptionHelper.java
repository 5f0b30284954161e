/*
 * Runs extract encryption, decryption and rekey work for flow drafts, and stores the results. Each
 * action turns the draft's document and packaged files into one flow document, runs the shared
 * flow encryption helper over it in a temporary directory, then unpacks the result back into two
 * draft data ids. The key either comes from the draft or is newly generated for the site. Callers
 * save results with updateFlowDraftAfterEncryption, and background jobs read and set pending
 * states through the transactional DAO wrappers, which must run inside a transaction the caller
 * already holds.
 */
package com.elverel.domain.content.flows.drafts;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.keys.IKey;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.FlowDecrypt;
import com.elverel.domain.content.flows.FlowEncryptionHelper;
import com.elverel.domain.content.flows.FlowService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.dao.IFlowDraftDao;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Encryption helper for flow drafts.
 */
@Component
public class FlowDraftEncryptionHelper {

   private static final Logger LOGGER = LoggerFactory.getLogger(FlowDraftEncryptionHelper.class);

   /**
    * Key lookup, key generation, file encryption and the encrypt/decrypt predicates are delegated
    * here, so draft and flow encryption share one code path.
    */
   private final FlowEncryptionHelper m_flowEncryptionHelper;
   /**
    * Converts between draft storage (document plus packaged files) and a single flow document, and
    * moves extract files in and out of storage.
    */
   private final FlowDraftFileHandler m_flowDraftFileHandler;
   private final FlowDraftManager m_flowDraftManager;
   private final ISiteService m_siteService;
   private final FlowFileStoringHandler m_flowFileHandler;
   private final IFlowService m_flowService;
   /**
    * Used only by the pass-through stats and pending-state methods near the end of the class.
    */
   private final IFlowDraftDao m_flowDraftDao;

   /**
    * All collaborators come in through the constructor and are never reassigned.
    */
   @Autowired
   public FlowDraftEncryptionHelper(FlowEncryptionHelper flowEncryptionHelper,
                                    FlowDraftFileHandler flowDraftFileHandler,
                                    FlowDraftManager flowDraftManager,
                                    ISiteService siteService,
                                    FlowFileStoringHandler flowFileHandler,
                                    IFlowService flowService,
                                    IFlowDraftDao flowDraftDao) {
      m_flowEncryptionHelper = flowEncryptionHelper;
      m_flowDraftFileHandler = flowDraftFileHandler;
      m_flowDraftManager = flowDraftManager;
      m_siteService = siteService;
      m_flowFileHandler = flowFileHandler;
      m_flowService = flowService;
      m_flowDraftDao = flowDraftDao;
   }

   /**
    * Checks to see whether an encryption action can be run on the given flow draft.
    * Action cannot be performed when the draft has no extracts, the action is already performed or there are open sessions on the draft.
    */
   boolean canRunEncryptionAction(final IAuthenticatedUser user, final FlowDraftEntity flowDraftEntity, final ExtractEncryptionState requestedState) {
      // A null flag counts as false, so a draft with no recorded extract flag is never eligible.
      final boolean usesExtracts = Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts());
      final ExtractEncryptionState currentState = ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState());
      final boolean hasOpenSessions = flowDraftEntity.hasOpenSessions();
      // All three conditions must hold; for example, a draft already in the requested state yields
      // false even with extracts and no open sessions.
      return usesExtracts && !hasOpenSessions && !m_flowEncryptionHelper.isEncryptionActionAlreadyPerformed(requestedState, currentState);
   }

   /**
    * Runs the encryption action on the flow draft.
    */
   FlowDraftEncryptionData runFlowDraftEncryptionAction(final IAuthenticatedUser user, final FlowDraftEntity flowDraftEntity, final ExtractEncryptionState requestedState) {
      final ExtractEncryptionState currentState = ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState());
      final String currentKeyId = flowDraftEntity.getEncryptionKeyId();

      IKey currentKey = null;
      String newKeyId = null;
      IKey newKey = null;

      // With no key id on the draft, currentKey stays null and the next block generates a key.
      if (!Strings.isNullOrEmpty(currentKeyId)) {
         currentKey = m_flowEncryptionHelper.retrieveEncryptionKey(flowDraftEntity.getSiteId(), currentKeyId);
      }
      // if it's a rekey or there is no key yet we need to generate a new one.
      if (currentKey == null || currentState.equals(ExtractEncryptionState.PendingRekey)) {
         final KeyGenerationResult keyGenerationResult = m_flowEncryptionHelper.generateEncryptionKey(flowDraftEntity.getSiteId());
         newKeyId = keyGenerationResult.getKeyID().get();
         newKey = keyGenerationResult.getKey();
      }

      File tempDirectory = null;

      try {
         // The requested state goes into the directory prefix so that concurrent actions of
         // different kinds are easy to tell apart on disk.
         tempDirectory = Files.createTempDirectory("flowdraft_" + requestedState).toFile();

         // The predicate holds both the old and the new key and the state, so it decides whether
         // to encrypt, decrypt or re-encrypt. Files it writes go into tempDirectory.
         final FlowService.IEncryptionPredicate predicate = m_flowEncryptionHelper.getIEncryptionPredicate(flowDraftEntity, currentState, currentKey, currentKeyId, newKey, newKeyId, tempDirectory);

         // Drafts are stored as separate document and packaged-files data, but the predicate works
         // on one flow document, so the draft is converted first.
         final String documentAsFlowDataId = m_flowDraftFileHandler.convertDraftToFlow(user, flowDraftEntity.getDocumentDataId(), flowDraftEntity.getPackagedFilesDataId());
         final String newDocumentDataId = predicate.apply(user, documentAsFlowDataId);
         // The result is split back into draft form. The pair's first and second ids become the
         // new document and packaged-files data ids.
         final Pair<String, String> newDataIds = m_flowDraftFileHandler.unpackFlowForDraft(flowDraftEntity.getSiteId(), newDocumentDataId);

         // Working out the result key id is left to the helper because it depends on the state. A
         // decryption may leave no key, while a rekey switches to newKeyId.
         final String encryptionKeyId = m_flowEncryptionHelper.determineResultEncryptionKeyId(currentState, currentKeyId, newKeyId, newKey);
         // Nothing is written to the draft here; the caller stores these ids through
         // updateFlowDraftAfterEncryption.
         return new FlowDraftEncryptionData(newDataIds.first, newDataIds.second, encryptionKeyId);

      } catch (final IOException e) {
         // Only IOException is wrapped here; runtime failures from the helpers propagate
         // unchanged.
         throw new TableauRuntimeException(
            "IOException occurred during encryption action.",
            new ServerStatusInfo(new TableauErrorCode(-1953438329), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
      } finally {
         // Cleanup runs on success and on failure. A failed delete is only logged, so it never
         // hides the result or the original exception.
         if (tempDirectory != null) {
            if (!FileUtils.deleteQuietly(tempDirectory)) {
               LOGGER.info("Unable to delete temp folder used for encryption: {}", tempDirectory.getAbsolutePath());
            }
         }
      }
   }

   /**
    * Updates the flow draft with a new document and state.
    */
   void updateFlowDraftAfterEncryption(final FlowDraftEntity flowDraftEntity, final String documentDataId, final String packagedFilesDataId, final ExtractEncryptionState encryptionState, final String keyId) {
      // The site mode is read again at save time, so a site setting that changed while the action
      // ran is caught before anything is written.
      final ExtractEncryptionMode siteEncryptionMode = m_siteService.getExtractEncryptionModeLocked(flowDraftEntity.getSiteId(), false);
      // This runs before the manager update, so an incompatible state is rejected without the
      // draft being changed.
      m_flowEncryptionHelper.checkStateIsCompatibleWithSite(siteEncryptionMode, encryptionState);

      m_flowDraftManager.updateFlowDraftAfterEncryption(
         flowDraftEntity, keyId, documentDataId, packagedFilesDataId, encryptionState.value());
   }

   /**
    * Convert a flow draft to a flow file, then decrypt it.
    * @return the data id of the decrypted flow.
    */
   private String convertToFlowAndDecrypt(
         final IAuthenticatedUser user,
         final FlowDraftEntity flowDraftEntity,
         final boolean overrideExistingFile) {

      File tempDirectory = null;
      try {
         tempDirectory = Files.createTempDirectory("flowdraft_" + "Unencrypted").toFile();

         final int siteId = flowDraftEntity.getSiteId();
         final int flowDraftId = flowDraftEntity.getId();
         final String encryptionKeyId = flowDraftEntity.getEncryptionKeyId();
         // Assumes the draft already has a key id. Any failure here, including a missing key,
         // falls into the catch-all below.
         final IKey key = m_flowEncryptionHelper.retrieveEncryptionKey(siteId, encryptionKeyId);
         final FlowDecrypt flowDecrypt = m_flowEncryptionHelper.getFlowDecryptPredicate(siteId, flowDraftId, key, tempDirectory);

         final String flowDocumentDataId = m_flowDraftFileHandler.convertDraftToFlow(user, flowDraftEntity.getDocumentDataId(), flowDraftEntity.getPackagedFilesDataId());
         // The override flag passes straight through: export passes true, file download passes
         // false.
         return flowDecrypt.apply(user, flowDocumentDataId, overrideExistingFile);
      } catch (final Exception e) {
         throw new TableauRuntimeException(
            "Exception occurred while decrypting flow draft.",
            new ServerStatusInfo(new TableauErrorCode(-1361276433), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
            e);
      } finally {
         // The directory is deleted even when decryption fails; a failed delete is logged as a
         // warning.
         if (tempDirectory != null && !FileUtils.deleteQuietly(tempDirectory)) {
            LOGGER.warn("Unable to delete temp folder use for decryption: {}", tempDirectory.getAbsolutePath());
         }
      }
   }

   /**
    * Decrypts the flow file for export.
    * @return the data ids of the unpacked, decrypted draft files
    */
   Pair<String, String> decryptAndUnpackFilesForExport(final IAuthenticatedUser user, final FlowDraftEntity flowDraftEntity) {
      // Export overrides any existing file before the decrypted flow is unpacked back into draft
      // form.
      final boolean overrideExistingFile = true;
      final String decryptedDataIdFlow = convertToFlowAndDecrypt(user, flowDraftEntity, overrideExistingFile);
      return m_flowDraftFileHandler.unpackFlowForDraft(flowDraftEntity.getSiteId(), decryptedDataIdFlow);
   }

   /**
    * Converts a flow draft to a flow file and decrypts the file.
    * @return decrypted Flow file.
    */
   File convertToFlowAndDecryptFile(final IAuthenticatedUser user, final FlowDraftEntity flowDraftEntity) {
      final boolean overrideExistingFile = false;
      // No existing file is overridden here, and the decrypted flow data id is resolved to a local
      // File through the file storing handler.
      return m_flowFileHandler.getFlowFile(convertToFlowAndDecrypt(user, flowDraftEntity, overrideExistingFile));
   }

   /**
    * Encrypt an extract of flow draft
    */
   EncryptFlowDraftExtractResult encryptFlowDraftExtract(final IAuthenticatedUser user,
                                                         final FlowDraftEntity flowDraftEntity,
                                                         final String filename,
                                                         final String sosType) {
      // The site id is taken from the user rather than the draft, and it is used for the mode
      // lookup, key generation and encryption.
      final int siteId = user.getSiteId();
      final int flowDraftId = flowDraftEntity.getId();

      final ExtractEncryptionMode encryptionMode = m_siteService.getExtractEncryptionModeLocked(siteId, false);
      final ExtractEncryptionState extractEncryptionState = ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState());

      // keep the extract unencrypted when encryption isn't required
      if (!extractEncryptionState.isEncrypted()
            && (!encryptionMode.equals(ExtractEncryptionMode.ENFORCED) || Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts()))
            && (flowDraftEntity.getFlowId() == null
               || !m_flowService.getFlow(user, flowDraftEntity.getFlowId()).getExtractEncryptionState().isEncrypted())) {
         // Returns the original filename and storage type unchanged, with no key id.
         return new EncryptFlowDraftExtractResult(filename, sosType, null);
      }

      // Reuses the draft's key when it has one; otherwise a new site key is generated for this
      // extract.
      final String keyId = Strings.isNullOrEmpty(flowDraftEntity.getEncryptionKeyId())
         ? m_flowEncryptionHelper.generateEncryptionKey(siteId).getKeyID().get()
         : flowDraftEntity.getEncryptionKeyId();

      File extractFile = null;
      File encryptedFile = null;
      File tempFolder = null;
      try {
         // The extract is copied out of storage into a local file, which finally deletes along
         // with the encrypted copy.
         extractFile = m_flowDraftFileHandler.getFileFromSOS(filename, sosType);

         tempFolder = Files.createTempDirectory("flowdraftextract").toFile();

         // The encrypted copy is written into tempFolder, and its path is returned as a string.
         final String encryptedFileName = m_flowEncryptionHelper.encryptFile(siteId, keyId, extractFile.getAbsolutePath(), tempFolder);

         encryptedFile = new File(encryptedFileName);

         // The encrypted file is stored under the same storage type, and the new data id replaces
         // the original filename in the result.
         final String newDataId = m_flowDraftFileHandler.putFileInSOS(encryptedFile, sosType);

         // only report the key id when the draft had no key attached yet
         final String keyIdToSet = Strings.isNullOrEmpty(flowDraftEntity.getEncryptionKeyId()) ? keyId : null;

         return new EncryptFlowDraftExtractResult(newDataId, sosType, keyIdToSet);
      } catch (final Exception e) {
         throw new TableauRuntimeException(
            "Can't encrypt extract for flow draft with ID " + flowDraftId,
            new ServerStatusInfo(new TableauErrorCode(839077305), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
            e);
      } finally {
         // All three temp artifacts are removed quietly whether or not encryption succeeded. Each
         // is null-checked because a failure may happen before it is created.
         if (extractFile != null) {
            FileUtils.deleteQuietly(extractFile);
         }
         if (encryptedFile != null) {
            FileUtils.deleteQuietly(encryptedFile);
         }
         if (tempFolder != null) {
            FileUtils.deleteQuietly(tempFolder);
         }
      }
   }

   /**
    * Retrieves a flow draft encryption key
    * @return the key, Base64 encoded
    */
   String retrieveFlowDraftEncryptionKey(final int siteId, final String keyId) {
      // The key is returned Base64 encoded, as a string, rather than as a key object.
      return m_flowEncryptionHelper.retrieveEncryptionKey(siteId, keyId).getBase64();
   }

   /**
    * Delegates to the DAO for per-site counts of drafts keyed by a string.
    */
   Map<String, Integer> getExtractEncryptionStats(int siteId) {
      return m_flowDraftDao.getExtractEncryptionStats(siteId);
   }

   /**
    * MANDATORY propagation makes Spring throw if no transaction is active, so background jobs must
    * open one first. rollbackFor Exception also rolls back on checked exceptions.
    */
   @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
   List<FlowDraftEntity> findSubsetOfFlowDraftsWithPendingEncryptionState(final int limit, final int flowDraftId, final List<Integer> siteIdsScheduled) {
      return m_flowDraftDao.findSubsetOfFlowDraftsWithPendingEncryptionState(limit, flowDraftId, siteIdsScheduled);
   }

   @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
   boolean unsetPendingEncryptionStateForFlowDraft(final int flowDraftId, final ExtractEncryptionState newEncryptionState) {
      return m_flowDraftDao.unsetPendingEncryptionStateForFlowDraft(flowDraftId, newEncryptionState);
   }

   @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
   int unsetPendingExtractEncryptionStateOnSite(final int siteId, final ExtractEncryptionState newEncryptionState) {
      // The count is the size of the list the DAO returns for the drafts it updated; an empty list
      // gives 0.
      return m_flowDraftDao.unsetPendingExtractEncryptionStateOnSite(siteId, newEncryptionState).size();
   }

   @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
   int setPendingExtractEncryptionStateForDisabledEncryption(final int siteId) {
      // Marks drafts for the move to disabled encryption and returns how many the DAO updated.
      return m_flowDraftDao.setPendingExtractEncryptionStateForDisabledEncryption(siteId).size();
   }

   @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
   int setPendingExtractEncryptionStateForEnforcedEncryption(final int siteId) {
      // Marks drafts for the move to enforced encryption and returns how many the DAO updated.
      return m_flowDraftDao.setPendingExtractEncryptionStateForEnforcedEncryption(siteId).size();
   }

   @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
   List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(final int siteId) {
      // Returns the DAO's list unchanged instead of a count, so callers get the affected ids.
      return m_flowDraftDao.setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(siteId);
   }

   @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
   List<FlowDraftEntity> findFlowDraftsByExtractEncryptionState(final int siteId, final ExtractEncryptionState state) {
      return m_flowDraftDao.findFlowDraftsByExtractEncryptionState(siteId, state);
   }

   /**
    * Maps a pending state to the background job that works through it.
    */
   BackgroundJobType getEncryptionJobType(ExtractEncryptionState state) {
      // A non-pending state throws IllegalStateException here, before the switch is reached.
      Preconditions.checkState(state.isPendingState());
      switch (state) {
         case PendingEncryption:
            return BackgroundJobType.EncryptFlows;
         case PendingDecryption:
            return BackgroundJobType.DecryptFlows;
         case PendingRekey:
            return BackgroundJobType.RekeyFlows;
         // Reached only by a pending state other than the three handled above, which throws a
         // runtime exception naming the state.
         default:
            throw new TableauRuntimeException(
               "Invalid pending state for flow draft: " + state,
               new ServerStatusInfo(new TableauErrorCode(381581343), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      }
   }
}
