/*
 * Runs one asynchronous extract operation from start to finish. It copies the operation's stored
 * reduced workbook, opens a session, creates extracts for the operation's single datasource and
 * saves the session to a new temporary twbx. It then attaches the extracts to the operation
 * record. If the operation has save options, it publishes the workbook and sets FINISHED.
 * Otherwise it stores the twbx and sets JOB_SUCCEEDED, unless save options appear during a
 * conflict retry, in which case it publishes instead. Each step re-reads the operation to detect
 * cancellation, retries optimistic-lock conflicts up to three times, and saves a draft if the
 * final step fails.
 */
package com.elverel.domain.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocaleCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.reducedresource.ExternalFilePointer;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.content.reducedresource.IReducedWorkbookService;
import com.elverel.domain.content.util.CleanupOnFailureHelper;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractPointer;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.ExtractStorageService;
import com.elverel.domain.extracts.storage.IExtractStorageConfigurationService;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.enums.ExtractNumberOfRowsType;
import com.elverel.nativeapi.presmodels.ExtractSettingsInfoPresModel;
import com.elverel.nativeapi.util.FileSaveFlags;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IRegistry;
import com.elverel.utils.Pair;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service performing actions specific to the asynchronous extract creating.
 *
 */
@Component
public class ExtractCreator
{
   private final Logger m_logger = LoggerFactory.getLogger(ExtractCreator.class);

   private final IExtractOperationService m_extractOperationService;
   private final ExtractSessionActionFactory m_extractSessionActionFactory;
   private final IRegistry m_registry;
   private final IExtractService m_extractService;
   private final ILocalizedStrings m_localizedStrings;
   private final ExtractActionUtil m_extractActionUtil;
   private final IExtractsCommands m_extractsCommands;
   private final IWorkbookService m_workbookService;
   private final IReducedWorkbookService m_reducedWorkbookService;
   private final IPublishingService m_publishingService;
   private final IKeychainService m_keychainService;
   private final IProjectService m_projectService;
   private final IBackgroundJobService m_backgroundJobService;
   private final ISiteService m_siteService;
   private final IEncryptedAttributesService m_encryptedAttributesService;
   /**
    * Used to look up the extract database for every pointer in the locator that is not an extract
    * folder.
    */
   private final ExtractStorageService m_extractStorageService;
   /**
    * Consulted only when the site's encryption mode is ENABLED, to decide whether encryption is
    * preferred.
    */
   private final IExtractStorageConfigurationService m_extractStorageConfigurationService;

   /**
    * Created only when the process_type config value is "vizqlserver" and null otherwise, so
    * shutdown() checks for null before using it.
    */
   private final ThreadPoolExecutor m_threadPoolExecutor;


   /**
    * Value returned by executeOperation, pairing the extract action result with the id of the
    * workbook published from it.
    */
   public static final class OperationResult
   {
      /**
       * ID of the workbook published to the catalog or null if the workbook extracts were created for a job.
       */
      public final Integer m_publishedWorkbookId;
      /**
       * The same object that createExtractsForTempWorkbook produced, so a summary rewritten by
       * updateSummaryAndJobWithNewWorkbookName is visible to the caller through this field.
       */
      public final IExtractActionService.IResult m_actionResult;

      private OperationResult(IExtractActionService.IResult actionResult, Integer publishedWorkbookId)
      {
         m_actionResult = actionResult;
         m_publishedWorkbookId = publishedWorkbookId;
      }
   }

   /**
    * Unchecked, so it passes through the retry loops (they catch only optimistic-lock failures).
    * It is raised by getOperationCheckCancel and leaves executeOperation after a draft has been
    * saved, when it is thrown during the final step.
    */
   public static class OperationCanceledException extends RuntimeException
   {
      OperationCanceledException()
      {
         super("operation canceled by user");
      }
   }

   /**
    * appConfig is read once here to choose whether to build the executor and is not kept.
    */
   @Autowired
   ExtractCreator(
      IAppConfig appConfig,
      IExtractOperationService extractOperationService,
      ExtractSessionActionFactory extractSessionActionFactory,
      IRegistry registry,
      IExtractService extractService,
      ILocalizedStrings localizedStrings,
      ExtractActionUtil extractActionUtil,
      IExtractsCommands extractsCommands,
      IWorkbookService workbookService,
      IReducedWorkbookService reducedWorkbookService,
      IPublishingService publishingService,
      IKeychainService keychainService,
      IProjectService projectService,
      IBackgroundJobService backgroundJobService,
      ISiteService siteService,
      IEncryptedAttributesService encryptedAttributesService,
      ExtractStorageService extractStorageService,
      IExtractStorageConfigurationService extractStorageConfigurationService)
   {
      m_extractOperationService = extractOperationService;
      m_extractSessionActionFactory = extractSessionActionFactory;
      m_registry = registry;
      m_extractService = extractService;
      m_localizedStrings = localizedStrings;
      m_extractActionUtil = extractActionUtil;
      m_extractsCommands = extractsCommands;
      m_workbookService = workbookService;
      m_reducedWorkbookService = reducedWorkbookService;
      m_publishingService = publishingService;
      m_keychainService = keychainService;
      m_projectService = projectService;
      m_backgroundJobService = backgroundJobService;
      m_siteService = siteService;
      m_encryptedAttributesService = encryptedAttributesService;
      m_extractStorageService = extractStorageService;
      m_extractStorageConfigurationService = extractStorageConfigurationService;
      if ("vizqlserver".equals(appConfig.getString("process_type")))
      {
         // Core size 0 with a 30-second keep-alive means idle worker threads end, and none stay
         // alive between bursts; threads are named extract-creator-publishing-N.
         m_threadPoolExecutor = new ThreadPoolExecutor(
            0, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactoryBuilder().setNameFormat("extract-creator-publishing-%d").build());
      }
      else
      {
         m_threadPoolExecutor = null;
      }
   }

