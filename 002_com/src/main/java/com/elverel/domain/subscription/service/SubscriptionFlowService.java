/*
 * Manages subscriptions that email a flow's outputs to users and groups on a schedule, built on a
 * general subscription service and a DAO of subscription-flow records. Each public operation first
 * checks that the feature is on, through either the site setting or the global feature flag, then
 * checks the caller's rights, and only then reads or changes data. Creation validates the subject
 * and message text, then hands one combined parameter object to the subscription service. When a
 * flow's run spec or schedule changes, `syncSubscriptionFlows` deletes subscriptions for output
 * steps that are gone, repoints the rest at the new run spec, and moves them to the new schedule,
 * in that order.
 */
package com.elverel.domain.subscription.service;

import com.google.common.base.Preconditions;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowDetailsParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowEmailContent;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowMetadataParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionFlowService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.SubscriptionFlowImpl;
import com.elverel.domain.subscription.SubscriptionMessage;
import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.subscription.SubscriptionResult;
import com.elverel.domain.subscription.dao.ISubscriptionFlowDao;
import com.elverel.domain.subscription.entity.SubscriptionFlow;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.Schedule;
import com.elverel.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as a Spring bean under an explicit name, and implements `ISubscriptionFlowService` so
 * callers depend on the interface.
 */
@Component("VizPortalSubscriptionFlowService")
public class SubscriptionFlowService implements ISubscriptionFlowService {
    
    protected Logger m_logger = LoggerFactory.getLogger(SubscriptionFlowService.class);
    /**
     * Limits are counts of Unicode characters in the trimmed text, not raw `String.length()`
     * values, so a character stored as a surrogate pair counts once.
     */
    private static final int MAX_SUBJECT_LENGTH = 256;
    private static final int MAX_MESSAGE_TEXT_LENGTH = 2000;

    private final IFeatureFlagService m_featureFlagService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ISubscriptionService m_subscriptionService;
    private final IContentActionsPermissions m_flowActionsPermissionsHelper;
    private final ISubscriptionFlowDao m_subscriptionFlowDao;
    private final IAuthorizationService m_authorizationService;
    private final ISchedulingService m_schedulingService;

    /**
     * Field-injected rather than passed to the constructor, so it is still null while the
     * constructor runs. It is used only to list a flow's output steps when working out which steps
     * were removed.
     */
    @Autowired
    IFlowService m_flowService;

    @Autowired
    public SubscriptionFlowService(
            IFeatureFlagService featureFlagService,
            ISiteSettingsService siteSettingsService,
            ISubscriptionService subscriptionService,
            IContentActionsPermissions flowActionsPermissionsHelper,
            ISubscriptionFlowDao subscriptionFlowDao, 
            IAuthorizationService authorizationService,
            ISchedulingService schedulingService) {
        m_featureFlagService = featureFlagService;
        m_siteSettingsService = siteSettingsService;
        m_subscriptionService = subscriptionService;
        m_flowActionsPermissionsHelper = flowActionsPermissionsHelper;
        m_subscriptionFlowDao = subscriptionFlowDao;
        m_authorizationService = authorizationService;
        m_schedulingService = schedulingService;
    }

