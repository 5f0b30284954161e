package com.elverel.domain.content.extracts;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.notifications.ExtractUserNotificationData;
import com.elverel.domain.content.flows.FlowEncryptionType;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.extracts.notifications.ExtractUserNotificationType;
import com.elverel.domain.extracts.notifications.IExtractUserNotificationData;
import com.elverel.domain.extracts.notifications.IExtractUserNotificationObservationSupport;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service that checks for workbooks, data sources, and flows whose extracts need to be (re-)encrypted, and
 * queues the necessary jobs.
 */
@Component
public class ExtractEncryptionMaintenanceService extends ExtractEncryptionServiceBase implements IExtractEncryptionMaintenanceService {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ISiteService m_siteService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final IAuthorizationService m_authorizationService;
    private final IExtractUserNotificationObservationSupport m_userNotificationObservable;
    private final ExtractEncryptionFailureNotification m_notification;
    private final IFeatureActivationService m_featureActivationService;
    private final int m_maxEncryptionJobs;
    private final int m_maxFailures;
    // supported encryption job names
    final static List<String> S_ENCRYPTION_JOB_NAMES = Arrays.asList(
        BackgroundJobType.EncryptExtracts.getJobType(),
        BackgroundJobType.DecryptExtracts.getJobType(),
        BackgroundJobType.RekeyExtracts.getJobType(),
        BackgroundJobType.EncryptFlows.getJobType(),
        BackgroundJobType.DecryptFlows.getJobType(),
        BackgroundJobType.RekeyFlows.getJobType());

    /**
     * Job types whose first argument is a flow id rather than a content name. Keep this set in
     * step with the flow entries of S_ENCRYPTION_JOB_NAMES.
     */
    static final EnumSet<BackgroundJobType> S_FLOW_ENCRYPTION_JOBS = EnumSet.of(BackgroundJobType.EncryptFlows, BackgroundJobType.DecryptFlows, BackgroundJobType.RekeyFlows);


    @Autowired
    ExtractEncryptionMaintenanceService(IAppConfig appConfig,
                                        IBackgroundJobService backgroundJobService,
                                        ISiteService siteService,
                                        IWorkbookService workbookService,
                                        IDatasourceService datasourceService,
                                        IFlowService flowService,
                                        IFlowDraftService flowDraftService,
                                        IAuthorizationService authorizationService,
                                        IAdminService adminService,
                                        IFeatureActivationService featureActivationService,
                                        @Lazy ExtractEncryptionFailureNotification notification,
                                        @Lazy IExtractUserNotificationObservationSupport userNotificationObservable) {

        super(appConfig, adminService, backgroundJobService);
        m_siteService = siteService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_authorizationService = authorizationService;
        m_notification = notification;
        m_userNotificationObservable = userNotificationObservable;
        m_featureActivationService = featureActivationService;
        // Both limits are read once at construction, so later config changes do not reach this
        // instance.
        m_maxEncryptionJobs = appConfig.getInt("backgrounder.max_num_of_encryption_jobs_in_queue");
        // This is the threshold passed to hasFailedLatestJobsWithArgs when deciding whether a
        // resource has failed too often.
        m_maxFailures = appConfig.getInt("backgrounder.max_num_of_encryption_job_failures");
    }