   /**
    * Runs on bean destruction. shutdown() stops new submissions but lets already queued tasks
    * finish.
    */
   @PreDestroy
   private void shutdown()
   {
      if (m_threadPoolExecutor != null)
         m_threadPoolExecutor.shutdown();
   }

   /**
    * Runs func up to three times, retrying only on OptimisticLockingFailureException. Any other
    * exception leaves on the first attempt. func is simply rerun, so it must be safe to repeat.
    * For example, conflicts on attempts 0 and 1 followed by success on attempt 2 return normally,
    * while a third conflict is rethrown unchanged.
    */
   private void performOperationWithRetryOnConflict(Runnable func)
   {
      final int nTries = 3;
      for (int attempt = 0; attempt < nTries; ++attempt)
      {
         try
         {
            func.run();
            return;
         }
         catch (OptimisticLockingFailureException ex)
         {
            // attempt is zero-based, so attempt 2 gives 2 + 1 == 3 and the last conflict
            // propagates instead of being swallowed.
            if (attempt + 1 == nTries)
               throw ex;
         }
      }

      throw new com.elverel.server.status.reporting.TableauRuntimeException(
         "internal error",
         new ServerStatusInfo(
            new TableauErrorCode(1628885928),
            TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN));
   }

   /**
    * Both updates share one retried lambda, so a conflict in setWorkbookId reruns the FINISHED
    * cleanup as well, keeping the two writes paired.
    */
   private void setFinishedStatusAndWorkbookId(int extractOperationId, Integer workbookId)
   {
      performOperationWithRetryOnConflict(() -> {
         m_extractOperationService.cleanup(extractOperationId, IExtractOperation.Status.FINISHED);
         m_extractOperationService.setWorkbookId(extractOperationId, workbookId);
      });
   }

   /**
    * Re-reads the operation on every call rather than trusting an earlier instance. A deleted
    * operation (null) counts as canceled. Callers should continue with the returned instance
    * because it carries the latest status and operation data.
    */
   private IExtractOperation getOperationCheckCancel(int operationId)
   {
      IExtractOperation op = m_extractOperationService.findById(operationId);
      if (op == null || op.getStatus() == IExtractOperation.Status.CANCELED)
      {
         m_logger.info("operation id={} has been canceled", operationId);
         throw new OperationCanceledException();
      }
      return op;
   }

   /**
    * Executes the extract creation operation.
    * After creating the extracts and associating them with the operation, depending on whether saveOptions is
    * present for the operation or not, either publishes the workbook which will set the FINISHED status, or
    * saves the job result with the JOB_SUCCEEDED status.
    * If saving the result or publishing fails, a draft is saved to the operation.
    * @return Tableau result of extracts
    * @throws OperationCanceledException if the operation was canceled
    */
   @StructuredLogging("extractCreator.executeOperation")
   public OperationResult executeOperation(
      int extractOperationId,
      IAuthenticatedUser user,
      LanguageCode languageCode,
      LocaleCode localeCode,
      IExtractActionService.IOperationInfoConsumer operationInfoConsumer)
   {
      // Adds the id to the structured log context opened by the annotation, so later log entries
      // of this call can be correlated.
      StructuredLogger.addData("operationId", extractOperationId);
      // Stays null until extract creation returns a file. If creation fails,
      // createExtractsForTempWorkbook deletes its own output file only when saving the twbx
      // throws.
      File tempTwbx = null;
      // The helper is marked succeeded only as the very last step, so any exception before that,
      // cancellation included, closes it unmarked.
      try (CleanupOnFailureHelper cleanupHelper = new CleanupOnFailureHelper())
      {
         TempCreationResult result = createExtractsForTempWorkbook(
            user, extractOperationId, languageCode, localeCode, operationInfoConsumer, cleanupHelper);
         tempTwbx = result.m_workbookResult.reducedTwbxFile;
         // Extract creation can take long, so cancellation is checked again before anything is
         // written to the operation record.
         IExtractOperation op = getOperationCheckCancel(extractOperationId);
         // op is replaced by the reloaded instance because association rewrites the operation
         // data, and the branch below reads its save options.
         Pair<IExtractOperation, ExtractStorageItemSet> opAndExtract = associateExtractsWithOperation(user, op, result);
         op = opAndExtract.first;
         ExtractStorageItemSet extracts = opAndExtract.second;
         Integer workbookId;
         try
         {
            // Save options being null selects the job-result path. That path can still end in
            // publishing if the user adds save options concurrently.
            if (op.getOperationData().getSaveOptions() == null)
               workbookId = saveJobResult(op, result, extracts, user, languageCode, localeCode);
            else
               workbookId = publishWorkbook(
                  op, result.m_workbookResult.reducedTwbxFile, extracts, user, languageCode, localeCode);
         }
         catch (Throwable ex)
         {
            // The draft must be stored before the finally block deletes the temporary twbx it
            // reads. saveDraftDontFail never throws, so the original exception is what propagates.
            saveDraftDontFail(op, result, extracts, user);
            throw ex;
         }
         cleanupHelper.setOperationSucceeded();
         return new OperationResult(result.m_workbookResult, workbookId);
      }
      finally
      {
         // Runs on success and on failure. The stored copies made by putFile are independent of
         // this temporary file.
         FileUtil.deleteAndLogFailure(tempTwbx);
      }
   }

