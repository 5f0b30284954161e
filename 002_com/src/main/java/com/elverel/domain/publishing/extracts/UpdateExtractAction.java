/*
 * Updates the extract of an existing published datasource by appending to it or replacing it, in
 * two phases that each run through the post-processing handler. updateExtract calls validate and
 * then execute. The validate phase registers file cleanup tasks and checks the input, licensing,
 * project and datasource permissions and encryption settings. The execute phase looks up the site
 * and datasource again and passes the extract file to the publishing service. It then queues any
 * encryption job, tells extract-change observers and returns a freshly loaded datasource. Native
 * failures during the update are written to the metric and rethrown as NativeException.
 */
package com.elverel.domain.publishing.extracts;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.PublishingExtractEncryptionService;
import com.elverel.domain.content.extracts.metadata.ExtractChangeMetadata;
import com.elverel.domain.content.extracts.metadata.ExtractLifeCycleEventType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.exception.NativeException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.extracts.exception.ConcurrentUpdateDuringExtractOperationException;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.UpdateExtractMode;
import com.elverel.domain.publishing.extracts.operation.IUpdateExtractAction;
import com.elverel.domain.publishing.extracts.validation.InputParamsSanityCheck;
import com.elverel.domain.publishing.extracts.validation.TableauPublicAuthorizationCheck;
import com.elverel.domain.publishing.shared.DeleteFileTask;
import com.elverel.domain.publishing.shared.DeleteUploadFileTask;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext;
import com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.nativeapi.dll.WorkgroupErrorCode;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Spring service that carries out the append or replace extract operation for datasources, as
 * split into a validate phase and an execute phase by IUpdateExtractAction.
 */
@Service
public class UpdateExtractAction implements IUpdateExtractAction {
  /**
   * Built here from the app config rather than injected, so it is owned by this instance alone.
   */
  private final TableauPublicAuthorizationCheck       m_tableauPublicCheck;
  private final PublishingHelperService               m_publishingHelperService;
  private final IDatasourceExtractPublishingService   m_datasourceExtractPublishingService;
  private final ILocalizedStrings                     m_localizedStrings;
  private final ISiteService                          m_siteService;
  private final DataSourceForPublishExtractRetriever  m_datasourceRetriever;
  private final PublishingExtractEncryptionService    m_publishingExtractEncryptionService;
  private final ExtractChangeObservationSupport       m_extractChangeObserver;
  private final IDatasourceService                    m_datasourceService;
  private final IFileUploadService                    m_fileUploadService;
  private final PublishingPostProcessingHandler       m_postProcessingHandler;
  private final PublishingExceptionFactory            m_publishingExceptionFactory;
  private final IProjectService                       m_projectService;