    /**
     * Create subscription entity and subscription flow associated to it for every user-subscription info present in SubscriptionFlowParams.
     *
     * @param user the     user
     * @param flowRunSpec  flowRunSpec
     * @param subscriptionFlowParams  subscriptionFlowParams
     * @return Returns ids of subscriptions created.
     * Only flow owner has permissions to create subscriptions for that flow.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> findOrCreateSubscriptionFlows(IAuthenticatedUser user, IFlowRunSpec flowRunSpec,
            SubscriptionFlowParams subscriptionFlowParams) {
        // The site-level setting is checked before anything else, so a disabled site fails with
        // `UnsupportedOperationException` even when the other arguments are invalid.
        verifyFlowSubscriptionEnabled(user.getSiteId());

        Preconditions.checkNotNull(flowRunSpec);
        // Only the exact owner of the flow passes. Other users are refused even if they hold
        // manage rights on the flow.
        verifyUserPermissionToCreateUpdate(user, flowRunSpec.getFlow().getOwnerId());
        // Sanitizing runs before the target-id check below because it throws
        // `IllegalArgumentException` for null params or null sub-objects, which keeps the next
        // line from hitting a null pointer.
        SubscriptionFlowParams sanitizedParams = sanitizeParams(subscriptionFlowParams, flowRunSpec.getId());

        // The flow behind the run spec must be the subscription target. For example, a run spec of
        // flow 12 paired with target id 15 fails with `IllegalArgumentException`.
        Preconditions.checkArgument(
                flowRunSpec.getFlow().getId() == subscriptionFlowParams.getSubscriptionFlowMetaDataParams().getTargetId());

        SubscriptionFlowMetadataParams subscriptionFlowMetadataParams = sanitizedParams.getSubscriptionFlowMetaDataParams();
        SubscriptionFlowDetailsParams subscriptionFlowDetailsParams = sanitizedParams.getSubscriptionFlowDetailsParams();
        // Tight mapping between what is required in SubscriptionService to set up the requisite objects related to the subscription,
        // and what's provided in the parameters.
        SubscriptionParameter sanitizedParameters = new SubscriptionParameter(subscriptionFlowMetadataParams.getScheduleId(),
                subscriptionFlowMetadataParams.getSubject(), ContentType.FLOW,
                subscriptionFlowMetadataParams.getTargetId(), null, subscriptionFlowMetadataParams.getUserIds(),
                subscriptionFlowDetailsParams.getGroupIds(), ISubscription.DataConditionType.Always,
                new SubscriptionMessage(subscriptionFlowMetadataParams.getMessage()), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, null, null,
                subscriptionFlowDetailsParams);
        // Users come from the metadata params and groups from the details params. The details
        // object, which carries the run spec id written in by `sanitizeParams`, travels inside the
        // parameter so the subscription service can create the linked subscription-flow records.
        SubscriptionResult result = m_subscriptionService.createSubscriptions(user, sanitizedParameters);
        // Only the subscriptions in the result's created list are returned, mapped to their ids.
        return result.getCreatedSubscriptions().stream().map(x -> x.getId()).collect(Collectors.toList());
    }

    /**
     * Delete subscriptionFlow associated with the provided flowRunSpec and schedule
     *
     * @param user the     user
     * @param flowRunSpec  flowRunSpec
     * @param scheduleId  scheduleId
     * @return Number of subscriptions deleted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteSubscriptionFlowsByFlowRunSpecAndSchedule(IAuthenticatedUser user, IFlowRunSpec flowRunSpec, int scheduleId) {
        // Unlike creation and reads, this path checks the global feature flag, not the per-site
        // setting.
        verifyFlowSubscriptionFeatureFlagEnabled();
        Preconditions.checkNotNull(flowRunSpec);
        // The caller needs the `MANAGE_FLOW` action on the flow. Ownership is not required here.
        verifyUserPermissionForAction(user, ContentAction.MANAGE_FLOW, flowRunSpec.getFlow().getId());

        int flowRunSpecId = flowRunSpec.getId();
        int siteId = user.getSiteId();
        // Matches records by run spec, site and schedule together. Records for the same run spec
        // under another schedule are left alone.
        List<SubscriptionFlow> subscriptionFlows = m_subscriptionFlowDao.findAllByFlowRunSpecAndSchedule(flowRunSpecId, siteId, scheduleId);
        if (subscriptionFlows.isEmpty()) {
            m_logger.info("No subscriptionFlow found for flowRunSpecId {}", flowRunSpecId);
            return 0;
        }

        List<Integer> toDelete = subscriptionFlows.stream()
                .map(x -> x.getSubscription().getId())
                .collect(Collectors.toList());

        // The deletion itself runs as the site's service process user. The caller's rights are
        // therefore enforced only by the `MANAGE_FLOW` check above.
        IAuthenticatedUser svcUser =  m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        m_subscriptionService.deleteSubscriptions(svcUser, toDelete);
        // Returns the number of subscription ids sent for deletion, one per subscription-flow
        // record found.
        return toDelete.size();
    }

    /**
     * Delete subscriptionFlow associated with the provided flowId
     *
     * @param user the     user
     * @param flowId  flowId
     * @return Number of subscriptions deleted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteSubscriptionFlowsByFlowId(IAuthenticatedUser user, int flowId) {
        // Delegates straight to the subscription service with the caller. No feature or permission
        // check is made in this method.
        return m_subscriptionService.deleteAllSubscriptionsForFlow(user, flowId);
    }

    //Validates values provided by the user, sets flow run spec in params
    private SubscriptionFlowParams sanitizeParams(SubscriptionFlowParams subscriptionFlowParams, int flowRunSpecId) {
        // Either sub-object being null is rejected the same way as a null params object.
        if (subscriptionFlowParams == null || subscriptionFlowParams.getSubscriptionFlowMetaDataParams() == null
                || subscriptionFlowParams.getSubscriptionFlowDetailsParams() == null) {
            throw new IllegalArgumentException ("The subscriptionFlow argument cannot be null");
        }
        final SubscriptionFlowMetadataParams subscriptionFlowMetadataParams = subscriptionFlowParams.getSubscriptionFlowMetaDataParams();
        final SubscriptionFlowDetailsParams subscriptionFlowDetailsParams = subscriptionFlowParams.getSubscriptionFlowDetailsParams();
        // Builds new parameter objects instead of changing the caller's. Only the subject and
        // message are transformed; creator, users, target and schedule are copied as given.
        final SubscriptionFlowMetadataParams sanitizedMetadataParams =
                new SubscriptionFlowMetadataParams(
                        subscriptionFlowMetadataParams.getCreatorId(),
                        subscriptionFlowMetadataParams.getUserIds(),
                        subscriptionFlowMetadataParams.getTargetId(),
                        sanitizeSubject(subscriptionFlowMetadataParams.getSubject()),
                        sanitizeMessage(subscriptionFlowMetadataParams.getMessage()),
                        subscriptionFlowMetadataParams.getScheduleId()
                        );
        // The run spec id is always taken from the method argument, so any run spec id the caller
        // put in the details params is replaced.
        final SubscriptionFlowDetailsParams sanitizedSubscriptionFlowDetailsParams =
                new SubscriptionFlowDetailsParams(
                        subscriptionFlowDetailsParams.getGroupIds(),
                        subscriptionFlowDetailsParams.getOutputId(),
                        flowRunSpecId,
                        subscriptionFlowDetailsParams.getIncludeOutputData(),
                        subscriptionFlowDetailsParams.getIncludeLinkToOutputData(),
                        subscriptionFlowDetailsParams.getShowRowsInEmailBody(),
                        subscriptionFlowDetailsParams.getAttachOutputData(),
                        subscriptionFlowDetailsParams.getAttachedOutputDataFormat()
            );
        return new SubscriptionFlowParams(sanitizedSubscriptionFlowDetailsParams, sanitizedMetadataParams);
    }

    private String sanitizeSubject (String subject) {
        // `isBlank` treats null, empty and whitespace-only subjects alike, so each fails with
        // `SUBSCRIPTION_SUBJECT_BLANK`.
        if (StringUtils.isBlank(subject)) {
            // Validation error. Subject may not be blank
            throw new SubscriptionException (ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_SUBJECT_BLANK);
        }
        // Length is measured on trimmed text, but the subject is returned untrimmed. A subject of
        // 250 characters plus 10 trailing spaces counts as 250, passes the 256 limit, and is kept
        // with its spaces.
        verifyStringLength(subject, SubscriptionFlowService.MAX_SUBJECT_LENGTH, ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_SUBJECT_TOO_LONG);
        // Subjects should not have whitespace removed at this point
        return subject;
    }

    // Sanitize message text
    // Allow subscription messages to be unset
    private String sanitizeMessage (String messageText) {
        // A whitespace-only message such as three spaces becomes null, so it is stored as no
        // message rather than as blank text.
        if (messageText == null || StringUtils.isBlank(messageText)) {
            return null;
        } else {
            // Too-long messages fail with `SUBSCRIPTION_MESSAGE_TEXT_TOO_LONG` against the
            // 2000-character limit. As with the subject, the text is returned untrimmed.
            verifyStringLength(messageText, SubscriptionFlowService.MAX_MESSAGE_TEXT_LENGTH, ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_MESSAGE_TEXT_TOO_LONG);
        }
        return messageText;
    }

    // Enforce maximum counts of Unicode characters, rather than raw string lengths.
    // See UnicodeUtils.getUnicodeCharacterCount()
    private void verifyStringLength(String str, int maxSize, ISubscriptionErrorResult.SubscriptionErrorType errorType) {
        // Callers pass only non-blank strings, so `str` is never null here.
        final String trimmedStr = str.trim();
        if (UnicodeUtils.getUnicodeCharacterCount(trimmedStr) > maxSize) {
            final SubscriptionException e = new SubscriptionException(errorType);
            // The limit is attached as a `MAX_LENGTH` parameter on the exception, e.g. "256", so
            // the error can report the allowed size.
            e.addParam("MAX_LENGTH", maxSize + "");
            throw e;
        }
    }

    // Returns null if no subscriptions found
    @Override
    @Transactional (readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISubscriptionFlow getSubscriptionForFlowRunSpecAndSchedule(IAuthenticatedUser user, IFlowRunSpec flowRunSpec, int scheduleId) {
        // Reading also requires the per-site setting. The read check that follows is skipped for
        // service process users.
        verifyFlowSubscriptionEnabled(user.getSiteId());
        // Users only allowed to see subscriptions pointing to a flow they can read
        verifyUserReadPermissions(user, flowRunSpec.getFlow().getId());
        // Counting first lets the method return null when nothing matches, without fetching an
        // entity.
        int count = m_subscriptionFlowDao.getCountByFlowRunSpecIdAndScheduleId(flowRunSpec.getId(), user.getSiteId(), scheduleId);
        if (count <= 0) {
            return null;
        }
        SubscriptionFlow subscriptionFlow = m_subscriptionFlowDao.findOneByFlowRunSpecIdAndScheduleId(flowRunSpec.getId(), user.getSiteId(), scheduleId);
        // Wraps a single representative record together with the total count of matching
        // subscription flows.
        return new SubscriptionFlowImpl(subscriptionFlow, count);
    }

    /**
     * Groups the subscriptions on a run spec and schedule by identical email content and lists the
     * recipients of each group.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<SubscriptionFlowEmailContent> getDistinctSubscriptionContentsForFlowRunSpecIdScheduleId(IAuthenticatedUser user, IFlowRunSpec flowRunSpec, int scheduleId) {
        verifyFlowSubscriptionEnabled(user.getSiteId());
        Preconditions.checkNotNull(flowRunSpec);

        // Verify that user can see the target flowRunSpec:
        verifyUserReadPermissions(user, flowRunSpec.getFlow().getId());

        int flowRunSpecId = flowRunSpec.getId();
        int siteId = user.getSiteId();
        // If no distinct contents exist, the empty list is returned without extra queries.
        List<SubscriptionFlowEmailContent> result = new ArrayList<>();
        List<SubscriptionFlowEmailContent> emailList = m_subscriptionFlowDao.getDistinctEmailContentsByFlowRunSpecIdScheduleId(flowRunSpecId, siteId, scheduleId);

        // Query to get user ids for each distinct email content group
        for (SubscriptionFlowEmailContent email : emailList) {
            // Runs one recipient query per distinct content. Three distinct emails therefore cost
            // four DAO calls in all.
            List<Integer> userIds = m_subscriptionFlowDao.getUserIdsByFlowRunSpecIdScheduleIdEmailContent(flowRunSpecId, siteId, scheduleId, email);

            // Rebuilds the content with the same fields plus the recipient ids, because the
            // distinct-content rows carry no user list.
            SubscriptionFlowEmailContent newEmail = new SubscriptionFlowEmailContent(
                    email.getSubject(),
                    email.getMessage(),
                    email.getOutputId(),
                    email.getIncludeOutputData(),
                    email.getIncludeLinkToOutputData(),
                    email.getShowRowsInEmailBody(),
                    email.getAttachOutputData(),
                    email.getAttachedOutputDataFormat(),
                    userIds
            );
            result.add(newEmail);
        }
        return result;
    }

    // Users are only allowed to create subscriptions for flows they own
    private void verifyUserPermissionToCreateUpdate(IAuthenticatedUser user, int flowOwnerId) {
        // Plain id comparison against the flow's owner id. No capability lookup is made.
        if (user.getUserId() != flowOwnerId) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only flow owner can create flow subscriptions");
        }
    }

    private void verifyUserReadPermissions(IAuthenticatedUser user, int flowId) {
        // Service process users bypass the capability check completely.
        if (user.isServiceProcessUser()) {
            return;
        }
        // Requires the `read` capability on the flow itself, not on the run spec.
        if (! m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only users with read permissions for a flow may view its subscriptions.");
        }
    }

    /**
     * Gates on the per-site setting. Failure is reported as `UnsupportedOperationException` rather
     * than a permission error.
     */
    private void verifyFlowSubscriptionEnabled(int siteId) {
        if (!isFlowSubscriptionEnabledForSite(siteId)) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    @Override
    public boolean isFlowSubscriptionFeatureFlagEnabled() {
        // Evaluated with a null context argument, so the answer does not depend on the site or
        // user.
        return m_featureFlagService.isEnabled("FlowOutputSubscriptionsV1Enabled", null);
    }

    @Override
    public boolean isFlowSubscriptionEnabledForSite(int siteId) {
        return m_siteSettingsService.isFlowOutputSubscriptionsEnabled(siteId);
    }

    @Override
    public boolean isFlowSubscriptionAttachmentEnabledForSite(int siteId) {
        return m_siteSettingsService.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(siteId);
    }

    @Override
    public boolean isFlowSubscriptionDataInEmailBodyEnabled(int siteId) {
        return m_siteSettingsService.isFlowOutputSubscriptionsDataInEmailBodyEnabled(siteId);
    }

    /**
     * Global counterpart of `verifyFlowSubscriptionEnabled`. Of the methods shown, only the
     * run-spec-and-schedule delete uses it.
     */
    private void verifyFlowSubscriptionFeatureFlagEnabled() {
        if (!isFlowSubscriptionFeatureFlagEnabled()) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    private void verifyUserPermissionForAction(IAuthenticatedUser user, ContentAction action, int flowId) {
        if (!m_flowActionsPermissionsHelper.canPerformAction(action, user, flowId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    /**
     * Keeps existing subscriptions in line when a flow's schedule or run spec is replaced.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void syncSubscriptionFlows(IAuthenticatedUser user, Integer currentScheduleId, IFlowRunSpec currentFlowRunSpec, Integer newScheduleId, IFlowRunSpec newFlowRunSpec) {
        verifyFlowSubscriptionEnabled(user.getSiteId());
        // Permission is checked against the current flow. `newFlowRunSpec` is not checked here.
        verifyUserPermissionForAction(user, ContentAction.MANAGE_FLOW, currentFlowRunSpec.getFlow().getId());

        // Records are loaded with the flow's own site id. The list is loaded once and shared by
        // the three steps that follow.
        List<SubscriptionFlow> subscriptionFlows = m_subscriptionFlowDao.findAllByFlowRunSpecAndSchedule(
                currentFlowRunSpec.getId(), currentFlowRunSpec.getFlow().getSiteId(), currentScheduleId);
        if (newFlowRunSpec != null) { //The new flow schedule need not have a FlowRunSpec provided
            List<Integer> newStepIds = newFlowRunSpec.getOutputStepIds();
            // Deletion runs before the move. Deleted records have output ids missing from
            // `newStepIds`, so the move step, which only touches null ids or ids in `newStepIds`,
            // never repoints them.
            deleteSubscriptionFlowsForRemovedSteps(user, currentFlowRunSpec, newStepIds, subscriptionFlows);
            moveSubscriptionFlowsToNewFlowRunSpec(currentFlowRunSpec, newFlowRunSpec, newStepIds, subscriptionFlows);
        }
        // Runs even without a new run spec, so a schedule-only change still moves every loaded
        // subscription.
        updateSubscriptionFlowSchedule(currentScheduleId, newScheduleId, subscriptionFlows);
    }

    /**
     * Returns, per output step, the distinct attachment formats requested by subscriptions for
     * this run spec and task.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, List<ISubscriptionFlow.AttachedOutputFormat>> getDistinctAttachmentOutputFormatByFlowRunSpecIdTaskId(
            IAuthenticatedUser user,
            IFlowRunSpec flowRunSpec,
            int siteId,
            int taskId,
            List<Integer> outputStepIds
    ) {
        // Uses the `siteId` argument, not the user's site, for both the feature check and the
        // query.
        verifyFlowSubscriptionEnabled(siteId);
        // Requires `RUN_FLOW` rather than `MANAGE_FLOW`.
        verifyUserPermissionForAction(user, ContentAction.RUN_FLOW, flowRunSpec.getFlow().getId());

        return m_subscriptionFlowDao.getDistinctAttachmentOutputFormatByFlowRunSpecIdTaskId(
                flowRunSpec.getId(), siteId, taskId, outputStepIds);
    }


    /**
     * Update the subscription's schedule when the new flow has a different schedule
     * @param currentScheduleId current schedule Id
     * @param newScheduleId new schedule Id
     * @param subscriptionFlows subscription flow list
     */
    private void updateSubscriptionFlowSchedule(Integer currentScheduleId, Integer newScheduleId, List<SubscriptionFlow> subscriptionFlows) {
        // `Objects.equals` handles a null current id, so a change from null to 8 updates and a
        // change from 8 to 8 does nothing. A null new id never updates.
        if (newScheduleId != null && !Objects.equals(currentScheduleId, newScheduleId)) {
            ISchedule newSchedule = m_schedulingService.findScheduleById(newScheduleId);
            verifySchedule(newSchedule);

            // The structural object is cast to the `Schedule` entity type so it can be set on each
            // subscription.
            Schedule scheduleEntity = (Schedule) newSchedule.getStructuralObject();
            for (SubscriptionFlow subFlow : subscriptionFlows) {
                // Changes the loaded entities through a setter. No explicit save call is made in
                // this method.
                subFlow.getSubscription().setSchedule(scheduleEntity);
            }
        }
    }

    private void verifySchedule(ISchedule schedule) {
        // Accepts schedules whose action is `FLOW` or `SYSTEM`. Any other action fails with
        // `SUBSCRIPTION_INVALID_SCHEDULE_TYPE`, naming the schedule id.
        if (ISchedule.ScheduledAction.FLOW != schedule.getScheduledAction() && ISchedule.ScheduledAction.SYSTEM != schedule.getScheduledAction()) {
            throw new InvalidParameterException(
                    SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE,
                    String.format("Schedule %d is not a flow schedule.", schedule.getId()));
        }
    }

    /**
     * For subscriptions pointing to output steps on the new flow, set the subscription's FlowRunSpecId to point at the new FlowRunSpec
     * @param currentFlowRunSpec current flow run spec
     * @param newFlowRunSpec new flow run spec
     * @param newStepIds all output step Ids that remain on the new flow runspec
     * @param subscriptionFlows subscription list
     */
    private void moveSubscriptionFlowsToNewFlowRunSpec(IFlowRunSpec currentFlowRunSpec, IFlowRunSpec newFlowRunSpec, List<Integer> newStepIds, List<SubscriptionFlow> subscriptionFlows) {
        // Need to point all subscriptions at their correct flowRunSpecId
        HashSet<Integer> currentStepIds = new HashSet<>(newStepIds);

        // When the new run spec has no output step ids, no subscription is repointed, not even one
        // with a null output id.
        if (currentStepIds.size() > 0) {
            for (SubscriptionFlow subFlow: subscriptionFlows) {
                // A null output id, or an id kept on the new spec, moves the subscription. With
                // new steps {5, 7}, ids 5 and null move while id 9 keeps its current run spec.
                if (subFlow.getOutputId() == null || currentStepIds.contains(subFlow.getOutputId())) {
                    subFlow.setFlowRunSpecId(newFlowRunSpec.getId());
                }
            }
        }
    }

    /**
     * Delete subscriptions that point at output steps that no longer exist on the new flow
     * The newly created FlowRunSpec has different outputStepIds from the current one, when:
     *   -Output steps have been deleted
     *   -runAllOutputs has changed from true to false which pins output steps down
     * Delete extraneous subscriptions pointing at the output steps that have disappeared.
     * @param user user
     * @param currentFlowRunSpec flow run spec of the current flow
     * @param newStepIds output step Ids of the steps on the new flow run spec
     * @param subscriptionFlows subscription list
     */
    private void deleteSubscriptionFlowsForRemovedSteps(IAuthenticatedUser user, IFlowRunSpec currentFlowRunSpec, List<Integer> newStepIds, List<SubscriptionFlow> subscriptionFlows){
        // Starts from the steps pinned on the current run spec.
        HashSet<Integer> stepIds = new HashSet<>(currentFlowRunSpec.getOutputStepIds());
        // When the current spec runs every output, the pinned list may not name them all, so every
        // output step of the flow is added.
        if (currentFlowRunSpec.getRunAllOutputs()) {
            List<IFlowOutputStep> outputSteps = m_flowService.findOutputStepsForFlow(user, currentFlowRunSpec.getFlow().getId());
            stepIds.addAll(outputSteps.stream().map(x -> x.getId()).collect(Collectors.toList()));
        }
        // What remains are the steps that disappeared. For example, current {1, 2} plus
        // all-outputs {3}, minus new {2, 3}, leaves {1}, so subscriptions on step 1 are deleted.
        stepIds.removeAll(newStepIds);
        if (stepIds.size() > 0) {
            // Subscriptions with a null output id never match, because the set holds only non-null
            // step ids, so they are kept.
            List<Integer> toDelete = subscriptionFlows.stream()
                    .filter(flow -> stepIds.contains(flow.getOutputId()))
                    .map(x -> x.getSubscription().getId())
                    .collect(Collectors.toList());

            // Deletion runs as the site's service process user, after the caller passed the
            // `MANAGE_FLOW` check in `syncSubscriptionFlows`.
            IAuthenticatedUser svcUser =  m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
            m_subscriptionService.deleteSubscriptions(svcUser, toDelete);
        }
    }
}