   /**
    * Carries the outputs of extract creation to the association and save steps; all fields are set
    * once in the constructor.
    */
   static class TempCreationResult
   {
      final ExtractActionService.WorkbookExtractActionResult m_workbookResult;
      /**
       * Serialized datasource XML, written into the operation data only on the JOB_SUCCEEDED path.
       */
      final String m_datasourceXml;
      /**
       * Extract name map from the Hyper command result, copied into the operation data during
       * association.
       */
      final Map<String, String> m_extractNameMap;
      /**
       * Whether the Hyper engine wrapper reported individual extract storage as enabled; also
       * copied into the operation data.
       */
      final boolean m_individualExtractStorage;

      TempCreationResult(
         ExtractActionService.WorkbookExtractActionResult workbookResult, String datasourceXml,
         Map<String, String> extractNameMap, boolean individualExtractStorage)
      {
         m_workbookResult = workbookResult;
         m_datasourceXml = datasourceXml;
         m_extractNameMap = extractNameMap;
         m_individualExtractStorage = individualExtractStorage;
      }
   }

   @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
   private ExtractStorageItemSet updateOperationExtracts(IAuthenticatedUser user, IExtractOperation op, TempCreationResult result)
   {
      // The item set is built from the result's locator: EXTRACT_FOLDER pointers become new
      // extract entries, and every other pointer is resolved to its existing extract database.
      ExtractStorageItemSet.Builder builder;
      ExtractLocator extractLocator = result.m_workbookResult.extractLocator;
      // A result without a locator fails here with NullPointerException before any entry is
      // created.
      Preconditions.checkNotNull(extractLocator);
      builder = ExtractStorageItemSet.builderWithExpectedSize(extractLocator.size());
      extractLocator.forEach(given -> {
         ExtractPointer ep = given;
         if (ep.hasType(ExtractStorageItemType.EXTRACT_FOLDER))
         {
            // Each folder entry is recorded with the result-wide encryption key id and extracts
            // size taken from the creation result.
            IExtract extract = m_extractService.createExtractEntry(
               user,
               ep.getName(),
               result.m_workbookResult.encryptionKeyId,
               result.m_workbookResult.extractsSizeBytes);
            builder.add(extract);
         }
         else
         {
            builder.add(m_extractStorageService.getExtractDatabase(ep));
         }
      });
      // Writes the name map and storage flag onto a clone of the operation data and stores it by
      // operation id before the association call.
      m_extractOperationService.updateOperationData(
         op.getId(),
         op
            .getOperationData()
            .clone()
            .setExtractNameMap(result.m_extractNameMap)
            .setIndividualExtractStorage(result.m_individualExtractStorage));
      ExtractStorageItemSet extracts = builder.build();

      m_logger.info("associating extract operation id={} luid={} with extracts {}", op.getId(), op.getLuid(), extracts);
      // The association is the last write, and it is where a concurrent change to the operation
      // surfaces as OptimisticLockingFailureException for the caller's retry.
      m_extractOperationService.associateOperationWithExtracts(user, op.getId(), extracts);
      return extracts;
   }

   /**
    * Associates the operation with the created extracts, retrying on conflicts.
    * @return the reloaded operation and its extracts
    */
   private Pair<IExtractOperation, ExtractStorageItemSet> associateExtractsWithOperation(
      IAuthenticatedUser user, IExtractOperation op, TempCreationResult result)
   {
      // Up to three attempts. A successful attempt reloads the operation by id so the caller sees
      // the data written by updateOperationExtracts. A conflict reloads the operation through
      // getOperationCheckCancel and retries with it. For example, a conflict on the first attempt
      // followed by success on the second returns the second reload.
      final int nTries = 3;
      for (int attempt = 0; attempt < nTries; ++attempt)
      {
         try
         {
            ExtractStorageItemSet extracts = updateOperationExtracts(user, op, result);
            op = m_extractOperationService.findById(op.getId());
            return new Pair<>(op, extracts);
         }
         catch (OptimisticLockingFailureException ex)
         {
            if (attempt + 1 == nTries)
            {
               // The third conflict is logged and wrapped with the original exception as cause,
               // keeping the operation id in the message.
               m_logger.error("failed to associate extract with the operation id={}", op.getId(), ex);
               throw new TableauRuntimeException(
                  String.format("failed to associate extract with the operation id=%s", op.getId()),
                  new ServerStatusInfo(
                     new TableauErrorCode(-1295632024),
                     TableauErrorSource.NeedsClassification,
                     TableauStatusCode.UNKNOWN),
                  ex);
            }
         }

         // Reached only after a caught conflict that was not the last one. The refresh both picks
         // up the competing change and aborts if the operation was canceled meanwhile.
         op = getOperationCheckCancel(op.getId());
      }
      m_logger.error("internal error");
      throw new com.elverel.server.status.reporting.TableauRuntimeException(
            "internal error",
            new ServerStatusInfo(
               new TableauErrorCode(1062378697),
               TableauErrorSource.NeedsClassification,
               TableauStatusCode.UNKNOWN));
   }