    /**
     * Reads the site's encryption mode while holding the site lock, then unsets the pending encryption
     * state of each resource. Resources whose pending state could not be unset are removed from the
     * passed list. The site lock is held until this method completes.
     *
     * This method itself is marked transactional so that other calls within the
     * unsetPendingExtractEncryptionState* methods will be transactional as well.
     * The transaction is also tracked by TransactionLoggerAspect.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private ExtractEncryptionMode unsetPendingEncryptionState(Integer siteId, List<IContentItemWithEncryptableExtracts> resources) {
        // get the current encryption mode and lock site table
        final ExtractEncryptionMode mode = m_siteService.getExtractEncryptionModeLocked(siteId, false);
        // An explicit iterator is used so entries can be removed while looping. The removals
        // change the caller's list.
        Iterator<IContentItemWithEncryptableExtracts> resourceIterator = resources.iterator();
        while(resourceIterator.hasNext()) {
            IContentItemWithEncryptableExtracts resource = resourceIterator.next();
            switch (resource.getType()) {
                case WORKBOOK:
                    // A false result leaves the resource's state unchanged, and the resource is
                    // dropped from the list so it is neither counted nor notified.
                    if(!m_workbookService.unsetPendingExtractEncryptionStateForWorkbook(resource.getId(), resource.getExtractEncryptionState())) {
                        resourceIterator.remove();
                    }
                    break;
                case DATASOURCE:
                    if (!m_datasourceService.unsetPendingExtractEncryptionStateForDatasource(resource.getId(), resource.getExtractEncryptionState())) {
                        resourceIterator.remove();
                    }
                    break;
                case FLOW:
                    if (!m_flowService.unsetPendingExtractEncryptionStateForFlow(resource.getId(), resource.getExtractEncryptionState())) {
                        resourceIterator.remove();
                    }
                    break;
                case FLOW_DRAFT:
                    if (!m_flowDraftService.unsetPendingExtractEncryptionStateForFlowDraft(resource.getId(), resource.getExtractEncryptionState())) {
                        resourceIterator.remove();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unexpected resource type");
            }
        }

        return mode;
    }

    enum ResourceType {
        DATASOURCE,
        WORKBOOK,
        FLOW,
        FLOW_DRAFT
    }

    /**
     * Container for the ids of all workbooks, datasources, flows and flow drafts for which there is a pending encryption job.
     */
    static class BgJobIdsHolder {
        List<Integer> m_workbookIds;
        List<Integer> m_datasourceIds;
        List<Integer> m_flowIds;
        List<Integer> m_flowDraftIds;

        BgJobIdsHolder(List<Integer> workbookIds, List<Integer> datasourceIds, List<Integer> flowIds, List<Integer> flowDraftIds) {
            m_workbookIds = workbookIds;
            m_datasourceIds = datasourceIds;
            m_flowIds = flowIds;
            m_flowDraftIds = flowDraftIds;
        }

        /**
         * The sizes are added as int and widened to long on return.
         */
        public long size() {
            return m_workbookIds.size() + m_datasourceIds.size() + m_flowIds.size() + m_flowDraftIds.size();
        }
    }

    /**
     * Maps encryption state to encryption job name.
     */
    private String getEncryptionJobNameForState(ExtractEncryptionState state) {
        switch (state) {
            case PendingEncryption:
                // These verbs are used only in the warning logged for resources that will not be
                // retried.
                return "encrypt";
            case PendingDecryption:
                return "decrypt";
            case PendingRekey:
                return "rekey";
            default:
                throw new IllegalArgumentException("unexpected encryption state");
        }
    }

    /**
     * Maps content type to resource type
     */
    private String getContentNameForContentType(final ContentType contentType) {
        switch (contentType) {
            case WORKBOOK:
                // These names are also job arguments and search arguments. "Workbook" and
                // "Datasource" must match the cases in getResourceIds, or queued jobs will not be
                // recognized.
                return "Workbook";
            case DATASOURCE:
                return "Datasource";
            case FLOW:
                return "Flow";
            case FLOW_DRAFT:
                return "Flow Draft";
            default:
                throw new IllegalArgumentException("unexpected content type: " + contentType);
        }
    }

    /**
     * Notifies user notification observers about a failed extract job on workbook/datasource/flow
     * @param resource   workbook/datasource/flow
     * @param failureTimestamp   time of the latest failure
     * @param state   resource encryption state
     */
    private void sendExtractEvent(IContentItemWithEncryptableExtracts resource,
                                  Date failureTimestamp, ExtractEncryptionState state) {
        // The site lookup happens before the state check, so it runs even when no event is sent.
        String siteLuid = m_siteService.getSite(resource.getSiteId()).getLuid();

        ExtractUserNotificationType notificationType = null;
        switch (state) {
            case PendingDecryption:
                notificationType = ExtractUserNotificationType.DECRYPTION_FAILED;
                break;
            case PendingEncryption:
                notificationType = ExtractUserNotificationType.ENCRYPTION_FAILED;
                break;
            case PendingRekey:
                notificationType = ExtractUserNotificationType.REKEY_FAILED;
                break;
            default:
                // States other than the three Pending* states log a warning and return without
                // notifying anyone.
                m_logger.warn("Extract encryption state {} does not require notification", state);
                return;
        }

        final IExtractUserNotificationData notificationData = new ExtractUserNotificationData()
                .withNotificationType(notificationType)
                .withContentItem(resource)
                .withSiteLuid(siteLuid)
                .withLastFailedJobTimestamp(failureTimestamp.toInstant());

        m_userNotificationObservable.notifyObservers(notificationData);
    }