  @Autowired
  public UpdateExtractAction(IAppConfig appConfig, PublishingHelperService publishingHelperService,
      IDatasourceExtractPublishingService datasourceExtractPublishingService, ILocalizedStrings localizedStrings,
      ISiteService siteService, DataSourceForPublishExtractRetriever datasourceRetriever,
      PublishingExtractEncryptionService publishingExtractEncryptionService, @Lazy ExtractChangeObservationSupport extractChangeObserver,
      IDatasourceService datasourceService, IFileUploadService fileUploadService, PublishingPostProcessingHandler publishingPostProcessingHandler,
      PublishingExceptionFactory publishingExceptionFactory, IProjectService projectService) {
    m_tableauPublicCheck = new TableauPublicAuthorizationCheck(Objects.requireNonNull(appConfig));
    m_publishingHelperService = Objects.requireNonNull(publishingHelperService);
    m_datasourceExtractPublishingService = Objects.requireNonNull(datasourceExtractPublishingService);
    m_localizedStrings = Objects.requireNonNull(localizedStrings);
    m_siteService = Objects.requireNonNull(siteService);
    m_datasourceRetriever = Objects.requireNonNull(datasourceRetriever);
    m_publishingExtractEncryptionService = Objects.requireNonNull(publishingExtractEncryptionService);
    m_extractChangeObserver = Objects.requireNonNull(extractChangeObserver);
    m_datasourceService = Objects.requireNonNull(datasourceService);
    m_fileUploadService = Objects.requireNonNull(fileUploadService);
    m_postProcessingHandler = publishingPostProcessingHandler;
    m_publishingExceptionFactory = publishingExceptionFactory;
    m_projectService = projectService;
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(UpdateExtractAction.class);

  /**
   * execute is reached only if validate returns normally. Any exception thrown by a check
   * propagates, and no extract is written.
   */
  public IDatasource updateExtract(IMetric metric, UpdateExtractContext context) throws Exception {
    validate(metric, context);
    return execute(metric, context);
  }

  @PublishingInstrumented(monitorSubCalls = true)
  @Override
  public void validate(IMetric metric, UpdateExtractContext context) throws Exception {
    // validateImpl is passed as a callback so that the handler runs it with the request's
    // post-processing context.
    m_postProcessingHandler.handleValidate(metric, () -> validateImpl(metric, context),
        context.getPostProcessingContext());
  }

  /**
   * Uploaded files are queued for deletion only when publishing succeeds. Temporary files are
   * queued for deletion whatever the outcome, so they are removed even if a later check or the
   * update fails.
   */
  private void setupPostProcessingTasks(UpdateExtractContext context) {
    final IPublishingPostProcessingContext postProcessingContext = context.getPostProcessingContext();
    final UpdateExtractParams extractParams = context.getInput();
    postProcessingContext.doOnSuccess(new DeleteUploadFileTask(m_fileUploadService, context.getAuthenticatedUser(),
        extractParams.getFileUploadsToDelete()));
    postProcessingContext.doAlways(new DeleteFileTask(extractParams.getTempFilesToDelete()));
  }

  private void validateImpl(IMetric metric, UpdateExtractContext context) {
    final IAuthenticatedUser authenticatedUser = context.getAuthenticatedUser();
    final LanguageCode languageCode = context.getLanguageCode();
    final UpdateExtractParams extractParams = context.getInput();
    final IUser user = authenticatedUser.getUser();
    // The cleanup tasks are registered before any check runs, so temporary files are still queued
    // for deletion when a check below throws.
    setupPostProcessingTasks(context);

    InputParamsSanityCheck.validate(extractParams);
    m_tableauPublicCheck.validate(authenticatedUser, extractParams);

    // The mode is parsed before the site lookup and permission checks, so an unknown mode is
    // rejected first.
    final UpdateExtractMode updateExtractMode = getUpdateExtractMode(extractParams, languageCode);
    final ISite site = m_siteService.getSite(authenticatedUser, authenticatedUser.getSiteId());
    m_publishingHelperService.verifyUserIsLicensedToPublish(authenticatedUser, languageCode);
    // The target datasource is identified by the repository URL, the datasource name and the
    // project id taken from the request.
    final IDatasource datasource = m_datasourceRetriever.getDatasource(authenticatedUser, languageCode, site, extractParams.getRepositoryUrl(),
        extractParams.getDatasourceName(), extractParams.getProjectId());
    // add name + id of the datasource to the metric
    metric.annotate("content_id", datasource.getId());
    metric.annotate("content_name", datasource.getName());
    final IProject project = m_projectService.getParentProjectForContentItem(authenticatedUser, datasource);
    LOGGER.info("Updating extract {} for site: {}, project: {}, datasource id: {}, datasource name : {}", updateExtractMode, site.getName(),
        project.getId(), datasource.getId(), datasource.getName());
    assert project != null;
    m_publishingHelperService.verifyProjectPublishPermissions(project.getId(), authenticatedUser, languageCode);
    m_publishingHelperService.verifyDatasourcePublishPermissions(datasource, authenticatedUser, user, false, languageCode);
    // Compares whether the datasource has encryptable extracts and whether the request asks for
    // encryption against the site's extract encryption mode.
    m_publishingExtractEncryptionService.checkPublishingParams(datasource.hasEncryptableExtracts(), extractParams.getEncryptExtracts(),
        site.getExtractEncryptionMode(), IPublishedResource.Type.Datasource, languageCode);
  }

  @Override
  @PublishingInstrumented(monitorSubCalls = true)
  public IDatasource execute(IMetric metric, UpdateExtractContext context) throws Exception {
    // executeImpl runs inside the handler with the same post-processing context that validate
    // used, where the success and always tasks were registered.
    return m_postProcessingHandler.handleExecute(metric, () -> executeImpl(metric, context), context.getPostProcessingContext());
  }

  /**
   * execute is a separate public entry point and keeps no state from validate. For that reason the
   * site, datasource and mode are resolved again here from the same request.
   */
  private IDatasource executeImpl(IMetric metric, UpdateExtractContext context) throws Exception {
    final IAuthenticatedUser authenticatedUser = context.getAuthenticatedUser();
    final LanguageCode languageCode = context.getLanguageCode();
    final UpdateExtractParams extractParams = context.getInput();

    final ISite site = m_siteService.getSite(authenticatedUser, authenticatedUser.getSiteId());
    final IDatasource datasource = m_datasourceRetriever.getDatasource(authenticatedUser, languageCode, site, extractParams.getRepositoryUrl(),
        extractParams.getDatasourceName(), extractParams.getProjectId());
    final UpdateExtractMode updateExtractMode = getUpdateExtractMode(extractParams, languageCode);
    updateExtractsForDatasource(metric, authenticatedUser, datasource, updateExtractMode, extractParams.getEncryptExtracts(),
        extractParams.getExtractPath(), languageCode);
    // Queued only after the extract update has returned without throwing.
    m_publishingExtractEncryptionService.queueJobForDatasourceIfNeeded(datasource);
    // Observers receive a REFRESH event, and only once the update and the encryption queueing have
    // both completed.
    notifyObservers(datasource);
    LOGGER.info("Successfully updated extract {} to datasource: {}", updateExtractMode.toString(), datasource.getName());
    // Reloads the datasource by id so that the caller sees its state after the update, not the
    // instance fetched before it.
    return m_datasourceService.getDatasource(authenticatedUser, datasource.getId());
  }

  private void updateExtractsForDatasource(IMetric metric, IAuthenticatedUser authenticatedUser, IDatasource datasource,
      UpdateExtractMode updateExtractMode, Boolean encryptExtracts, String extractPath, LanguageCode languageCode) throws Exception {
    // The user's session token is passed to the publishing service as the workgroup session id.
    final String cookieWorkgroupSessionId = authenticatedUser.getSessionToken();
    try {
      m_datasourceExtractPublishingService.updateExtractsForDatasource(datasource, updateExtractMode, encryptExtracts, extractPath,
          authenticatedUser.getUser(), cookieWorkgroupSessionId, languageCode);
    } catch (final DataSourceException exc) {
      // Records only the first line of the message, with double quotes turned into single quotes,
      // wrapped in quotes. For example, the message bad "col" followed by a newline and a stack
      // trace becomes "bad 'col'". A null message is recorded as "null".
      metric.annotate("job_notes", String.format("\"%s\"",
          exc.getMessage() == null ? "null" : exc.getMessage().split("\\r?\\n", 2)[0].replaceAll("\"", "'")));
      // This branch applies only when the type is UnknownDataSourceException and the message
      // contains errno=32. It maps to WERR_EXTRACT_APPEND_FILE_ACCESS with a system-sourced
      // internal status. Every other DataSourceException is converted by toNativeException with a
      // fixed error code.
      if (exc.getType() == DataSourceExceptionType.UnknownDataSourceException && exc.getMessage() != null
          && exc.getMessage().contains("errno=32")) {
        final ServerStatusInfo ssi = new ServerStatusInfo(new TableauErrorCode(1465931427), TableauErrorSource.System, TableauStatusCode.INTERNAL);
        throw new NativeException(exc.getTypeName(), WorkgroupErrorCode.WERR_EXTRACT_APPEND_FILE_ACCESS, ssi, exc);
      } else {
        throw TableauExceptionUtils.toNativeException(exc, new TableauErrorCode(-324355574));
      }
    } catch (final TableauException exc) {
      metric.annotate("job_notes", String.format("\"%s\"",
          exc.getMessage() == null ? "null" : exc.getMessage().split("\\r?\\n", 2)[0].replaceAll("\"", "'")));
      final ServerStatusInfo ssi = new ServerStatusInfo(new TableauErrorCode(1753113080), TableauErrorSource.System, TableauStatusCode.INTERNAL);
      throw new NativeException(exc.getMessage(), WorkgroupErrorCode.WERR_UNKNOWN, ssi, exc);
    } catch (ConcurrentUpdateDuringExtractOperationException exception) {
      // A conflicting extract operation surfaces as a publishing concurrent-update error using
      // CONCURRENT_EXTRACT_CREATION, localized to the caller's language.
      throw m_publishingExceptionFactory.buildPublishingConcurrentUpdateException(PublishingErrorCode.CONCURRENT_EXTRACT_CREATION, null,
          languageCode);
    }
  }

  /**
   * Compares the requested mode string with equals against each constant's toString, so the match
   * is exact and case-sensitive. Any other string throws PublishingException with a client-sourced
   * INVALID_ARGUMENT status, and the localized message includes the rejected value. A null mode
   * throws NullPointerException from the equals call.
   */
  private UpdateExtractMode getUpdateExtractMode(UpdateExtractParams extractParams, LanguageCode languageCode) {
    if (extractParams.getUpdateMode().equals(UpdateExtractMode.Append.toString())) {
      return UpdateExtractMode.Append;
    } else if (extractParams.getUpdateMode().equals(UpdateExtractMode.Replace.toString())) {
      return UpdateExtractMode.Replace;
    } else {
      throw new PublishingException(m_localizedStrings.get("errors.publish.datasource_update_mode", languageCode, extractParams.getUpdateMode()),
          new ServerStatusInfo(new TableauErrorCode(-87893417), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
    }
  }

  /**
   * Builds REFRESH change metadata for this datasource and hands it to the observation support.
   * Only executeImpl calls this, after the update has succeeded.
   */
  private void notifyObservers(IDatasource datasource) {
    final ExtractChangeMetadata metadata = new ExtractChangeMetadata().withChangeEventType(ExtractLifeCycleEventType.REFRESH)
        .withContentItem(datasource);

    m_extractChangeObserver.notifyObservers(metadata);
  }
}