   /**
    * Clears the extract creation pending flag of the operation's workbook, if there is one.
    */
   private void unsetExtractCreationPendingFlag(IExtractOperation op)
   {
      // Only an operation tied to an existing workbook has a flag to clear; publishWorkbook calls
      // this before publishing.
      if (op.getWorkbookId() != null)
         m_workbookService.setWorkbookExtractCreationPending(op.getWorkbookId(), false);
   }

   /**
    * Builds the external files locator for the published workbook from the new extracts, keeping the geocoding
    * file of the old locator.
    */
   private ExternalFilesLocator getNewExternalFilesLocator(
      ExternalFilesLocator oldFileLocator, ExtractStorageItemSet extracts)
   {
      // Old extract pointers (folder, Hyper database, TDE file) are dropped because the new
      // extracts replace them. A geocoding pointer of either kind is carried over, and if the old
      // locator holds several, the last one seen wins. Any other type throws
      // NotImplementedException.
      ExternalFilePointer geocoding = null;
      if (oldFileLocator != null)
         for (ExternalFilePointer fp : oldFileLocator.getItems())
         {
            switch (fp.getType())
            {
            case EXTRACT_FOLDER:
            case HYPER_DATABASE:
            case TDE_FILE:
               break;

            case GEOCODING:
            case GEOCODING_HYPER:
               geocoding = fp;
               break;

            default:
               throw new NotImplementedException(fp.getType().toString());
            }
         }

      // For example, old items [HYPER_DATABASE, GEOCODING] and two new extracts give an expected
      // size of 2 + 1 = 3: the new extracts followed by the kept geocoding file.
      ExternalFilesLocator.Builder builder = ExternalFilesLocator.builderWithExpectedSize(extracts.size() + (geocoding != null ? 1 : 0))
         .add(extracts);
      if (geocoding != null)
         builder.add(geocoding.getType(), geocoding.getName());
      return builder.build();
   }