    /**
     * Sends a notification about an encryption/decryption job failure.
     */
    private void sendNotificationOnFailure(IContentItemWithEncryptableExtracts resource, ExtractEncryptionMode mode) {
        IBackgroundJob latestFailedJob = m_backgroundJobService.findLastFailedJobByTypeAndArgs(
            getBackgrounderJobTypeForEncryptionState(resource, resource.getExtractEncryptionState()),
            // Notice: the encryption type arg is not part of the search args
            getContentNameForContentType(resource.getType()), resource.getId(), resource.getName());
        Date failedJobTime;
        // Without a matching failed job, the current time stands in for the failure time, so the
        // notification is still sent.
        if (latestFailedJob != null) {
            failedJobTime = latestFailedJob.getCompletedAt();
        } else {
            m_logger.warn(
                "Unable to find latest failed background job for '{}' (type={} id={}). " +
                "Using current datetime to approximate latest failure time.",
                resource.getName(), getContentNameForContentType(resource.getType()), resource.getId());
            failedJobTime = new Date();
        }

        // The observer event is always sent. The email below depends on the feature flag.
        sendExtractEvent(resource, failedJobTime, resource.getExtractEncryptionState());

        if (!m_featureActivationService.isFeatureActive("DisableTraditionalExtractEmailNotifications")) {
            // Only send the traditional extract notification email if the feature is not active
            m_notification.sendNotificationOnFailure(resource, failedJobTime,
                    // if site encryption mode is not enforced, then encryption is optional and failure
                    // here is low priority
                    mode != ExtractEncryptionMode.ENABLED);
        }
    }

    /**
     * Called for resources whose encryption jobs have failed too many times in a row. Unsets the resources'
     * pending encryption state, and then sends a notification for each of them.
     */
    private int handleFailedEncryptionJobs(List<IContentItemWithEncryptableExtracts> failedJobs) {
        Preconditions.checkNotNull(failedJobs);
        // The caller only calls this with a non-empty failed list. An empty list fails here.
        Preconditions.checkArgument(failedJobs.size() > 0);

        // Group by site id. This allows us to (potentially) do one transaction per site to check
        // encryption mode.
        Map<Integer, List<IContentItemWithEncryptableExtracts>> resourcesBySite = new HashMap<>();
        // Groups resources by site so the site's encryption mode is read and locked once per site
        // rather than once per resource.
        for (IContentItemWithEncryptableExtracts f : failedJobs) {
            Integer siteId = f.getSiteId();
            List<IContentItemWithEncryptableExtracts> list = resourcesBySite.get(siteId);
            if (list != null) {
                list.add(f);
            } else {
                list = new ArrayList<>();
                list.add(f);
                resourcesBySite.put(siteId, list);
            }
        }

        int count = 0;
        for(Map.Entry<Integer, List<IContentItemWithEncryptableExtracts>> entry : resourcesBySite.entrySet()) {
            List<IContentItemWithEncryptableExtracts> failedResources = entry.getValue();
            Integer siteId = entry.getKey();

            // Unsets pending state under the site lock and removes from failedResources every
            // resource that could not be unset. The count and notifications below therefore cover
            // only resources that were actually unset.
            final ExtractEncryptionMode mode = unsetPendingEncryptionState(siteId, failedResources);
            count += failedResources.size();
            for (IContentItemWithEncryptableExtracts failedResource : failedResources) {
                m_logger.warn("Failed to {} '{}' (type={} id={}) and won't try again.", getEncryptionJobNameForState(failedResource.getExtractEncryptionState()), failedResource.getName(),
                        getContentNameForContentType(failedResource.getType()), failedResource.getId());

                // Each notification is isolated so one failure does not skip the rest. The pending
                // state is already unset at this point, so a missed notification is not retried.
                try {
                    sendNotificationOnFailure(failedResource, mode);
                } catch (Exception e) {
                    m_logger.error("Failed to send notification on failure, for '{}' (type={} id={})", failedResource.getName(),
                            getContentNameForContentType(failedResource.getType()), failedResource.getId(), e);
                }

            }
        }
        return count;
    }

