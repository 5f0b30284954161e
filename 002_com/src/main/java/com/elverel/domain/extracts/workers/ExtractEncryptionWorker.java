/*
 * Runs a background job that encrypts, decrypts or rekeys the extracts of one workbook or
 * datasource. execute maps the job type to an encryption action, loads the target across all sites
 * as the service process user, and confirms it is still in the matching pending state. It then
 * hands the target to the extract action service. Success and failure are both written through the
 * shared timing log. Only a completed action adds a job note and notifies extract change observers
 * with the matching lifecycle event.
 */
package com.elverel.domain.extracts.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.extracts.metadata.ExtractLifeCycleEventType;
import com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.ExtractChangeMetadata;
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public abstract class ExtractEncryptionWorker extends DataengineDependentWorker {

  private final Logger m_logger = LoggerFactory.getLogger(ExtractEncryptionWorker.class);
  private final IWorkbookService m_workbookService;
  private final IDatasourceService m_datasourceService;
  private final IExtractActionService m_extractActionService;
  private final ILocalizedStrings m_localizedStrings;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;
  /**
   * Injected through a Spring lazy proxy, so the observer bean is resolved only when an event is
   * first sent.
   */
  private final ExtractChangeObservationSupport m_extractChangeObserver;

  @Autowired
  public ExtractEncryptionWorker(IBackgroundJobService backgroundJobService,
                                 IWorkbookService workbookService,
                                 IDatasourceService datasourceService,
                                 IExtractActionService extractActionService,
                                 IDataEngineService dataEngineService,
                                 ILocalizedStrings localizedStrings,
                                 IAppConfig appConfig,
                                 IAuthorizationService authorizationService,
                                 ISiteService siteService,
                                 IInternationalizationService internationalizationService,
                                 @Lazy ExtractChangeObservationSupport extractChangeObserver) {

    super(backgroundJobService, dataEngineService, appConfig, internationalizationService);

    m_workbookService = workbookService;
    m_datasourceService = datasourceService;
    m_extractActionService = extractActionService;
    m_localizedStrings = localizedStrings;
    m_authorizationService = authorizationService;
    m_siteService = siteService;
    m_extractChangeObserver = extractChangeObserver;
  }

  /**
   * Returns false for any arguments, so this job reports that it does not run while its site is
   * suspended.
   */
  public boolean runIfSiteSuspended(Object... args) {
    return false;
  }

  @Trace(dispatcher = true, metricName = "worker.extractEncryption.execute")
  @Instrumented("worker.extractEncryption.execute")
  protected void execute(BackgroundJobType bgJobType, Object... args) {

    // The job carries one argument: a list of target type name, object id and object name.
    // Anything else fails here or on the casts below with a ClassCastException or
    // IndexOutOfBoundsException.
    final List<Object> argsList = (List<Object>)args[0];

    // Unpack the job arguments:
    final ITask.TargetType objectType = ITask.TargetType.valueOf((String)argsList.get(0));
    // A null id passes this cast but fails with a NullPointerException when it is unboxed into the
    // int parameter of getResourceById.
    final Integer objectId = (Integer)argsList.get(1);
    final String objectName = (String)argsList.get(2);
    final ExtractEncryptionActionType encryptionAction;

    // Only the three extract encryption job types are accepted; any other type throws before the
    // resource is looked up.
    switch (bgJobType) {

      case EncryptExtracts:
        encryptionAction = ExtractEncryptionActionType.Encrypt;
        break;
      case DecryptExtracts:
        encryptionAction = ExtractEncryptionActionType.Decrypt;
        break;
      case RekeyExtracts:
        encryptionAction = ExtractEncryptionActionType.Rekey;
        break;
      default:
        throw new IllegalArgumentException("unhandled job type " + bgJobType);
    }

    // Check for any changes:
    final IContentItemWithExtracts resource = getResourceById(objectType, objectId, objectName);
    // The stored state is checked after lookup, so a target no longer in the expected pending
    // state stops before executeAction runs.
    checkObjectStateBeforeJob(resource, encryptionAction);

    executeAction(resource, encryptionAction);
  }

  /**
   * Throws unless the resource's current encryption state is the pending state for jobAction:
   * Encrypt needs PendingEncryption, Decrypt needs PendingDecryption and Rekey needs PendingRekey.
   * For example, a Decrypt job that finds PendingRekey aborts with a message naming the type,
   * name, id, state and action. Because it is public and static, it can be called without a worker
   * instance.
   */
  public static void checkObjectStateBeforeJob(
          final IContentItemWithExtracts resource,
          final ExtractEncryptionActionType jobAction) {

    final ExtractEncryptionState currentState = resource.getExtractEncryptionState();
    final boolean encryptionStateShouldStillMatch;

    switch (jobAction) {

      case Encrypt:
        encryptionStateShouldStillMatch = currentState == ExtractEncryptionState.PendingEncryption;
        break;
      case Decrypt:
        encryptionStateShouldStillMatch = currentState == ExtractEncryptionState.PendingDecryption;
        break;
      case Rekey:
        encryptionStateShouldStillMatch = currentState == ExtractEncryptionState.PendingRekey;
        break;
      default:
        // Any other action never matches, so it always aborts.
        encryptionStateShouldStillMatch = false;
        break;
    }
    if (!encryptionStateShouldStillMatch) {
      throw new TableauRuntimeException(
              String.format("%s %s id %s has the state of %s, and the job action is %s, aborting the job",
                      resource.getType(), resource.getName(), resource.getId(), currentState, jobAction),
              new ServerStatusInfo(
                      new TableauErrorCode(-1825126964),
                      TableauErrorSource.NeedsClassification,
                      TableauStatusCode.UNKNOWN));
    }
  }


  /**
   * Both lookups run as the service process user and search every site, so the job needs no site
   * id. A null result becomes an exception with a localized not-found message built from the name
   * and id in the job arguments. Target types other than Workbook and Datasource throw
   * IllegalArgumentException.
   */
  private IContentItemWithExtracts getResourceById(
          final ITask.TargetType resourceType,
          final int resourceId,
          final String resourceName) {

    final IContentItemWithExtracts resource;
    // Look the resource up across all sites.

    final IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();
    switch (resourceType) {

      case Workbook:
        resource = m_workbookService.findByIdAllSites(actingUser, resourceId);
        if (null == resource) {
          throw new TableauRuntimeException(m_localizedStrings.get("backgrounder.messages.workbook_not_found",
                  getLanguageCode(),
                  resourceName,
                  resourceId),
                  new ServerStatusInfo(new TableauErrorCode(1603157211),
                          TableauErrorSource.NeedsClassification,
                          TableauStatusCode.UNKNOWN));
        }
        break;

      case Datasource:
        resource = m_datasourceService.findByIdAllSites(actingUser, resourceId);
        if (null == resource) {
          throw new TableauRuntimeException(m_localizedStrings.get("backgrounder.messages.datasource_not_found",
                  getLanguageCode(),
                  resourceName,
                  resourceId),
                  new ServerStatusInfo(new TableauErrorCode(265117348),
                          TableauErrorSource.NeedsClassification,
                          TableauStatusCode.UNKNOWN));
        }
        break;

      default:
        throw new IllegalArgumentException("invalid object type " + resourceType);
    }

    return resource;
  }

  /**
   * Dispatches on the content item's own type, not the job's target type. On success it logs
   * timing with the result's summary and extract size, then adds the summary as a job note. On any
   * exception it logs a failure with size 0 and rethrows, so sendExtractEncryptionEvent runs only
   * after a successful action.
   */
  private void executeAction(
          final IContentItem resource,
          final ExtractEncryptionActionType action) {

    // create observer to catch operation meta information
    final ExtractsWorker.OperationInfoConsumer operationInfoConsumer = new ExtractsWorker.OperationInfoConsumer();

    final IExtractActionService.IResult result;
    try {
      switch (resource.getType()) {
        case WORKBOOK:
          // Tags the active trace activity, if there is one, with the workbook name under the key
          // wb; the datasource branch uses ds.
          addContextToCurrentActivity("wb", resource.getName());
          result = m_extractActionService.extractEncryptionActionForWorkbook((IWorkbook) resource, action, getLanguageCode(), operationInfoConsumer);
          break;

        case DATASOURCE:
          addContextToCurrentActivity("ds", resource.getName());
          result = m_extractActionService.extractEncryptionActionForDatasource((IDatasource) resource, action, getLanguageCode(), operationInfoConsumer);
          break;

        default:
          throw new IllegalArgumentException("unknown resource type " + resource.getType());
      }

      // log timing information
      ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractEncryptionWorker, getEntityInformationToLog(resource), resource.getType().name(), resource.getLuid(), action.name(), result.getSummary(), true, null, result.getExtractsSizeBytes(), operationInfoConsumer.getNativeSessionId(), m_currentJob, m_logger, m_app, null);
      addNote(result.getSummary());
    } catch (Exception e) {
      // generate & log timing string
      String failureReason = e.getMessage();
      // An exception with a null or blank message is logged by its class name instead, so the
      // failure reason is never empty.
      if (StringUtils.isBlank(failureReason)) {
        failureReason = e.getClass().getName();
      }
      ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractEncryptionWorker, getEntityInformationToLog(resource), resource.getType().name(), resource.getLuid(), action.name(), failureReason, false /*isSuccess */, null, 0L, operationInfoConsumer.getNativeSessionId(), m_currentJob, m_logger, m_app, e);
      throw e;
    }

    sendExtractEncryptionEvent(resource, action);
  }

  private void sendExtractEncryptionEvent(IContentItem contentItem, ExtractEncryptionActionType actionType) {
    // Maps the action to its lifecycle event, for example Rekey to REKEY, and attaches the content
    // item so observers receive which workbook or datasource changed.
    final ExtractLifeCycleEventType extractEventType = getExtractEventTypeFromEncryptionAction(actionType);
    final IExtractChangeMetadata changeMetadata = new ExtractChangeMetadata()
            .withChangeEventType(extractEventType)
            .withContentItem(contentItem);
    m_extractChangeObserver.notifyObservers(changeMetadata);
  }

  private ExtractLifeCycleEventType getExtractEventTypeFromEncryptionAction(final ExtractEncryptionActionType encryptionAction) {
    switch (encryptionAction) {
      case Encrypt:
        return ExtractLifeCycleEventType.ENCRYPT;
      case Decrypt:
        return ExtractLifeCycleEventType.DECRYPT;
      case Rekey:
        return ExtractLifeCycleEventType.REKEY;
      default:
        throw new IllegalArgumentException("Attempted to send unexpected encryption action " + encryptionAction);
    }
  }

  private void addContextToCurrentActivity(final String attributeName, final String attributeValue) {
    final Optional<IActivity> currentActivity = ActivityTracer.instance().getActiveActivity();
    // With no active activity, nothing is recorded and no error is raised.
    currentActivity.ifPresent(iActivity -> iActivity.addContextAttributes(attributeName, attributeValue));
  }

  /**
   * Looks up the item's site as the service process user to build a log label. For site Sales and
   * workbook Q1 it returns siteName="Sales"|workbookName="Q1". Other content types throw
   * IllegalArgumentException.
   */
  private String getEntityInformationToLog(IContentItem contentItem) {
    final ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), contentItem.getSiteId());
    switch (contentItem.getType()) {
      case WORKBOOK:
        return String.format("siteName=\"%s\"|workbookName=\"%s\"", site.getName(), contentItem.getName());

      case DATASOURCE:
        return String.format("siteName=\"%s\"|datasourceName=\"%s\"", site.getName(), contentItem.getName());

      default:
        throw new IllegalArgumentException("unknown resource type " + contentItem.getType());
    }
  }
}