   /**
    * Publishes the workbook of the operation either as a new workbook or as a change to an existing one.
    * Sets FINISHED status and ID of newly created workbook.
    * @param op extract operation this workbook is created for
    * @param twbx workbook file
    * @param extracts extracts associated with the operation
    */
   @StructuredLogging("extractCreator.publishWorkbook")
   @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
   @VisibleForTesting
   public int publishWorkbook(IExtractOperation op, File twbx, ExtractStorageItemSet extracts, IAuthenticatedUser user, ILanguageCode languageCode, ILocaleCode localeCode)
   {
      // Adds operation, twbx path and extracts to the log context before any work, so failures
      // below are logged with them.
      StructuredLogger.addData(
         "operationId", op.getId(),
         "operationLuid", op.getLuid(),
         "twbx", twbx.getPath(),
         "extracts", extracts);
      // The pending flag is cleared before publishing; an exception from the publish below wraps
      // it.
      unsetExtractCreationPendingFlag(op);

      // Base parameters shared by both branches: the reduced twbx is published as a backgrounder
      // client against localhost, with metadata computed, the connection check and OAuth user
      // lookup skipped, and an empty tag set that an existing workbook's tags may replace.
      PublishWorkbookParams.Builder params = PublishWorkbookParams.Builder
         .create(new Metrics(null, null), PublishingClientType.BACKGROUNDER)
         .withTwbPath(twbx.toString())
         .withIsReducedTwbx(true)
         .withComputeMetadata(true)
         .withSkipOAuthUsernameLookup(true)
         .withLanguageCode(languageCode.getCode())
         .withLocaleCode(localeCode.getCode())
         .withHost("localhost")
         .withXmlbase("http://localhost")
         .withTags(Sets.newHashSet())
         .withSkipConnectionCheck(true);

      // if there is an existing workbook, then it will be updated instead of creating a new one
      IWorkbook oldWorkbook = null;
      // if there is an existing workbook, then this is its old external files
      Optional<ExternalFilesLocator> oldFileLocator = Optional.empty();
      // An existing workbook supplies its repository URL as parent, its description, display tabs
      // and tags. Auto-refresh is turned on when it has any auto-refresh extract task; for
      // example, a count of 2 gives true and 0 gives false.
      if (op.getWorkbookId() != null)
      {
         StructuredLogger.addData("workbookId", op.getWorkbookId());

         oldWorkbook = m_workbookService.findById(user, op.getWorkbookId());

         oldFileLocator = m_reducedWorkbookService.getExternalFilesAssociatedWithContent(ContentType.WORKBOOK, op.getWorkbookId());

         params.withParentWorkbookRepositoryUrl(oldWorkbook.getRepositoryUrl())
            .withDescription(oldWorkbook.getDescription())
            .withAutoRefresh(m_workbookService.getAutoRefreshExtractTasksCountForWorkbook(user, oldWorkbook.getId()) > 0)
            .withDisplayTabs(oldWorkbook.getDisplayTabs());
         Collection<String> tags = oldWorkbook.getTags();
         // Tags replace the default empty set only when the old workbook has at least one.
         if (tags != null && !tags.isEmpty())
            params.withTags(Sets.newHashSet(tags));
      }

      OperationData.SaveOptions saveOptions = op.getOperationData().getSaveOptions();
      // Publishing requires save options. executeOperation and saveJobResult call this only after
      // seeing them non-null, so a null here throws NullPointerException.
      Preconditions.checkNotNull(saveOptions);
      StructuredLogger.addData("saveCredentials", saveOptions.getSaveCredentials());

      // Save-as publishes under the chosen name into the chosen project with no-overwrite set, so
      // it does not replace an existing workbook there.
      if (saveOptions.isSaveAs())
      {
         StructuredLogger.addData(
            "workbookName", saveOptions.getWorkbookName(),
            "projectId", saveOptions.getProjectId());
         IContainerParams containerParams = new ContainerParams(Integer.toString(saveOptions.getProjectId()), ContainerType.PROJECT.name());
         params.withWorkbookName(saveOptions.getWorkbookName())
            .withContainerParams(containerParams)
            .withNoOverwrite(true);
      }
      else
      {
         // Without save-as, the existing workbook is overwritten in place, so one must exist.
         if (oldWorkbook == null)
            throw new IllegalArgumentException("name is not specified for a new workbook");
         // the workbook must not have been republished since the operation was saved
         if (!oldWorkbook.getRevision().equals(saveOptions.getWorkbookRevision()))
            throw new com.elverel.server.status.reporting.TableauRuntimeException(
               "workbook was republished during extract creation",
               new ServerStatusInfo(
                  new TableauErrorCode(-1179089205),
                  TableauErrorSource.NeedsClassification,
                  TableauStatusCode.UNKNOWN));
         // The overwrite keeps the old workbook's name and publishes into its parent project.
         IProject project = m_projectService.getParentProjectForContentItem(user, oldWorkbook);
         StructuredLogger.addData(
            "workbookName", oldWorkbook.getName(),
            "projectId", project == null ? null : project.getId());
         IContainerParams containerParams =
            new ContainerParams(Integer.toString(project.getId()), ContainerType.PROJECT.name());
         params.withWorkbookName(oldWorkbook.getName())
            .withContainerParams(containerParams)
            .withNoOverwrite(false);
      }

      // The keychain comes from decrypting the operation's embedded key. It is discarded after
      // publishing when the user chose not to save credentials, and the external files are rebuilt
      // from the new extracts.
      params
         .withNonEncryptedKeychain(
            m_encryptedAttributesService.decryptAttribute(op.getEmbeddedAndAssetKey()).getPlainText())
         .withDiscardKeychain(!saveOptions.getSaveCredentials())
         .withExternalFilesLocator(getNewExternalFilesLocator(oldFileLocator.orElse(null), extracts));

      try
      {
         // FINISHED and the new workbook id are written only after the publish returns, inside the
         // conflict-retry helper.
         IWorkbook newWorkbook = m_publishingService.publishWorkbook(user, params.build());
         setFinishedStatusAndWorkbookId(op.getId(), newWorkbook.getId());
         return newWorkbook.getId();
      }
      catch (Exception e)
      {
         // Unchecked exceptions propagate unchanged; checked ones are wrapped in
         // TableauRuntimeException with the cause kept.
         Throwables.throwIfUnchecked(e);
         throw new com.elverel.server.status.reporting.TableauRuntimeException(new ServerStatusInfo(
            new TableauErrorCode(554160537),
            TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN),
            e);
      }
   }

   /**
    * Deletes the reduced workbook with the given data id, logging any failure.
    */
   private void deleteReducedWorkbookFromDatabase(String dataId)
   {
      // A null dataId means either nothing was stored or ownership passed to the operation.
      // Failures are only logged, so cleanup in a finally block never hides the exception already
      // propagating.
      if (dataId != null)
      {
         try
         {
            m_registry.getAccess("workbook_reduced").delete(dataId);
         }
         catch (Throwable ex)
         {
            m_logger.error("failed to clean up reduced workbook", ex);
         }
      }
   }

   /**
    * Sets the JOB_SUCCEEDED status for an operation.
    * @param user user who's saving the workbook
    * @param op operation to complete
    * @param datasourceXml extract datasource to save to the operation data
    * @param extracts the extracts used by the operation
    * @param dataId id of the saved reduced workbook
    */
   private void setJobSucceededStatus(IAuthenticatedUser user, IExtractOperation op, String datasourceXml, ExtractStorageItemSet extracts, String dataId)
   {
      // Status, extracts, dataId and the operation data with the datasource XML go in one update
      // call. A concurrent change surfaces as OptimisticLockingFailureException for saveJobResult
      // to handle.
      OperationData opData = op.getOperationData().clone();
      opData.setDatasourceXml(datasourceXml);

      m_extractOperationService.updateOperation(user, op.getId(), IExtractOperation.Status.JOB_SUCCEEDED, extracts, dataId, opData);
   }