    /**
     * Finds those resources from a list of candidates which have failed their most recent
     * encryption jobs too many times.
     *
     * @param pendingResources  list of workbooks/datasources/flows (with pending encryption jobs)
     * @return   those of pendingResources which have failed their most recent encryption jobs too many times
     */
    private List<IContentItemWithEncryptableExtracts> findFailedEncryptionJobs(List<IContentItemWithEncryptableExtracts> pendingResources) {
        Preconditions.checkNotNull(pendingResources);

        final List<IContentItemWithEncryptableExtracts> failedJobs = new ArrayList<>();
        for (IContentItemWithEncryptableExtracts resource : pendingResources) {
            String resourceType = getContentNameForContentType(resource.getType());
            ExtractEncryptionState encState = resource.getExtractEncryptionState();
            String jobType = getBackgrounderJobTypeForEncryptionState(resource, encState).getJobType();

            boolean hasFailedLatestJobs;
            // Flow and flow draft jobs are matched by id plus flow encryption type, while workbook
            // and data source jobs are matched by content name plus id. This follows the argument
            // layouts read in getResourceIds.
            if (resource.getType().equals(ContentType.FLOW)) {
                hasFailedLatestJobs = m_backgroundJobService.hasFailedLatestJobsWithArgs(m_maxFailures, jobType, resource.getId(), FlowEncryptionType.FLOW.value());
            } else if (resource.getType().equals(ContentType.FLOW_DRAFT)) {
                hasFailedLatestJobs = m_backgroundJobService.hasFailedLatestJobsWithArgs(m_maxFailures, jobType, resource.getId(), FlowEncryptionType.FLOW_DRAFT.value());
            } else {
                hasFailedLatestJobs = m_backgroundJobService.hasFailedLatestJobsWithArgs(m_maxFailures, jobType, resourceType, resource.getId());
            }
            if (hasFailedLatestJobs) {
                failedJobs.add(resource);
            }
        }

        return failedJobs;
    }

    /**
     * Returns up to maxResourcesToReturn resources of one type that are in a Pending* state and
     * have no job in currentJobs. On the way, it unsets and notifies for any resource that has
     * failed too often. A budget of 0 returns an empty list without querying.
     */
    private List<IContentItemWithEncryptableExtracts> findResourcesAndHandleFailedEncryptionJobs(int maxResourcesToReturn, ResourceType resourceType, List<Integer> currentJobs) {
        Preconditions.checkArgument(maxResourcesToReturn >= 0);
        Preconditions.checkNotNull(currentJobs);

        final List<IContentItemWithEncryptableExtracts> result = new ArrayList<>();

        int startIndex = 0;  // id of last resource in previous fetch
        int unsetResources = 0; // overall number of resources for which we unset pending state
        boolean moreResourcesExist = true;
        // Pages through pending resources until the budget is used up or a short page shows the
        // end. Resources dropped as failed do not use up budget, so the loop fetches again to fill
        // those slots. For example, asking for 5 and getting 5 with 2 failed keeps 3, and the next
        // fetch asks for 2.
        while (maxResourcesToReturn > 0 && moreResourcesExist) {
            List<IContentItemWithEncryptableExtracts> resources = new ArrayList<>();

            switch (resourceType) {
                case WORKBOOK:
                    resources.addAll(m_workbookService.findSubsetOfWorkbooksWithPendingEncryptionState(maxResourcesToReturn, startIndex, currentJobs));
                    break;
                case DATASOURCE:
                    resources.addAll(m_datasourceService.findSubsetOfDatasourcesWithPendingEncryptionState(maxResourcesToReturn, startIndex, currentJobs));
                    break;
                case FLOW:
                    resources.addAll(m_flowService.findSubsetOfFlowsWithPendingEncryptionState(maxResourcesToReturn, startIndex, currentJobs));
                    break;
                case FLOW_DRAFT:
                    resources.addAll(m_flowDraftService.findSubsetOfFlowDraftsWithPendingEncryptionState(maxResourcesToReturn, startIndex, currentJobs));
                    break;
            }

            // a full page means there may be more resources to fetch
            moreResourcesExist = (maxResourcesToReturn == resources.size());

            // if we have results, update our next lookup index using the last element. if we don't, assume
            // the end was reached.
            if (resources.size() > 0) {
                // The page's last id is taken before failed resources are removed, so the next
                // fetch resumes after every row already examined, including the failed ones.
                startIndex = resources.get(resources.size()-1).getId();
            }

            // Find those resources whose encryption job has failed too many times.
            List<IContentItemWithEncryptableExtracts> failedResources = findFailedEncryptionJobs(resources);
            if (failedResources.size() > 0) {
                // Exclude failed jobs from this iteration
                resources.removeAll(failedResources);

                // For these resources unset pending state and notify administrator.
                unsetResources += handleFailedEncryptionJobs(failedResources);
            }

            result.addAll(resources);

            // Only resources kept in the result reduce the budget.
            maxResourcesToReturn = maxResourcesToReturn - resources.size();
        }

        String entityType = "";
        switch (resourceType) {
            case WORKBOOK:
                entityType = "workbooks";
                break;
            case DATASOURCE:
                entityType = "data sources";
                break;
            case FLOW:
                entityType = "flows";
                break;
            case FLOW_DRAFT:
                entityType = "flow drafts";
                break;
        }

        m_logger.info("Found {} {} which are in Pending* encryption state without corresponding encryption job.", result.size(), entityType);
        m_logger.info("Unset Pending* state for {} {} which failed their encryption jobs more than {} times", unsetResources, entityType, m_maxFailures);

        return result;
    }