   /**
    * Saves the twbx file to the database as a draft of the operation.
    * Failures are logged and not rethrown.
    */
   private void saveDraftDontFail(IExtractOperation op, TempCreationResult result, ExtractStorageItemSet extracts, IAuthenticatedUser user)
   {
      try
      {
         // Stores a separate copy of the temporary twbx, which executeOperation deletes
         // afterwards.
         String dataId = m_registry.getAccess("workbook_reduced").putFile(result.m_workbookResult.reducedTwbxFile);
         m_logger.info("saving extract draft to the database for extract operation id={} luid={} extracts={} dataId={}", op.getId(), op.getLuid(), extracts, dataId);
         // if we can't put this dataId into the operation, then we have no chance for cleanup
         try
         {
            // The id is linked to the operation with conflict retries. Until it is linked, nothing
            // else refers to the stored copy.
            performOperationWithRetryOnConflict(() -> m_extractOperationService.updateOperationDataId(user, op.getId(), dataId));
         }
         catch (Throwable ex)
         {
            // If linking fails, the stored copy is removed and the exception is rethrown to the
            // outer catch, which only logs it.
            deleteReducedWorkbookFromDatabase(dataId);
            throw ex;
         }
      }
      catch (Throwable ex)
      {
         m_logger.error("error saving draft", ex);
      }
   }

   /**
    * Called when a job is finished.
    * Saves the result of the job to the database. If the user has meanwhile moved the operation to background
    * with save options, publishes the workbook instead.
    * @return ID of the published workbook or null if it wasn't published
    */
   private Integer saveJobResult(IExtractOperation op, TempCreationResult result, ExtractStorageItemSet extracts, IAuthenticatedUser user, ILanguageCode languageCode, ILocaleCode localeCode)
   {
      // The stored copy belongs to this method until the operation accepts it. The finally block
      // deletes it whenever dataId is still non-null, including after the publish branch, which
      // publishes the temporary twbx file instead.
      String dataId = m_registry.getAccess("workbook_reduced").putFile(result.m_workbookResult.reducedTwbxFile);
      m_logger.info(
         "saving job result to the database for extract operation id={} luid={} extracts={}",
         op.getId(), op.getLuid(), extracts);
      try
      {
         final int nTries = 3;
         // For example: a conflict on attempt 0, a reloaded operation still without save options,
         // and success on attempt 1 set dataId to null and return null.
         for (int attempt = 0; attempt < nTries; ++attempt)
         {
            try
            {
               setJobSucceededStatus(user, op, result.m_datasourceXml, extracts, dataId);
               // ownership of the dataId has been transferred to the operation and we shouldn't delete the twbx anymore
               dataId = null;
               // null tells executeOperation that no workbook was published.
               return null;
            }
            catch (OptimisticLockingFailureException ex)
            {
               // the operation might have been changed concurrently, e.g. moved to background by the user
               if (attempt + 1 == nTries)
                  throw new TableauRuntimeException(
                     "failed to save result of the job",
                     new ServerStatusInfo(
                        new TableauErrorCode(-52207412),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN),
                     ex);
               m_logger.info("got a conflict when saving JOB_SUCCEEDED status, will retry");
            }

            // Reloading after a conflict aborts on cancellation and reveals whether the conflict
            // came from the user adding save options.
            op = getOperationCheckCancel(op.getId());
            if (op.getOperationData().getSaveOptions() != null)
            {
               // user moved the job to the background with save options, so publish the workbook
               m_logger.info("user moved the operation to background, publishing the workbook");
               String workbookName = op.getOperationData().getSaveOptions().getWorkbookName();
               // The summary and job title are renamed before publishing so the job reflects the
               // name the workbook is published under.
               updateSummaryAndJobWithNewWorkbookName(workbookName, user, op, result);
               Integer workbookId = publishWorkbook(
                  op, result.m_workbookResult.reducedTwbxFile, extracts, user, languageCode, localeCode);
               // the operation is set FINISHED by publishWorkbook
               return workbookId;
            }
            // the operation hasn't finished and is still available, so lets try again
         }
         throw new TableauRuntimeException(
            "internal error",
            new ServerStatusInfo(
               new TableauErrorCode(-193238602),
               TableauErrorSource.NeedsClassification,
               TableauStatusCode.UNKNOWN));
      }
      finally
      {
         // Deletes the stored copy unless the operation took ownership; delete failures are only
         // logged.
         deleteReducedWorkbookFromDatabase(dataId);
      }
   }

   /**
    * Replaces the old or unsaved workbook name in the summary with the new one and updates the background job's
    * title and notes.
    */
   private void updateSummaryAndJobWithNewWorkbookName(String workbookName, IAuthenticatedUser user, IExtractOperation op, TempCreationResult result)
   {
      // Nothing changes when no workbook name is given. With an existing workbook of a different
      // name, every occurrence of its old name in the summary is replaced. Without one, the
      // unsaved-workbook placeholder name is replaced. For example, old name "Sales" and new name
      // "Sales Q2" turn "extracts for Sales" into "extracts for Sales Q2".
      if (workbookName != null)
      {
         IWorkbook oldWorkbook = m_workbookService.findById(user, op.getWorkbookId());
         if (oldWorkbook != null)
         {
            if (!workbookName.equals(oldWorkbook.getName()))
               result.m_workbookResult.summary = result.m_workbookResult.summary.replace(oldWorkbook.getName(), workbookName);
         }
         else
            result.m_workbookResult.summary = result.m_workbookResult.summary
               .replace(m_extractActionUtil.getNewUnsavedWorkbookNameInWebAuth(), workbookName);
         // The job title becomes the workbook name and the job notes become the rewritten summary.
         IBackgroundJob job = m_backgroundJobService.findById(user, op.getJobId());
         m_backgroundJobService.updateJobTitleAndNotes(job, workbookName, result.m_workbookResult.summary);
      }
   }

   private boolean preferEncryptedExtracts(int siteId)
   {
      // Decides whether new extracts should be encrypted based only on the site's mode. It is
      // consulted only when the operation has no old extracts and did not request encryption
      // itself.
      ISite site = m_siteService.getSite(siteId);
      final ExtractEncryptionMode mode = site.getExtractEncryptionMode();
      switch (mode)
      {
      case ENFORCED:
         return true; // ignore operation's property and encrypt always
      case DISABLED:
         return false;
      case ENABLED:
         // With the mode ENABLED, encryption is preferred only when the new extract storage is not
         // enabled for the site.
         return !m_extractStorageConfigurationService.isNewStorageEnabled(siteId);
      default:
         throw new IllegalArgumentException(mode.toString());
      }
   }

   /**
    * Starts a session, loads temp twbx file from the operation, and creates extracts for it.
    * @param extractOperationId id of the extract operation
    * @param languageCode language code
    * @param localeCode locale code
    * @return the creation result with the saved temp workbook
    * @throws OperationCanceledException if the operation was canceled
    */
   @StructuredLogging("extractCreator.createExtractsForTempWorkbook")
   private TempCreationResult createExtractsForTempWorkbook(
      IAuthenticatedUser user,
      int extractOperationId,
      LanguageCode languageCode,
      LocaleCode localeCode,
      IExtractActionService.IOperationInfoConsumer operationInfoConsumer,
      ICleanupOnFailureHelper cleanupHelper)
   {
      StructuredLogger.addData("operationId", extractOperationId);
      // Canceled or deleted operations are rejected before a session is opened or any file is
      // copied.
      IExtractOperation op = getOperationCheckCancel(extractOperationId);
      List<File> tempFiles = new ArrayList<>();
      final ExtractActionService.ExtractAction extractAction = ExtractActionService.ExtractAction.Create;
      // try-with-resources closes the session on every path, after the output twbx has been
      // written.
      try (ExtractSessionAction sessionAction = m_extractSessionActionFactory.create(op.getSiteId()))
      {
         // Warnings count as errors, so throwIfError below also aborts on warnings collected by
         // the session.
         sessionAction.setWarningsAsErrors(true);
         sessionAction.setLanguageCode(languageCode);
         sessionAction.setLocaleCode(localeCode);
         sessionAction.setTimeoutBasedOnSite();

         // A temporary copy of the operation's stored workbook serves as input. It is tracked in
         // tempFiles and deleted in the finally block.
         File twbx = m_registry.getAccess("workbook_reduced").copyFile(op.getDocumentDataId());
         tempFiles.add(twbx);

         OperationData opData = op.getOperationData();

         // Old extracts from an earlier run provide their encryption key id, which the keychain is
         // completed with.
         Optional<ExtractStorageItemSet> oldExtracts = m_extractOperationService.getExtractsUsedByOperation(op.getId());
         String oldEncryptionKeyId = oldExtracts.map(ExtractStorageItemSet::getEncryptionKeyId).orElse(null);
         String keychain =
            m_keychainService.decryptAndCompletePersistableKeychain(op.getEmbeddedAndAssetKey(), oldEncryptionKeyId, op.getSiteId());
         sessionAction.setupSessionForWorkbook(keychain, true, operationInfoConsumer);
         String encryptionKeyId = oldEncryptionKeyId;
         // A new key is created only when there are no old extracts and encryption is requested or
         // preferred. Otherwise the old key id is kept, so existing extracts keep their key even
         // if the operation now asks for encryption.
         if (!oldExtracts.isPresent() && (Boolean.TRUE.equals(opData.getEncryptExtracts()) || preferEncryptedExtracts(op.getSiteId())))
            encryptionKeyId = sessionAction.setupEncryptionKeyForCreateExtract(op.getSiteId());
         // Restricts the session to the operation's single datasource before the workbook is
         // loaded.
         sessionAction.setDatasourceFilter(Collections.singletonList(opData.getDatasourceName()));
         sessionAction.loadWorkbook(twbx.getPath(), null);

         String workbookName = m_extractActionUtil.getWorkbookName(user, extractOperationId);

         sessionAction.getVqlSession().ResetQueryCacheTimestamp();

         // The wrapper receives the same cleanup helper that executeOperation marks succeeded at
         // the end.
         IHyperEngineWrapper deWrapper = sessionAction.newHyperEngineWrapper(op.getSiteId(), cleanupHelper);
         // Extracts are created for the single datasource, passing any old extracts and the
         // settings converted from the operation data (null when none).
         IHyperEngineWrapper.ExtractCreationResult hyperCommandResult =
            m_extractActionUtil.wrapTableauCancelException(
               languageCode, () -> deWrapper.createExtractsForTempWorkbook(
                  op.getSiteId(), oldExtracts.orElse(null),
                  Collections.singletonList(opData.getDatasourceName()), retrieveExtractSettings(opData)));
         ExtractActionService.WorkbookExtractActionResult result =
            sessionAction.createWorkbookExtractActionResult(extractAction, workbookName, hyperCommandResult, oldEncryptionKeyId, encryptionKeyId);
         // Checked after the result is built and before anything is serialized or saved, so a
         // failed creation writes no output file.
         sessionAction.throwIfError("extracts.errors.create", "Workbook", workbookName);

         // The datasource XML is serialized from the live session, so it must happen before the
         // session closes.
         String datasourceXml =
            m_extractsCommands.serializeExtractDataSource(sessionAction.getSessionId(), opData.getDatasourceName());

         // The output twbx is not added to tempFiles, so it outlives this method; executeOperation
         // deletes it. It is deleted here only if saving fails.
         result.reducedTwbxFile = ExtractActionUtil.wrapIOException(() -> File.createTempFile("WorkbookExtractActionCreate", ".twbx"));
         try
         {
            sessionAction.getVqlSession().SaveWorkbookFile(
               result.reducedTwbxFile.getAbsolutePath(), FileSaveFlags.Save_ForceArchive.getValue());
         }
         catch (Exception exc)
         {
            FileUtil.deleteAndLogFailure(result.reducedTwbxFile);
            throw exc;
         }

         // The localized message takes the locator, the workbook name and the previous summary
         // text, and its result replaces the summary.
         result.summary = m_localizedStrings.get(
            "extracts.status.finished.create.workbook", languageCode, result.extractLocator, workbookName, result.summary);
         m_extractActionUtil.addEncryptionKeyIdInfo(result, languageCode);

         return new TempCreationResult(
            result, datasourceXml, hyperCommandResult.extractNameMap, deWrapper.isIndividualExtractStorageEnabled());
      }
      finally
      {
         // Deletes only the input copy, whether creation succeeded or failed.
         for (File tempFile : tempFiles)
            FileUtil.deleteAndLogFailure(tempFile);
      }
   }