    /**
     * Fetches up to some necessary number of resources with pending encryption state from the database.
     *
     * @param bgJobsIds holder object with all encryption jobs in the queue
     * @return list of workbooks, datasources, flows and flow drafts which need encryption jobs
     */
    private List<IContentItemWithEncryptableExtracts> findResourcesWhichNeedEncryptionJobs(BgJobIdsHolder bgJobsIds) {
        Preconditions.checkNotNull(bgJobsIds);

        // Free queue slots. runOnce returns early when the queue is full, so this is at least 1
        // here. Each queued job adds exactly one id to the holder, so the holder size equals the
        // job count. For example, a limit of 10 with 3 jobs queued leaves 7 slots.
        int remainingBackgrounderJobs = (int)(m_maxEncryptionJobs - bgJobsIds.size());

        m_logger.info("Allowed to queue {} encryption jobs at this time.", remainingBackgrounderJobs);

        final List<IContentItemWithEncryptableExtracts> result = new ArrayList<>();
        result.addAll(findResourcesAndHandleFailedEncryptionJobs(remainingBackgrounderJobs, ResourceType.WORKBOOK, bgJobsIds.m_workbookIds));
        // Each later type gets only the slots the earlier types left unused, so the combined
        // result never exceeds remainingBackgrounderJobs. For example, with 7 slots and 5
        // workbooks found, data sources get 2 slots, and flows and flow drafts get the rest.
        result.addAll(findResourcesAndHandleFailedEncryptionJobs(remainingBackgrounderJobs - result.size(), ResourceType.DATASOURCE, bgJobsIds.m_datasourceIds));
        result.addAll(findResourcesAndHandleFailedEncryptionJobs(remainingBackgrounderJobs - result.size(), ResourceType.FLOW, bgJobsIds.m_flowIds));
        result.addAll(findResourcesAndHandleFailedEncryptionJobs(remainingBackgrounderJobs - result.size(), ResourceType.FLOW_DRAFT, bgJobsIds.m_flowDraftIds));

        return result;
    }

    /**
     * Queues encryption background jobs for workbooks/datasources/flows/flow drafts.
     * @param resources  resources which need encryption jobs
     */
    private void queueEncryptionJobs(List<IContentItemWithEncryptableExtracts> resources) {
        // Preconditions
        Preconditions.checkNotNull(resources);
        // runOnce only calls this when at least one resource was found. An empty list fails here.
        Preconditions.checkArgument(!resources.isEmpty());

        for (IContentItemWithEncryptableExtracts resource : resources) {
            ExtractEncryptionActionType action = getEncryptionActionFromEncState(resource.getExtractEncryptionState());

            if (resource.getType().equals(ContentType.FLOW)) {
                // Flow and flow draft jobs are queued under the site's service process user.
                // Workbook and data source jobs go through the base class.
                final IAuthenticatedUser user =  m_authorizationService.getAuthenticatedServiceProcessUser(resource.getSiteId());
                m_flowService.queueFlowExtractBackgroundJob(user, (IFlow) resource, getFlowBgJobTypeFromAction(action));
            } else if (resource.getType().equals(ContentType.FLOW_DRAFT)) {
                final IAuthenticatedUser user =  m_authorizationService.getAuthenticatedServiceProcessUser(resource.getSiteId());
                m_flowDraftService.queueFlowDraftExtractJob(user, (IFlowDraft) resource, getFlowBgJobTypeFromAction(action));
            } else {
                queueBackgroundJobForContentItem(action, resource);
            }
        }
    }