   /**
    * Retrieves extract settings from the OperationData and fills in ExtractSettingsInfoPresModel.
    */
   private ExtractSettingsInfoPresModel retrieveExtractSettings(OperationData opData)
   {
      // No stored settings yields null, which is passed through to extract creation.
      OperationData.ExtractSettings extractSettings = opData.getExtractSettings();
      if (extractSettings == null)
         return null;

      ExtractSettingsInfoPresModel extractSettingsPrefsModel = new ExtractSettingsInfoPresModel();
      extractSettingsPrefsModel.hasCustomExtractOptions = extractSettings.isHasCustomExtractOptions();
      extractSettingsPrefsModel.isExtractSingleTableSelected = extractSettings.isUseSingleTable();
      extractSettingsPrefsModel.extractFiltersXML = extractSettings.getFiltersXML();
      extractSettingsPrefsModel.extractShouldAggregate = extractSettings.isShouldAggregate();
      extractSettingsPrefsModel.extractAggRollUpDatesTo = extractSettings.getAggRollUpDatesTo();
      extractSettingsPrefsModel.isIncrementalRefreshEnabled = extractSettings.isIncrementalRefreshEnabled();
      extractSettingsPrefsModel.extractShouldIncrementalRefresh = extractSettings.isShouldIncrementalRefresh();
      extractSettingsPrefsModel.extractCurrentIncrementalRefreshColumn = extractSettings.getCurrentIncrementalRefreshColumn();
      extractSettingsPrefsModel.extractCurrentSelectedTable = extractSettings.getCurrentSelectedTable();
      extractSettingsPrefsModel.extractSamplingDropdownSelection = extractSettings.getSamplingDropdownSelection();
      extractSettingsPrefsModel.extractSampling = extractSettings.getSampling();
      // TOP_SAMPLING maps to Top and SAMPLE_SAMPLING to Sample. Any other value, null included,
      // falls through to All.
      if (extractSettings.getNumberOfRowsType() == OperationData.NumberOfRowsType.TOP_SAMPLING)
         extractSettingsPrefsModel.extractNumberOfRowsType = ExtractNumberOfRowsType.extractNumberOfRowsTop;
      else if (extractSettings.getNumberOfRowsType() == OperationData.NumberOfRowsType.SAMPLE_SAMPLING)
         extractSettingsPrefsModel.extractNumberOfRowsType = ExtractNumberOfRowsType.extractNumberOfRowsSample;
      else
         extractSettingsPrefsModel.extractNumberOfRowsType = ExtractNumberOfRowsType.extractNumberOfRowsAll;

      return extractSettingsPrefsModel;
   }
}