    private void handleFlowEncryptionJob(IBackgroundJob encryptionJob, List<Integer> flowIds , List<Integer> flowDraftIds) {
        final List<Object> args = encryptionJob.getArgs();
        // The first argument must be an Integer id, or the cast throws ClassCastException.
        int resourceId = (Integer)args.get(0);

        // Flow encryption jobs carry the id first, optionally followed by the flow encryption type.
        // Without the type, the job belongs to a regular flow.
        if (args.size() < 2) {
            flowIds.add(resourceId);
            return;
        }
        FlowEncryptionType encryptionType = FlowEncryptionType.fromValue((Integer) args.get(1));

        switch (encryptionType) {
            case FLOW:
                flowIds.add(resourceId);
                break;
            case FLOW_DRAFT:
                flowDraftIds.add(resourceId);
                break;
            default:
                throw new IllegalArgumentException("Unsupported flow encryption type: " + encryptionType);
        }
    }

    /**
     * Collects the ids of the resources targeted by the given encryption jobs.
     * @param backgroundJobs  list of encryption jobs in the background job queue
     * @return   holder object for workbook/datasource/flow/flow draft ids
     */
    private BgJobIdsHolder getResourceIds(List<IBackgroundJob> backgroundJobs) {
        Preconditions.checkNotNull(backgroundJobs);

        final List<Integer> workbookIds = new ArrayList<>();
        final List<Integer> datasourceIds = new ArrayList<>();
        final List<Integer> flowIds = new ArrayList<>();
        final List<Integer> flowDraftIds = new ArrayList<>();

        for (IBackgroundJob backgroundJob : backgroundJobs) {
            final List<Object> args =  backgroundJob.getArgs();

            // NOTE: flow jobs need special checks to find the flow id as it could be either a regular flow
            // or a flow draft.
            if (S_FLOW_ENCRYPTION_JOBS.contains(backgroundJob.getJobType())) {
                handleFlowEncryptionJob(backgroundJob, flowIds, flowDraftIds);
                continue;
            }
            // Extract jobs carry the content name followed by the resource id.
            final String resourceType = (String)args.get(0);
            final Integer resourceId = (Integer)args.get(1);

            switch (resourceType) {
                case "Workbook":
                    workbookIds.add(resourceId);
                    break;
                case "Datasource":
                    datasourceIds.add(resourceId);
                    break;
                default:
                    // Any other content name throws. The exception propagates out of runOnce, and
                    // run logs and rethrows it, so nothing is queued in that pass.
                    throw new IllegalArgumentException("unknown resource type " + resourceType);
            }
        }
        return new BgJobIdsHolder(workbookIds, datasourceIds, flowIds, flowDraftIds);
    }

    /**
     * Gets not completed encryption jobs from the database
     *
     * @return list of not completed jobs whose type is one of S_ENCRYPTION_JOB_NAMES
     */
    private List<IBackgroundJob> getCurrentEncryptionJobs() {
        // The result includes queued and running jobs of every encryption type, and its size is
        // the busy count in runOnce.
        return m_backgroundJobService.findNotCompletedJobsByType(S_ENCRYPTION_JOB_NAMES);
    }

    /**
     * Method which actually implements the maintenance logic.
     * It gets current number of encryption jobs in the queue, and if this number is less than allowed, finds resources
     * without encryption jobs, and queues jobs for them.
     *
     * @return true if the jobs queued filled all free slots of the queue, so we might have more things to do. false if
     * one of the following conditions is met:
     *   - there are too many encryption jobs already queued
     *   - fewer resources need encryption jobs than there are free slots
     */
    private boolean runOnce() {
        // Get encryption jobs which are currently in queue
        List<IBackgroundJob> encryptionJobs = getCurrentEncryptionJobs();
        long busy = encryptionJobs.size();
        // A full or overfull queue skips the pass and returns false, so no follow-up task is
        // queued. This also keeps the slot count passed to the finders positive.
        if (busy >= m_maxEncryptionJobs) {
            m_logger.info("Skipping encryption maintenance. Backgrounders busy with {} encryption jobs.",
                    busy);
            return false;
        }

        m_logger.info("Running encryption maintenance. Backgrounders currently have {} encryption jobs.",
                busy);

        // Wrap ids of all resources with pending encryption jobs in a container
        final BgJobIdsHolder bgJobsIds = getResourceIds(encryptionJobs);
        // At this point we know ids of all resources for which there are not completed encryption jobs.
        // Let's find some resources which need encryption jobs.
        List<IContentItemWithEncryptableExtracts> resourcesWhichNeedEncryptionJobs = findResourcesWhichNeedEncryptionJobs(bgJobsIds);
        // Queue encryption jobs for these resources
        if (resourcesWhichNeedEncryptionJobs.size() > 0) {
            // Every resource found here fits in a free slot, because the finders were capped at
            // the remaining capacity.
            m_logger.info("Detected {} workbooks/datasources/flows which need encryption job", resourcesWhichNeedEncryptionJobs.size());
            queueEncryptionJobs(resourcesWhichNeedEncryptionJobs);
        } else {
            m_logger.info("There are no workbooks/datasources/flows which need encryption job");
        }
        // if we have more work to do, check to see if we filled up the complete queue
        return (resourcesWhichNeedEncryptionJobs.size() == m_maxEncryptionJobs - busy);
    }

    /**
     * Creates encryption maintenance task which can be queued to background job queue.
     * @param checkQueueForDups  if true, then method would check if encryption maintenance task is already queued,
     *        and it would bail out if there is one.
     */
    private boolean addEncryptionMaintenanceTaskToBackgroundJobQueue(boolean checkQueueForDups) {

        // The follow-up path passes false, so a follow-up is queued even while another maintenance
        // task is not yet completed.
        if (checkQueueForDups) {
            // First, check if there is an encryption maintenance task already queued.
            // Note, that this check is a best-effort thing and not perfect.
            final List<String> jobTypes = Collections.singletonList(BackgroundJobType.ExtractEncryptionMaintenance.getJobType());
            final List<IBackgroundJob> jobs = m_backgroundJobService.findNotCompletedJobsByType(jobTypes);
            if (jobs.size() > 0) {
                m_logger.info("Encryption maintenance task already queued. Not queueing another one.");
                return false;
            }
        }

        m_logger.info("Queuing encryption maintenance task");

        BackgroundJobParams.Builder jobParamsBuilder = BackgroundJobParams.builder(BackgroundJobType.ExtractEncryptionMaintenance);
        // The timestamp argument makes the args of each queued maintenance task distinct.
        jobParamsBuilder.withArgs(Long.toString(System.currentTimeMillis()));

        final IBackgroundJob job = m_backgroundJobService.queueJob(jobParamsBuilder.build());
        // A null job means the queue refused the task, and false is returned to the caller.
        boolean success = job != null;
        if (!success) {
            m_logger.error("Failed to queue encryption maintenance task.");
        }
        return success;
    }

    /**
     * Queues encryption maintenance task if there isn't one already queued.
     */
    @Override
    public boolean addTaskToBackgroundJobQueue() {
        return addEncryptionMaintenanceTaskToBackgroundJobQueue(true);
    }

    public void run() {
        // When extract encryption is disabled, this returns without checking the queue or queueing
        // a follow-up.
        if (!m_adminService.isExtractEncryptionEnabled()) {
             return;
        }

        try {
            m_logger.info("Started encryption maintenance");
            // Whether or not there is more work available after this job is done.
            if (runOnce()) {
                // Queue one more encryption maintenance task, to check for more work after this
                // job is done.
                m_logger.info("Adding followup encryption maintenance task to the background job queue.");
                // The result is ignored. If queueing fails it is only logged, and later
                // maintenance depends on addTaskToBackgroundJobQueue being called again.
                addEncryptionMaintenanceTaskToBackgroundJobQueue(false);
            }
        } catch (Exception e) {
            // Log the error, then rethrow.
            m_logger.error("Caught exception while running encryption maintenance ", e);
            // The exception is rethrown after logging, so the failure reaches the caller. The
            // finally block logs completion either way.
            throw e;
        } finally {
            m_logger.info("Finished encryption maintenance");
        }
    }
}
