/*
 * Manages email subscriptions to workbooks, views and flows: creating them for users and groups,
 * listing them with paging and filters, changing format, schedule and condition, suspending and
 * resuming them, deleting them with their tasks and messages, queueing their run jobs, and mailing
 * administrators when one is suspended. Every annotated public entry point hands its arguments to
 * the Spring transaction aspect, which runs the matching body method inside a transaction.
 * Permission checks are gathered in checkAdminAuthUser, filterSubscriptionsByOwner and the
 * verifyUserCanManageSubscription overloads. Writes are done through the DAOs, the scheduling
 * service and InternalSubscriptionLogic. The static initializer must fill the join point
 * descriptors before any wrapped method is called.
 */
package com.elverel.domain.subscription.service;

import com.google.common.base.Preconditions;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.subscription.IExtractBasedSubscriptionHelper;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.dao.IMostRecentSubscriptionRunDao;
import com.elverel.domain.subscription.dao.ISubscriptionCustomizedViewDao;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.dao.ISubscriptionMessageDao;
import com.elverel.domain.subscription.dao.ISubscriptionViewDao;
import com.elverel.domain.subscription.dao.ISubscriptionWorkbookDao;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.subscription.entity.SubscriptionCustomizedView;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.FLOW_NOT_FOUND;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.WORKBOOK_NOT_FOUND;
import static com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_GUEST_IS_NOT_ALLOWED;
import static com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_NO_PERMISSION_TO_SEE_FLOW;
import static com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_NO_PERMISSION_TO_SEE_WORKBOOK;
import static com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_TASK_NOT_FOUND;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.subscription.ISubscription.TargetType;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionWithJobRunDetails;
import com.elverel.domain.subscription.SubscriptionErrorResult;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import com.google.common.collect.ImmutableList;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.subscription.FailedSubscription;
import com.elverel.domain.subscription.ISubscriptionStatus;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.SubscriptionMessage;
import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.subscription.SubscriptionResult;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.HashMap;
import com.google.common.collect.Maps;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType;
import com.elverel.utils.UnicodeUtils;
import org.apache.commons.lang.StringUtils;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.JobConstants;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.workbooks.IWorkbook;
import java.util.Date;
import java.util.Optional;
import java.util.stream.Collectors;
import com.google.common.collect.ImmutableMap;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.exceptions.MissingEmailConfigurationException;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.subscription.util.SubscriptionJobSuspendedNotificationHelper;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUserPref;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import org.springframework.web.util.UriComponentsBuilder;
import com.google.common.collect.ImmutableSet;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.subscription.entity.MostRecentSubscriptionRun;
import org.aspectj.runtime.reflect.Factory;

/**
 * Other beans that look this service up by name have to use this bean name.
 */
@Component("VizPortalSubscriptionService")
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
public class SubscriptionService implements ISubscriptionService {

    /**
     * Constructor injection fills every final collaborator. The three field-injected services
     * further down are only set by Spring after construction, so this constructor must not use
     * them.
     */
    @Autowired
    public SubscriptionService(
            final IAppConfig app,
            final ISubscriptionDao subscriptionDao,
            final ISubscriptionMessageDao subscriptionMsgDao,
            final ISchedulingService schedulingService,
            final IAuthorizationService authorizationService,
            final IBackgroundJobService backgroundJobService,
            final IUserService userService,
            final ICustomizedViewDataService customizedViewDataService,
            final IWorkerIdentityService workerIdentityService,
            final ISubscriptionCustomizedViewDao subscriptionCustomizedViewDao,
            final ISubscriptionViewDao subscriptionViewDao,
            final ISubscriptionWorkbookDao subscriptionWorkbookDao,
            final ISiteService siteService,
            final IMostRecentSubscriptionRunDao mostRecentSubscriptionRunDao,
            final ISendEmailService sendEmailService,
            final ISystemUserService systemUserService,
            final IUserManagementService userManagementService,
            final ILocalizedStrings localizedStrings,
            final IExtractBasedSubscriptionHelper extractBasedSubscriptionHelper,
            final ILocationService locationService,
            final IEmailWriterFactory emailWriterFactory,
            final IUserEmailAddressRetriever emailAddressRetriever,
            final ISiteSettingsService siteSettingsService,
            final IFeatureFlagService featureFlagService,
            final IContentActionsPermissions flowActionsPermissionsHelper) {
        m_app = app;
        m_subscriptionDao = subscriptionDao;
        m_subscriptionMessageDao = subscriptionMsgDao;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
        m_backgroundJobService = backgroundJobService;
        m_userService = userService;
        m_customizedViewDataService = customizedViewDataService;
        m_workerIdentityService = workerIdentityService;
        m_subscriptionCustomizedViewDao = subscriptionCustomizedViewDao;
        m_subscriptionViewDao = subscriptionViewDao;
        m_subscriptionWorkbookDao = subscriptionWorkbookDao;
        m_siteService = siteService;
        m_mostRecentSubscriptionRunDao = mostRecentSubscriptionRunDao;
        m_sendEmailService = sendEmailService;
        m_systemUserService = systemUserService;
        m_userManagementService = userManagementService;
        m_localizedStrings = localizedStrings;
        m_extractBasedSubscriptionHelper = extractBasedSubscriptionHelper;

        // Read once, here. A change to this setting is not seen until the service is built again.
        // getSubscriptionSerialId reads it only when a schedule has no serial collection id of its
        // own.
        m_allowSubscriptionsToRunInParallel = m_app.getBool("backgrounder.allow_subscriptions_for_the_same_workbook_to_run_in_parallel");
        m_locationService = locationService;
        m_emailWriterFactory = emailWriterFactory;
        m_emailAddressRetriever = emailAddressRetriever;
        m_siteSettingsService = siteSettingsService;
        m_featureFlagService = featureFlagService;
        m_flowActionsPermissionsHelper = flowActionsPermissionsHelper;
    }

    private Logger m_logger = LoggerFactory.getLogger(SubscriptionService.class);

    private static final String SUBSCRIPTIONANCHOR = "Subscriptions";

    private static final String MAX_PAGE_SIZE = "vizportal.max_page_size";

    private static final int MAX_SUBJECT_LENGTH = 256;

    private static final int MAX_MESSAGE_TEXT_LENGTH = 2000;

    private static final int SUBSCRIPTION_USER_BATCH_SIZE = 1000;

    private static final String SHEET_TYPE_DASHBOARD = "dashboard";

    private static final String SHEET_TYPE_VIEW = "view";


    private final boolean m_allowSubscriptionsToRunInParallel;

    private final IAppConfig m_app;

    private final ISubscriptionDao m_subscriptionDao;

    private final ISubscriptionMessageDao m_subscriptionMessageDao;

    private final ISchedulingService m_schedulingService;

    private final IAuthorizationService m_authorizationService;

    private final IBackgroundJobService m_backgroundJobService;

    private final IUserService m_userService;

    private final ICustomizedViewDataService m_customizedViewDataService;

    private final IWorkerIdentityService m_workerIdentityService;

    private final ISubscriptionCustomizedViewDao m_subscriptionCustomizedViewDao;

    private final ISubscriptionViewDao m_subscriptionViewDao;

    private final ISubscriptionWorkbookDao m_subscriptionWorkbookDao;

    private final ISiteService m_siteService;

    private final IMostRecentSubscriptionRunDao m_mostRecentSubscriptionRunDao;

    private final ISendEmailService m_sendEmailService;

    private final IEmailWriterFactory m_emailWriterFactory;

    private final IUserEmailAddressRetriever m_emailAddressRetriever;

    private final ISystemUserService m_systemUserService;

    private final IUserManagementService m_userManagementService;

    private final ILocalizedStrings m_localizedStrings;

    private final IExtractBasedSubscriptionHelper m_extractBasedSubscriptionHelper;

    private final ILocationService m_locationService;

    private final ISiteSettingsService m_siteSettingsService;

    private final IFeatureFlagService m_featureFlagService;

    private final IContentActionsPermissions m_flowActionsPermissionsHelper;

    /**
     * Field-injected, so it stays null until Spring has finished wiring the bean. It is used for
     * workbook and view lookups, and those lookups also act as visibility checks.
     */
    @Autowired
    IWorkbookService m_workbookService;

    /**
     * Field-injected like the workbook service. Here it is used only for the visibility check in
     * getSubscriptionsForFlow.
     */
    @Autowired
    IFlowService m_flowService;

    /**
     * Does most of the row-level work: resolving targets, finding or creating subscriptions,
     * filtering users and applying updates. This service checks permissions and input before it
     * calls in.
     */
    @Autowired
    InternalSubscriptionLogic m_internalSubscriptionLogic;

    static {
        // Fills the ajc$tjp_ join point descriptors when the class loads, so that they are
        // non-null before any transactional wrapper hands them to the aspect.
        ajc$preClinit();
    }


    /**
     * Retrieve a subscription by id.
     *
     * @param authUser authentication info
     * @param id subscription id
     * @return subscription by id
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISubscription findById(final IAuthenticatedUser authUser, final int id) {
        // Every transactional wrapper follows the same pattern. It gets the transaction aspect
        // singleton and packs the receiver and arguments into an array, with this first and ints
        // boxed through Conversions. It then passes the array in a closure, together with this
        // method's join point descriptor, to the aspect's around advice. The advice opens or joins
        // a transaction according to the annotation and runs the body, here findById_aroundBody0.
        // Rollback covers every Exception, not only runtime ones.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(id)};
        return (ISubscription) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure1(args), ajc$tjp_0);
    }

    /**
     * Convert a subscription from Hibernate to domain object.
     * Return null if subscription contains a bad target association.
     *
     * @param subscription Hibernate subscription object
     * @return domain subscription object
     */
    @VisibleForTesting
    public ISubscription toDomainSubscription(final IAuthenticatedUser authUser, final Subscription subscription) {
        // A null entity and an entity with no target id or type both give null. The entity is
        // converted through the batch path as a list of one. The batch can also put null in that
        // slot when the target content cannot be found, so a non-null entity can still map to
        // null.
        if (subscription != null && !isMissingTarget(subscription)) {
            return toDomainSubscriptionBatch(authUser, Lists.newArrayList(subscription)).get(0);
        } else {
            return null;
        }
    }


    /**
     * Convert subscriptions from Hibernate to domain objects.
     *
     * @param subscriptions list of subscriptions
     * @return list of ISubscription objects
     *
     */
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private List<ISubscription> toDomainSubscriptionBatch(
            final IAuthenticatedUser authUser,
            final List<Subscription> subscriptions
    ) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, subscriptions};
        return (List<ISubscription>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure3(args), ajc$tjp_1);
    }

    /**
     * Given a subscription, where it appears to be a view subscription attempt to get
     * the specific customized view for that subscription.
     * <br></br>
     * Returns null on failure.
     * @param authUser the logged in user.
     * @param subscription the subscription.
     * @return the single customized view or null.
     */
    private ICustomizedView getSingleCustomizedView(final IAuthenticatedUser authUser, final Subscription subscription) {
        // Only VIEW targets can carry a single customized view. Other target types give null, and
        // so do view subscriptions with zero or several customized view links.
        if (subscription.getTargetType() == ISubscription.TargetType.VIEW) {
            final List<SubscriptionCustomizedView> subscriptionCvs = subscription.getSubscriptionCustomizedViews();

            if (subscriptionCvs.size() == 1) {
                // The lookup runs with the caller's rights, so what it returns depends on what the
                // caller may see.
                return m_customizedViewDataService.findCustomizedView(authUser, subscriptionCvs.get(0).getCustomizedViewId());
            }
        }
        return null;
    }

    private boolean isMissingTarget(final Subscription subscription) {
        return subscription.getTargetId() == null || subscription.getTargetType() == null;
    }


    /**
     * Retrieve a subscription by luid.
     *
     * @param authUser authentication info
     * @param subscriptionLuid subscription luid
     * @return subscription by luid
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISubscription getSubscriptionByLuid(final IAuthenticatedUser authUser, final String subscriptionLuid) {
        // The body is getSubscriptionByLuid_aroundBody4. It rejects a null LUID, looks the
        // subscription up in the caller's site only, and checks that the caller may manage it.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, subscriptionLuid};
        return (ISubscription) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure5(args), ajc$tjp_2);
    }

    /**
     * Get all existing subscription's target ids of the target type.
     *
     * @param authenticatedUser authenticated user
     * @param targetType target type
     * @param filterParams filterParams
     * @return list of target ids
     */
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getSubscriptionTargetIds(
            final IAuthenticatedUser authenticatedUser,
            final ContentType targetType,
            final  FilterParams filterParams
    ) {
        // The body is getSubscriptionTargetIds_aroundBody6. It filters by the caller's own user id
        // and does no admin check.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authenticatedUser, targetType, filterParams};
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure7(args), ajc$tjp_3);
    }

    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getSubscriptionTargetIdsBySiteIdAndType(final IAuthenticatedUser authenticatedUser, final int siteId, final ContentType targetType) {
        // The body is getSubscriptionTargetIdsBySiteIdAndType_aroundBody8, which first requires an
        // admin or service process caller.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authenticatedUser, Conversions.intObject(siteId), targetType};
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure9(args), ajc$tjp_4);
    }

    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getSubscriptionCountPerTargetIdBySiteIdAndType(final IAuthenticatedUser authUser, final int siteId, final ContentType targetType) {
        // The body is getSubscriptionCountPerTargetIdBySiteIdAndType_aroundBody10. It requires an
        // admin or service process caller and returns one count per target id.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(siteId), targetType};
        return (Map<Integer, Long>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure11(args), ajc$tjp_5);
    }

    /**
     * Given a collection list of vizql views, delete any customized view subscriptions associated to them.
     *
     * @param authUser the calling user.
     * @param viewIds collection list of vizql view ids.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteViewAndCustomizedViewSubscriptions(final IAuthenticatedUser authUser, final Collection<Integer> viewIds) {
        // The body is deleteViewAndCustomizedViewSubscriptions_aroundBody12. It deletes the
        // subscription tasks before the rows for each view.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, viewIds};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure13(args), ajc$tjp_6);
    }

    /**
     * Delete subscriptions.
     *
     * @param user authentication info
     * @param subIds list of subscription IDs
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteSubscriptions(final IAuthenticatedUser user, final List<Integer> subIds) {
        // The body is deleteSubscriptions_aroundBody14. It accepts only service process callers
        // and removes rows and messages but not tasks.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, subIds};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure15(args), ajc$tjp_7);
    }

    /**
     * Removes subscription rows and their messages but leaves scheduler tasks alone. Callers that
     * must also remove tasks call deleteSubscriptionTasks themselves, before this.
     */
    private void deleteSubscriptionsAndMessages(final List<Integer> subIds) {
        // The message ids are read while the subscription rows still exist. Looking them up after
        // the delete would go through rows that are already gone.
        final List<Integer> msgIds = m_subscriptionDao.getMessageIds(subIds);
        m_subscriptionDao.deleteSubscriptionByIds(subIds);
        // An empty id list still makes all three DAO calls. This method does not short-circuit.
        m_subscriptionMessageDao.deleteMessages(msgIds);
    }

    /**
     * Delete all view subscriptions for a specific customized view.
     *
     * @param user the calling user.
     * @param customizedViewId the id of the customized view being deleted.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllSubscriptionsForCustomizedView(final IAuthenticatedUser user, final int customizedViewId) {
        // The body is deleteAllSubscriptionsForCustomizedView_aroundBody16. It makes no permission
        // check of its own.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, Conversions.intObject(customizedViewId)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure17(args), ajc$tjp_8);
    }


    /**
     * Delete all subscriptions for a workbook.
     *
     * @param authUser authenticated user
     * @param workbookId workbook id
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllSubscriptionsForWorkbook(final IAuthenticatedUser authUser, final int workbookId) {
        // The body is deleteAllSubscriptionsForWorkbook_aroundBody18. It returns quietly when the
        // workbook cannot be found.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(workbookId)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure19(args), ajc$tjp_9);
    }

  @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteAllSubscriptionsForFlow(final IAuthenticatedUser authUser, final int flowId){
        // The int result is boxed by the advice and unboxed here with Conversions.intValue. It is
        // the number of flow subscriptions that were deleted.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(flowId)};
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure21(args), ajc$tjp_10));
    }

    /**
     * Checks run in a fixed order: the feature flag, then DELETE permission on the flow, then the
     * lookup. With the flag off the call fails with UnsupportedOperationException before any
     * permission check or database access.
     */
    int deleteAllSubscriptionsForFlowBody(final IAuthenticatedUser authUser, final int flowId) {
        verifyFlowSubscriptionFeatureFlagEnabled();
        verifyUserPermissionForAction(authUser, ContentAction.DELETE, flowId);
        // Every subscription targeting this flow is selected, whoever owns it. The DELETE
        // permission on the flow is the only gate.
        final List<Integer> subIds = m_subscriptionDao.findAllByTarget(flowId, ISubscription.TargetType.FLOW).stream()
                .map(Subscription::getId)
                .collect(Collectors.toList());
        deleteSubscriptionsAndMessages(subIds);
        // Returns how many ids were found. The delete helper gives no count of its own.
        return subIds.size();
    }

    /**
     * flowId is passed to the content-actions helper as is, so this check only makes sense for
     * flow ids.
     */
    private void verifyUserPermissionForAction(
            final IAuthenticatedUser user,
            final ContentAction action,
            final int flowId
    ) {
        // A false answer becomes PermissionDeniedException with the insufficient-permissions code
        // and no message text.
        if (!m_flowActionsPermissionsHelper.canPerformAction(action, user, flowId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    private void verifyFlowSubscriptionFeatureFlagEnabled() {
        if (!isFlowSubscriptionFeatureFlagEnabled()) {
            // A disabled flag is reported as "Not implemented" rather than as a permission error.
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    private boolean isFlowSubscriptionFeatureFlagEnabled() {
        // This is a server-wide feature flag. The site-level switch for flow subscriptions is
        // isFlowSubscriptionEnabled below.
        return m_featureFlagService.isEnabled("FlowOutputSubscriptionsV1Enabled", null);
    }

    private boolean isFlowSubscriptionEnabled(final int siteId) {
        // A per-site setting, looked up on every call. getTargetTypes and
        // verifyFlowSubscriptionEnabled both rely on it.
        return m_siteSettingsService.isFlowOutputSubscriptionsEnabled(siteId);
    }

    // Join point descriptors for the transactional methods, set up by ajc$preClinit()
    private static JoinPoint.StaticPart ajc$tjp_0;

    private static JoinPoint.StaticPart ajc$tjp_1;

    private static JoinPoint.StaticPart ajc$tjp_2;

    private static JoinPoint.StaticPart ajc$tjp_3;

    private static JoinPoint.StaticPart ajc$tjp_4;

    private static JoinPoint.StaticPart ajc$tjp_5;

    private static JoinPoint.StaticPart ajc$tjp_6;

    private static JoinPoint.StaticPart ajc$tjp_7;

    private static JoinPoint.StaticPart ajc$tjp_8;

    private static JoinPoint.StaticPart ajc$tjp_9;

    private static JoinPoint.StaticPart ajc$tjp_10;

    private static JoinPoint.StaticPart ajc$tjp_11;

    private static JoinPoint.StaticPart ajc$tjp_12;

    private static JoinPoint.StaticPart ajc$tjp_13;

    private static JoinPoint.StaticPart ajc$tjp_14;

    private static JoinPoint.StaticPart ajc$tjp_15;

    private static JoinPoint.StaticPart ajc$tjp_16;

    private static JoinPoint.StaticPart ajc$tjp_17;

    private static JoinPoint.StaticPart ajc$tjp_18;

    private static JoinPoint.StaticPart ajc$tjp_19;

    private static JoinPoint.StaticPart ajc$tjp_20;

    private static JoinPoint.StaticPart ajc$tjp_21;

    private static JoinPoint.StaticPart ajc$tjp_22;

    private static JoinPoint.StaticPart ajc$tjp_23;

    private static JoinPoint.StaticPart ajc$tjp_24;

    private static JoinPoint.StaticPart ajc$tjp_25;

    private static JoinPoint.StaticPart ajc$tjp_26;

    private static JoinPoint.StaticPart ajc$tjp_27;

    private static JoinPoint.StaticPart ajc$tjp_28;

    private static JoinPoint.StaticPart ajc$tjp_29;

    private static JoinPoint.StaticPart ajc$tjp_30;

    private static JoinPoint.StaticPart ajc$tjp_31;

    private static JoinPoint.StaticPart ajc$tjp_32;

    private static JoinPoint.StaticPart ajc$tjp_33;

    private static JoinPoint.StaticPart ajc$tjp_34;

    private static JoinPoint.StaticPart ajc$tjp_35;

    private static JoinPoint.StaticPart ajc$tjp_36;

    private static JoinPoint.StaticPart ajc$tjp_37;

    private static JoinPoint.StaticPart ajc$tjp_38;

    private static JoinPoint.StaticPart ajc$tjp_39;

    private static JoinPoint.StaticPart ajc$tjp_40;

    private static JoinPoint.StaticPart ajc$tjp_41;


    /**
     * Message for the PermissionDeniedException thrown when anyone other than a service process
     * user asks for suspend emails to be sent.
     */
    private static final String SEND_SUSPEND_EMAIL_PRIVILEGE_REQUIRED = "Sending a suspend email is a system process, " +
            "so only a service process user can send a suspend email.";

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllSubscriptionsForSchedule(final IAuthenticatedUser user, final int scheduleId) {
        // The body is deleteAllSubscriptionsForScheduleBody, run inside the transaction.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, Conversions.intObject(scheduleId)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure23(args), ajc$tjp_11);
    }

    /**
     * Deletes every subscription on the schedule in a single DAO call. Tasks and messages are not
     * touched here.
     */
    void deleteAllSubscriptionsForScheduleBody(final IAuthenticatedUser user, final int scheduleId) {
        // A null user fails here with NullPointerException, before checkAdminAuthUser could report
        // it as a permission error.
        Preconditions.checkNotNull(user);
        checkAdminAuthUser(user);
        m_subscriptionDao.deleteBySchedule(scheduleId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public PageOfItems<ISubscription> getSubscriptions(IAuthenticatedUser user, PagingParams pagingParams) {
        // The body is getSubscriptionsBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, pagingParams};
        return (PageOfItems<ISubscription>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure25(args), ajc$tjp_12);
    }

    /**
     * Lists the caller's own subscriptions, or every subscription in the site for admins, one page
     * at a time. The owner filter comes from filterSubscriptionsByOwner called with no target, so
     * guests are refused there.
     */
    PageOfItems<ISubscription> getSubscriptionsBody(final IAuthenticatedUser user, final PagingParams pagingParams) {

        Integer recipientId = filterSubscriptionsByOwner(user, null, null, null);

        int siteId = user.getSiteId();
        int startIndex = getStartIndexFromPagingParams(pagingParams);
        // pagingParams.maxItems is passed straight to the DAO. It is not capped here the way the
        // job-run listing caps it.
        List<Subscription> subscriptions = m_subscriptionDao.findBySiteAndUser(siteId, recipientId, startIndex, pagingParams.maxItems);

        // Flow subscriptions are removed after the page has been fetched. A page can therefore
        // hold fewer items than maxItems even when more exist.
        List<Subscription> filteredSubscriptions = subscriptions.stream().
        filter(x -> x.getTargetType() != ISubscription.TargetType.FLOW)
        .collect(Collectors.toList());

        List<ISubscription> iSubscriptions = toDomainSubscriptionBatch(user, filteredSubscriptions);

        // The total comes from the workbook count query, with no schedule filter and no target
        // filter, limited to the same recipient.
        int totalCount =
            m_subscriptionDao.getSubscriptionCountForWorkbook(siteId, null, null, recipientId);

        m_logger.debug("Retrieving a page of subscriptions for recipient id: '{}', site id: '{}'. Total subscriptions: {}",
            recipientId,
            siteId,
            totalCount);

        // Computed from the fetched page size before flows were removed. For example, start 0 with
        // 10 rows fetched and a total of 25 gives moreItems true.
        boolean moreItems = hasMoreItems(startIndex, totalCount, subscriptions.size());

        return new PageOfItems(iSubscriptions, totalCount, moreItems);
    }

    /**
     * @return the workbookId if it is included in filterParams, otherwise the
     *         flowId, or null if neither is present. If both workbookId and
     *         flowId are in filterParams, workbookId is returned.
     */
    private Integer getTargetId(final FilterParams filterParams) {
        Integer workbookId = filterParams.getIdValue("workbookId");
        Integer flowId = filterParams.getIdValue("flowId");
        return workbookId != null ? workbookId : flowId;
    }

    /**
     * @return the types of subscriptions that match the ids contained in
     *         filterParams, ie. if only a workbook ID is provided, the search will
     *         be for workbook and view subscriptions.
     */
    private Set<TargetType> getTargetTypes(final FilterParams filterParams, final int siteId) {
        Integer workbookId = filterParams.getIdValue("workbookId");
        Integer flowId = filterParams.getIdValue("flowId");
        // The site setting is read even when no flow id is given, because the no-filter case also
        // depends on it.
        final boolean isFlowSubscriptionEnabled = isFlowSubscriptionEnabled(siteId);
        Set<TargetType> targetTypes = new HashSet<>();

        if (flowId != null && !isFlowSubscriptionEnabled) {
            // if the flow ID is passed and flow subscription is disabled, we
            // return an empty set to avoid having to do work.
            return targetTypes;
        } else if (flowId != null) {
            // if the flow ID is provided, we will just search for flow
            // subscriptions
            targetTypes.add(TargetType.FLOW);
        } else if (workbookId == null && isFlowSubscriptionEnabled) {
            // if the filter for workbook ID is not present, but adding flows
            // subscriptions is enabled, we will search for all subscriptions.
            targetTypes.add(TargetType.FLOW);
            targetTypes.add(TargetType.WORKBOOK);
            targetTypes.add(TargetType.VIEW);
        } else {
            // otherwise we will filter for workbooks and views.
            targetTypes.add(TargetType.WORKBOOK);
            targetTypes.add(TargetType.VIEW);
        }

        return targetTypes;
    }

    /**
     * Not annotated as transactional itself. The permission check, validation and both DAO queries
     * run in whatever transaction the caller brings.
     */
    @Override
    public PageOfItems<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetails(final IAuthenticatedUser user, final FilterParams filterParams,
                                                                                         final List<SortOrderClause> sortOrderClauses,
                                                                                         final PagingParams pagingParams) {
        Integer targetId = getTargetId(filterParams);
        Set<TargetType> targetTypes = getTargetTypes(filterParams, user.getSiteId());

        // An empty set only comes back when a flow id is given on a site with flow subscriptions
        // disabled. In that case nothing is queried at all.
        if (targetTypes.isEmpty()) {
            // if the filters dictate that we shouldn't retrieve any
            // subscriptions, we'll just return empty page
            return PageOfItems.empty();
        }

        Integer ownerId = filterParams.getIdValue("ownerId");
        // Non-admins have any ownerId from the filter replaced. With a target it becomes null,
        // after a read check on the target. Without one it becomes their own id.
        ownerId = filterSubscriptionsByOwner(user, targetId, targetTypes, ownerId);

        // Validation comes after the permission check. A guest is therefore refused even when the
        // request is also malformed.
        SharedParameterValidator.validateSortOrderClauses(sortOrderClauses);
        SharedParameterValidator.validateFilterParams(filterParams);
        // pagingParams is handed to the validator together with the configured maximum page size
        // before the start index and maxItems are read from it below.
        SharedParameterValidator.setPagingParams(pagingParams, m_app.getInt("vizportal.max_page_size"));

        Integer siteId = filterParams.getSiteId(user);
        Integer scheduleId = filterParams.getIdValue("scheduleId");

        final int startIndex = getStartIndexFromPagingParams(pagingParams);

        // The page query and the count query use the same arguments and branch in the same way, so
        // totalCount and the page describe the same set of rows.
        List<ISubscriptionWithJobRunDetails> subscriptionsWithJobRunDetails = getSubscriptionsWithJobRunDetails(pagingParams.maxItems, startIndex, targetId, targetTypes, siteId, scheduleId, ownerId,
                sortOrderClauses);
        int totalCount = getSubscriptionCount(targetId, targetTypes, siteId, scheduleId, ownerId);
        m_logger.info("Subscriptions totalCount {}", totalCount);

        m_logger.debug(
                "Retrieving a page of subscriptions for owner Id: '{}', schedule Id: '{}', target id: '{}', site id: '{}'. The number of such subscriptions: {}",
                ownerId,
                scheduleId,
                targetId,
                siteId,
                totalCount);

        // Example: start 20 with 10 rows and a total of 35 gives 30 < 35, so there are more items.
        boolean hasMoreItems = hasMoreItems(startIndex, totalCount, subscriptionsWithJobRunDetails.size());

        return new PageOfItems<>(
                subscriptionsWithJobRunDetails,
                totalCount,
                hasMoreItems);
    }

    /**
     * @return a list of Subscription Job Run Details. If targetTypes contains
     *         flows, this is the flow subscriptions for the targetId, or all
     *         subscriptions when there is no targetId. Otherwise, workbook and
     *         view subscriptions will be returned.
     */
    private List<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetails(Integer maxItems, Integer startIndex, Integer targetId, Set<TargetType> targetTypes, Integer siteId,
                                                                                   Integer scheduleId, Integer ownerId, List<SortOrderClause> sortOrderClauses) {
        // FLOW in the set wins. With a target id only that flow's subscriptions are read. Without
        // one, the all-types query is used. A set of only WORKBOOK and VIEW goes to the workbook
        // query, whose targetId may be null.
        if (targetTypes.contains(TargetType.FLOW)) {
            if (targetId != null) {
                return m_subscriptionDao.getSubscriptionsWithJobRunDetailsForFlow(startIndex, maxItems, sortOrderClauses, siteId, scheduleId, targetId, ownerId, null);
            } else {
                return m_subscriptionDao.getSubscriptionsWithJobRunDetails(startIndex, maxItems, sortOrderClauses, siteId, scheduleId, ownerId, null);
            }
        } else {
            // at this point workbook IDs may be null or non-null
            return m_subscriptionDao.getSubscriptionsWithJobRunDetailsForWorkbook(startIndex, maxItems, sortOrderClauses, siteId, scheduleId, targetId, ownerId, null);
        }
    }

    /**
     * @return the number of subscriptions based on the provided filters
     */
    private int getSubscriptionCount(Integer targetId, Set<TargetType> targetTypes, Integer siteId, Integer scheduleId, Integer ownerId) {
        // the logic is identical to getSubscriptionsWithJobRunDetails
        if (targetTypes.contains(TargetType.FLOW)) {
            if (targetId != null) {
                // Math.toIntExact throws ArithmeticException if a count ever exceeds the int
                // range, instead of silently truncating it.
                return Math.toIntExact(m_subscriptionDao.getSubscriptionCountForFlow(siteId, scheduleId, targetId, ownerId));
            } else {
                return Math.toIntExact(m_subscriptionDao.getSubscriptionCount(siteId, scheduleId, ownerId));
            }
        } else {
            return Math.toIntExact(m_subscriptionDao.getSubscriptionCountForWorkbook(siteId, scheduleId, targetId, ownerId));
        }
    }

    /**
     * Determines if there are more items to be retrieved
     */
    private boolean hasMoreItems(int startIndex, long totalCount, int size) {
        // startIndex + size is the position just after this page. Any row past it means there are
        // more. Example: start 0, size 10, total 10 gives 10 < 10, which is false.
        return startIndex + size < totalCount;
    }

    /**
     * If there is no start index in the pagingParams, starting from 0.
     * Otherwise the start index in the pagingParams is returned.
     *
     * @return start index of this page
     */
    private int getStartIndexFromPagingParams(PagingParams pagingParams) {
        // A missing start index means the first page. A negative value is passed through
        // unchanged.
        return pagingParams.startIndex == null ? 0 : pagingParams.startIndex;
    }

    /*
     * This method checks if the user is a guest and if so, throws exception
     */
    private void checkNotGuest(IAuthenticatedUser user) {
        // The error is logged in localized form before throwing. The exception itself uses the
        // generic insufficient-permissions code.
        if (user.isGuest()) {
            ISubscriptionErrorResult e = new SubscriptionErrorResult(
                    SUBSCRIPTION_GUEST_IS_NOT_ALLOWED);

            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "No permissions get getSubscriptions");
        }
    }

    /**
     * Returns the owner ID to filter by. Admins get the given owner ID back.
     * For other users an exception is thrown if the user is a guest or lacks
     * read permission on the target workbook or flow; otherwise null is
     * returned when a target ID is given, and the user's own ID when not.
     *
     * @return owner ID of the subscriptions to retrieve, or null for no owner filter
     */
    private Integer filterSubscriptionsByOwner(final IAuthenticatedUser user, final Integer targetId,
                                               Set<TargetType> targetTypes, Integer ownerId) {
        // Site admins and system admins skip every check and keep whatever ownerId they passed,
        // which may be null, meaning all owners. targetTypes is read only inside the target
        // branch, so getSubscriptionsBody can pass null for it together with a null target.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            // Guest user cannot call getSubscription because it
            // will expose subscription details to basically anonymous
            // users
            checkNotGuest(user);

            // if there is a targetId filter
            if (targetId != null) {
                // Don't allow the user to see subscriptions for workbooks or
                // flows that the user cannot view, even if the user is the
                // owner of those subscriptions.
                if (targetTypes.contains(TargetType.WORKBOOK) &&
                        !m_authorizationService.userHasCapabilityForContents(user.getUserId(),
                                AuthorizableType.WORKBOOK,
                                Lists.newArrayList(targetId),
                                Cap.read)) {
                    ISubscriptionErrorResult e = new SubscriptionErrorResult(SUBSCRIPTION_NO_PERMISSION_TO_SEE_WORKBOOK);
                    e.tryAddMessageParam("UserID", "" + user.getUserId());
                    e.tryAddMessageParam("WorkbookId", "" + targetId);

                    m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
                    // The caller is told the workbook was not found rather than that access was
                    // denied, so callers without read access learn nothing about whether it
                    // exists.
                    throw new UserCannotSeeException(WORKBOOK_NOT_FOUND, String.format(
                            "User [%s] does not have permission to see workbook with id [%s].", user.getUserId(),
                            targetId));
                } else if (targetTypes.contains(TargetType.FLOW) &&
                        !m_authorizationService.userHasCapabilityForContents(user.getUserId(),
                                AuthorizableType.FLOW,
                                Lists.newArrayList(targetId),
                                Cap.read)) {
                    ISubscriptionErrorResult e = new SubscriptionErrorResult(SUBSCRIPTION_NO_PERMISSION_TO_SEE_FLOW);
                    e.tryAddMessageParam("UserID", "" + user.getUserId());
                    e.tryAddMessageParam("FlowId", "" + targetId);

                    m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
                    // Same treatment for flows: a missing read capability is reported as
                    // FLOW_NOT_FOUND.
                    throw new UserCannotSeeException(FLOW_NOT_FOUND, String.format(
                            "User [%s] does not have permission to see flow with id [%s].", user.getUserId(),
                            targetId));
                }
                // the user may see the target workbook or flow, so the
                // subscriptions are not filtered by any particular owner
                ownerId = null;
            } else {
                // Without a target filter a non-admin only sees subscriptions they own, and any
                // ownerId they asked for is ignored.
                ownerId = user.getUserId();
            }

        }
        return ownerId;
    }

    /**
     * The workbookId argument is used only for the visibility check. The listing itself filters by
     * whatever ids filterParams carries.
     */
    @Override
    public PageOfItems<ISubscriptionWithJobRunDetails> getSubscriptionsForWorkbook(
            final IAuthenticatedUser user,
            final Integer workbookId,
            final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses,
            final PagingParams pagingParams) {

        // this service call for workbooks automatically does a check
        // to see if the user can see the given item, that check throws
        // a PermissionDeniedException which we will catch here and convert
        // to a UserCannotSeeException.
        try {
            // The returned workbook is discarded. The call is made only for the permission check
            // inside getWorkbook.
            m_workbookService.getWorkbook(user, workbookId);
        } catch (PermissionDeniedException e) {
            ISubscriptionErrorResult er = new SubscriptionErrorResult(SUBSCRIPTION_NO_PERMISSION_TO_SEE_WORKBOOK, e);
            er.tryAddMessageParam("WorkbookId", "" + workbookId);

            m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
            // Only PermissionDeniedException is converted. NotFoundException and other failures
            // from getWorkbook propagate unchanged.
            throw new UserCannotSeeException(WORKBOOK_NOT_FOUND,
                    "Workbook with id " + workbookId + " could not be found.");
        }

        // The listing runs as the site's service process user. The owner filter and target read
        // checks in the shared method therefore apply to that user, not to the original caller.
        IAuthenticatedUser serviceProcess = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        return getSubscriptionsWithJobRunDetails(serviceProcess, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public PageOfItems<ISubscriptionWithJobRunDetails> getSubscriptionsForFlow(final IAuthenticatedUser user, final Integer flowId,
                                                                               final FilterParams filterParams,
                                                                               final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams) {
        // this service call for flows automatically does a check
        // to see if the user can see the given item, that check throws
        // a UserCannotSeeException which we will catch here and replace
        // with a new UserCannotSeeException. This logic is analogous to
        // the one in workbooks.
        try {
            // Only UserCannotSeeException is caught here. Any other failure from getFlow
            // propagates as it is.
            m_flowService.getFlow(user, flowId);
        } catch (UserCannotSeeException e) {
            ISubscriptionErrorResult er = new SubscriptionErrorResult(SUBSCRIPTION_NO_PERMISSION_TO_SEE_FLOW, e);
            er.tryAddMessageParam("FlowId", "" + flowId);

            m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
            throw new UserCannotSeeException(FLOW_NOT_FOUND,
                    "Flow with id " + flowId + " could not be found.");
        }

        // As for workbooks, once the caller has passed the flow visibility check the listing runs
        // as the site's service process user.
        IAuthenticatedUser serviceProcess = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        return getSubscriptionsWithJobRunDetails(serviceProcess, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType(IAuthenticatedUser authUser, List<Integer> targetIds, ISubscription.TargetType targetType, int siteId) {
        // The body is getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetTypeBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, targetIds, targetType, Conversions.intObject(siteId)};
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure27(args), ajc$tjp_13);
    }

    /**
     * Requires an admin or service process caller. The DAO result is returned as is, as
     * subscription ids rather than entities.
     */
    List<Integer> getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetTypeBody(final IAuthenticatedUser authUser, final List<Integer> targetIds, final ISubscription.TargetType targetType, final int siteId) {
        checkAdminAuthUser(authUser);
        List<Integer> subscriptionIds = m_subscriptionDao.findExtractBasedBySiteIdTargetIdsAndTargetType(targetIds, targetType, siteId);
        return subscriptionIds;
    }

    @Override
    public boolean isSubscriptionSuspended(final ISubscriptionWithJobRunDetails subscription) {
        // Unwraps the subscription and applies the same suspension rules.
        return isSubscriptionSuspended(subscription.getSubscription());
    }

    @Override
    public boolean isSubscriptionSuspended(final ISubscription subscription) {
        // With the feature off, nothing reads as suspended. This is checked first, so no task
        // lookup happens then.
        if (!isSuspendSubscriptionEnabled()) {
            m_logger.info("Suspended Subscription feature is not enabled");
            return false;
        }

        // Throws NotFoundException with SCHEDULING_TASK_NOT_FOUND when the subscription has no
        // single-subscription task. checkSubscriptionsSuspendedAndFilter relies on that error
        // code.
        ITask subscriptionTask = getTaskBySubscriptionId(subscription.getId(), subscription.getSiteId());
        boolean autoSuspended = isSubscriptionAutoSuspended(subscriptionTask);
        boolean manuallySuspended = isSubscriptionManuallySuspended(subscriptionTask);
        return autoSuspended || manuallySuspended;
    }

    private boolean isSubscriptionAutoSuspended(ITask subscriptionTask) {
        // Auto suspension counts only when automatic suspension is on, meaning a threshold of 0 or
        // more. Example: threshold 3 with 3 consecutive failures gives true. With threshold -1 the
        // result is false even for a task in state SUSPENDED.
        boolean autoSuspended = subscriptionTask.getConsecutiveFailureCount() >= getSubscriptionConsecutiveFailureThreshold()
                || subscriptionTask.getState() == ITask.TaskState.SUSPENDED;
        return isAutomaticSuspensionEnabled() && autoSuspended;
    }

    private boolean isSubscriptionManuallySuspended(ITask subscriptionTask) {
        // DISABLED is the state suspendSubscriptionInternal sets, so a suspension requested
        // through this service reads as manual. Automatic suspension sets SUSPENDED instead.
        return subscriptionTask.getState() == ITask.TaskState.DISABLED;
    }

    @Override
    public <T> PageOfItems<T> checkSubscriptionsSuspendedAndFilter(PageOfItems<T> pageOfItems,
                                                                   Function<T, ISubscription> iSubscriptionFunction,
                                                                   Map<Integer, Boolean> idToSuspendedMap) {
        // Drops null subscriptions and any whose task lookup fails with NotFoundException. Both
        // NotFound branches skip the item; only the log line differs. Other exceptions propagate.
        // When idToSuspendedMap is non-null it is filled as a side effect, with flows always false
        // and no task lookup for them.
        List<T> subscriptions = Lists.newArrayList();

        for (T subscription : pageOfItems.itemsInPage) {
            ISubscription isub = iSubscriptionFunction.apply(subscription);

            if (isub == null) {
                m_logger.info("Found a null subscription. Excluding it from the response.");
                continue;
            }

            int id = isub.getId();

            try {
                if (idToSuspendedMap != null) {
                    if (isub.getTargetType() == TargetType.FLOW) {
                        idToSuspendedMap.put(id, false);
                    } else {
                        idToSuspendedMap.put(id, isSubscriptionSuspended(isub));
                    }
                }
                subscriptions.add(subscription);
            } catch (NotFoundException e) {
                if (e.getErrorCode() == SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND) {
                    m_logger.info("Subscription id {} is missing a task. Omitting it from the list.", id);
                    continue;
                }
                m_logger.info("Could not determine if subscription id {} is suspended. Omitting it from the list.", id);
            }
        }

        // The total shrinks by the number of dropped items. Example: total 50 with 10 on the page
        // and 8 kept gives 48. moreItems is left as it was.
        int adjustedTotalCount = pageOfItems.totalCount - pageOfItems.itemsInPage.size() + subscriptions.size();
        return new PageOfItems<>(subscriptions, adjustedTotalCount, pageOfItems.moreItems);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void resumeSubscription(final IAuthenticatedUser authUser, final int subscriptionId) {
        // The body is resumeSubscriptionBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure29(args), ajc$tjp_14);
    }

    /**
     * No permission check is made here. The scheduling service calls receive the caller, and any
     * rights check is left to them.
     */
    void resumeSubscriptionBody(final IAuthenticatedUser authUser, final int subscriptionId) {
        ITask subscriptionTask = getTaskBySubscriptionIdHelper(
                subscriptionId,
                authUser.getSiteId(),
                new TaskFilterParams.TaskFilterParamsBuilder());
        // Resets the failure count before setting ACTIVE. Otherwise the task could still read as
        // auto-suspended through its count after being reactivated.
        resetFailureCountAndTaskState(authUser, subscriptionTask.getId());
    }

    private void resetFailureCountAndTaskState(IAuthenticatedUser authUser, int taskId) {
        m_schedulingService.resetTaskConsecutiveFailureCount(authUser, taskId);
        m_schedulingService.setStateForTask(authUser, taskId, ITask.TaskState.ACTIVE);
    }

    /**
     * Finds the single-subscription task of the given subscription.
     * Throws a NotFoundException if no such task exists.
     */
    private ITask getTaskBySubscriptionIdHelper(int subscriptionId, int siteId, TaskFilterParams.TaskFilterParamsBuilder paramsBuilder) {
        // The caller's builder is changed in place and then built, so a builder passed in should
        // not be reused.
        paramsBuilder.addTaskType(ITask.TaskType.SingleSubscriptionTask);
        paramsBuilder.setObjectId(subscriptionId);
        paramsBuilder.setSiteId(siteId);
        // The lookup runs as the global service process user. The site filter is set in the
        // parameters instead.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        List<ITask> tasks = m_schedulingService.findTasks(serviceProcessUser, paramsBuilder.build());
        if (tasks.isEmpty()) {
            ISubscriptionErrorResult e = new SubscriptionErrorResult(SUBSCRIPTION_TASK_NOT_FOUND);
            e.tryAddMessageParam("SubscriptionId", "" + subscriptionId);
            e.tryAddMessageParam("Action", "The subscription is in a degraded state and cannot be resumed");
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw new NotFoundException(SCHEDULING_TASK_NOT_FOUND,
                    String.format("Subscription task not found for subscription with id %d. The subscription is in a degraded state and cannot be resumed.", subscriptionId));
        }
        // If several tasks match, the first one returned is used.
        return tasks.get(0);
    }

    /**
     * Get the task corresponding to the subscription
     * @param siteId - the site to operate on
     * @return A task corresponding to the passed in subscription.
     */
    private ITask getTaskBySubscriptionId(
        int subscriptionId,
        int siteId)
    {
        // A fresh builder each time keeps filters from leaking between lookups.
        TaskFilterParams.TaskFilterParamsBuilder paramsBuilder = new TaskFilterParams.TaskFilterParamsBuilder();
        return getTaskBySubscriptionIdHelper(subscriptionId, siteId, paramsBuilder);
    }

    /**
    *
    * Delete a subscription by subscription id
    */
   @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
   public void deleteSubscription(IAuthenticatedUser authUser, int subscriptionId) {
        // The body is deleteSubscriptionBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure31(args), ajc$tjp_15);
    }

    /**
     * findById returns null both for a missing row and for a row whose target cannot be resolved.
     * The null branch handles both, and only an absent row is reported as not found.
     */
    void deleteSubscriptionBody(final IAuthenticatedUser authUser, final int subscriptionId) {
        ISubscription subscription = findById(authUser, subscriptionId);
        if (subscription == null) {
            // Delete orphan subscriptions
            Subscription subEntity = authUser.isSystemAdmin()
                ? m_subscriptionDao.findById(subscriptionId)
                : m_subscriptionDao.findById(authUser.getSiteId(), subscriptionId);
            if (subEntity == null) {
                final ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_TO_DELETE_NOT_FOUND);
                e.tryAddMessageParam("SubscriptionId", String.valueOf(subscriptionId));
                m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
                throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Subscription " + subscriptionId + " could not be found.");
            }
            // The subscriber may delete their own orphaned subscription. Anyone else needs to be
            // an admin or service process user.
            if (!Integer.valueOf(authUser.getUserId()).equals(subEntity.getUserId())) {
                checkAdminAuthUser(authUser);
            }
            // Delete tasks belonging to orphan subscriptions
            deleteOrphanSubscriptionTasksTransactional(subEntity.getSiteId(), ImmutableList.of(subscriptionId));
            deleteSubscriptionsAndMessages(ImmutableList.of(subscriptionId));
        } else {
            deleteSubscription(authUser, subscriptionId, subscription);
        }
    }

   /**
    * Normal deletion path: first the manage-permission check, then the tasks in the caller's site,
    * then the rows and messages.
    */
   private void deleteSubscription(
       IAuthenticatedUser authUser,
       int subscriptionId,
       ISubscription subscription)
   {
       verifyUserCanManageSubscription(authUser, subscription);
       deleteSubscriptionTasks(authUser.getSiteId(), ImmutableList.of(subscriptionId));
       deleteSubscriptionsAndMessages(ImmutableList.of(subscriptionId));
   }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    private void deleteOrphanSubscriptionTasksTransactional(
        int siteId,
        List<Integer> subscriptionIds)
    {
        // Unlike the other wrappers, this one is private, and its annotation asks for a new
        // transaction instead of joining the current one.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, Conversions.intObject(siteId), subscriptionIds};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure33(args), ajc$tjp_16);
    }

    void deleteOrphanSubscriptionTasksTransactionalBody(final int siteId, final List<Integer> subscriptionIds) {
        deleteSubscriptionTasks(siteId, subscriptionIds);
    }

   /**
    * Makes one scheduling call per subscription id, each one as the site's service process user.
    * An empty list makes no calls.
    */
   @VisibleForTesting
   void deleteSubscriptionTasks(
       int siteId,
       List<Integer> subscriptionIds)
   {
       for (Integer subscriptionId: subscriptionIds) {
           TaskFilterParams params =
               new TaskFilterParams.TaskFilterParamsBuilder().setObjectId(subscriptionId).setSiteId(siteId).addTaskType(ITask.TaskType.SingleSubscriptionTask).build();
           m_schedulingService.deleteTaskUsingParams(
               m_authorizationService.getAuthenticatedServiceProcessUser(siteId),
               params);
           m_logger.info("Deleted tasks with subscription id " +subscriptionId);
       }
   }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISubscription updateSubscription(
        IAuthenticatedUser authUser,
        int subscriptionId,
        String subject,
        Integer scheduleId,
        Integer creatorId,
        ISubscription.DataConditionType dataConditionType,
        Boolean attachImage,
        Boolean attachPdf,
        Boolean refreshExtractTriggered,
        Boolean setSuspended,
        PageOrientation orientation,
        PageSizeOption pageSizeOption) {
        // The body is updateSubscriptionBody. Setting a parameter to null means "leave unchanged".
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId), subject, scheduleId, creatorId, dataConditionType, attachImage, attachPdf, refreshExtractTriggered, setSuspended, orientation, pageSizeOption};
        return (ISubscription) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure35(args), ajc$tjp_17);
    }

    /**
     * Checks run in order: existence, subject, extract-refresh eligibility, schedule type, data
     * condition, attachment formats, PDF options, and only then manage permission. A malformed
     * request can therefore fail before the permission check.
     */
    ISubscription updateSubscriptionBody(final IAuthenticatedUser authUser, final int subscriptionId, final String subject, final Integer scheduleId, final Integer creatorId, final ISubscription.DataConditionType dataConditionType, final Boolean attachImage, final Boolean attachPdf, final Boolean refreshExtractTriggered, final Boolean setSuspended, final PageOrientation orientation, final PageSizeOption pageSizeOption) {

        ISubscription subscription = findById(authUser, subscriptionId);
        if (subscription == null) {
            final ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_TO_UPDATE_NOT_FOUND);
            e.tryAddMessageParam("SubscriptionId", String.valueOf(subscriptionId));
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Subscription " + subscriptionId + " could not be found.");
        }

        String sanitizedSubject = null;
        if (subject != null) {
            // A null subject means no change. A blank one fails, because getNewSubject rejects it.
            sanitizedSubject = getNewSubject(subject);
        }

        // Eligibility is checked only when refreshExtractTriggered is explicitly TRUE. FALSE and
        // null both skip the helper call.
        if (refreshExtractTriggered != null && refreshExtractTriggered && !canScheduleWithExtractRefresh(authUser, subscription.getTargetId(), subscription.getTargetType())) {
            throw new ForbiddenOperationException(
                    SubscriptionErrorCode.INVALID_EXTRACT_REFRESH_SUBSCRIPTION_EXTRACT_CONFIGURATION_UPDATE,
                    String.format("Subscription id %s has invalid extract refresh configuration.", subscriptionId));
        }

        // Throw an exception if the input is invalid
        ContentType contentType = subscription.getTargetType().getContentType();
        ISchedule schedule = null;

        // The schedule type must suit the subscription's target: flow or system schedules for
        // flows, subscription schedules for anything else.
        if (scheduleId != null) {
            schedule = m_schedulingService.findScheduleById(scheduleId);
            verifySchedule(schedule, contentType);
        }

        if (dataConditionType != null) {
            verifySubscriptionConditionFields(contentType, dataConditionType);
        }

        // The current settings stand in for missing values. Example: current image true and PDF
        // false, with a request of image false and PDF null, gives image false and PDF false. That
        // fails because no format would remain.
        verifyAttachmentParameters(authUser, attachImage, attachPdf, subscription.getAttachImage(),
                subscription.getAttachPdf());
        // When attachPdf is turned on, both PDF options must also be valid
        if (attachPdf != null && attachPdf) {
            verifyPDFOptions(orientation, pageSizeOption);
        }

        //Verify permissions to manage providing user's subscription.
        verifyUserCanManageSubscription(authUser, subscription);

        // Suspend or resume only when the requested state differs from the current one
        if (setSuspended != null && isSubscriptionSuspended(subscription) != setSuspended) {
            if (setSuspended) {
                // A null status makes the suspend email path send a single notice to the
                // subscriber with no error details.
                suspendSubscriptionInternal(authUser, subscription, null);
            }
            else {
                // Calls the public wrapper, which joins the current transaction through
                // propagation REQUIRED.
                resumeSubscription(authUser, subscriptionId);
            }
        }

        // apply the changes, then pass back the updated object
        updateSubscription(authUser,
            subscriptionId,
            creatorId, 
            sanitizedSubject,
            schedule,
            dataConditionType,
            attachImage,
            attachPdf,
            refreshExtractTriggered,
            orientation,
            pageSizeOption);
            
        // Re-read so the caller sees the stored result. It may be null if the target has
        // disappeared meanwhile.
        return findById(authUser, subscriptionId);
    }

    /**
     * Passes values on with no checks of its own, so callers must validate and authorize first.
     * Note that creatorId comes before the subject here, unlike in the public overload.
     */
    private void updateSubscription(
        IAuthenticatedUser authUser,
        Integer subscriptionId,
        Integer creatorId,
        String sanitizedSubject,
        ISchedule schedule,
        ISubscription.DataConditionType dataConditionType,
        Boolean attachImage,
        Boolean attachPdf,
        Boolean refreshExtractTriggered,
        PageOrientation pageOrientation,
        PageSizeOption pageSizeOption)
    {
        m_internalSubscriptionLogic.updateSubscription(
            subscriptionId,
            creatorId,
            sanitizedSubject,
            schedule,
            dataConditionType,
            attachImage,
            attachPdf,
            refreshExtractTriggered,
            pageOrientation,
            pageSizeOption);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void suspendSubscription(IAuthenticatedUser user, int subscriptionId, ISubscriptionStatus result) {
        // The body is suspendSubscriptionBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, Conversions.intObject(subscriptionId), result};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure37(args), ajc$tjp_18);
    }

    /**
     * Only admins or service process users get this far. The subscription is then looked up in any
     * site and must also pass the manage-permission check.
     */
    void suspendSubscriptionBody(final IAuthenticatedUser user, final int subscriptionId, final ISubscriptionStatus result) {

        checkAdminAuthUser(user);

        Subscription subscriptionEntity = m_subscriptionDao.findById(subscriptionId);
        ISubscription subscription = toDomainSubscription(user, subscriptionEntity);
        if (subscription == null) {
            throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Subscription " + subscriptionId + " could not be found.");
        }

        //Verify permissions to manage providing user's subscription.
        verifyUserCanManageSubscription(user, subscription);

        suspendSubscriptionInternal(user, subscription, result);
    }

    /**
     * Does nothing but log for a null subscription or when the feature is off. Otherwise it
     * disables the task as the caller's site service process user, finds the subscriber with the
     * caller's rights, and sends the suspend emails.
     */
    private void suspendSubscriptionInternal(
        IAuthenticatedUser authUser,
        ISubscription subscription,
        ISubscriptionStatus result)
    {
        if (subscription == null) {
            m_logger.info("No Subscription passed");
        } else if (isSuspendSubscriptionEnabled() == false) {
            m_logger.info("Suspended Subscription feature is not enabled");
        } else {
            // Throws NotFoundException if the subscription has no task, before any state change or
            // email.
            ITask subscriptionTask =
                getTaskBySubscriptionId(subscription.getId(), subscription.getSiteId());
            IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            m_schedulingService.setStateForTask(
                serviceProcessUser,
                subscriptionTask.getId(),
                ITask.TaskState.DISABLED);
            // the subscriber's site is needed for the suspend emails
            IUser subscriber = null;
            if (subscription != null) {
                final IAuthenticatedUser finalUser = authUser;
                final int userId = subscription.getUserId();
                // wrapUserVisibilityException lets the lambda call getUserForId, which throws
                // checked exceptions.
                subscriber =
                    CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUserForId(finalUser, userId));
            }
            // The site is that of the subscriber. With no subscriber the site stays null, and the
            // email step returns without sending.
            ISite subscriberSite = subscriber != null ?
                m_siteService.getSite(authUser, subscriber.getSiteId()) : null;
            sendSuspendEmailsToAllRecipients(
                authUser,
                subscription,
                subscriber,
                subscriberSite,
                result);
        }
    }

    /**
     * Flow targets accept FLOW or SYSTEM schedules. Every other target type accepts only
     * SUBSCRIPTION schedules. A mismatch is InvalidParameterException with the schedule id in the
     * message.
     */
    private void verifySchedule(
        ISchedule schedule,
        ContentType targetType)
    {
        if (targetType == ContentType.FLOW) {
            if (ISchedule.ScheduledAction.FLOW != schedule.getScheduledAction() &&
                ISchedule.ScheduledAction.SYSTEM != schedule.getScheduledAction()
                ) {
                throw new InvalidParameterException(
                    SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE,
                    String.format(
                        "Schedule %d is not a flow schedule.",
                        schedule.getId()));
            }
        } else {
            if (ISchedule.ScheduledAction.SUBSCRIPTION != schedule.getScheduledAction()) {
                throw new InvalidParameterException(
                    SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE,
                    String.format(
                        "Schedule %d is not a subscription schedule.",
                        schedule.getId()));
            }
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setScheduleForSubscription(
        IAuthenticatedUser authUser,
        int subscriptionId,
        int scheduleId,
        Boolean refreshExtractTriggered) {
        // The body is setScheduleForSubscriptionBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId), Conversions.intObject(scheduleId), refreshExtractTriggered};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure39(args), ajc$tjp_19);
    }

    /**
     * Goes through the full public update, so the schedule type, extract-refresh eligibility and
     * manage permission are all checked. The int scheduleId is boxed for that call.
     */
    void setScheduleForSubscriptionBody(final IAuthenticatedUser authUser, final int subscriptionId, final int scheduleId, final Boolean refreshExtractTriggered) {
        updateSubscription(authUser, subscriptionId, null, scheduleId, null, null, null, null, refreshExtractTriggered, null, null, null);
    }

    /**
     * Has no transactional annotation of its own. The schedule is created once and shared, and
     * each subscription update opens or joins a transaction through updateSubscription's
     * annotation. The returned map holds only failures, keyed by the id string as given. An empty
     * map means every update succeeded.
     */
    public Map<String, Exception> setSelfServiceScheduleForSubscription(
        IAuthenticatedUser authUser,
        List<String> subscriptionIds,
        ScheduleAttributes scheduleAttributes,
        Boolean refreshExtractTriggered)
    {
        final Map<String, Exception> errors = new HashMap<String,Exception>();
        ISchedule createdSchedule = null;
        try {
            createdSchedule = m_schedulingService.createSchedule(
                authUser,
                scheduleAttributes);
        } catch(Exception exception) {
            ISubscriptionErrorResult e =
                new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_CREATING_SCHEDULE_ERROR,
                    exception);
            e.tryAddMessageParam(
                "ScheduleAttributes",
                scheduleAttributes.toString());
            m_logger.error(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            //Add these exceptions to the map and return. Don't go and continue updating other things.
            for(String subscriptionId: subscriptionIds){
                errors.put(subscriptionId, exception);
            }
            return errors;
        }
        for (String subscriptionId : subscriptionIds) {
            try {
                // A non-numeric id fails in Integer.parseInt. That lands in the catch below like
                // any other failure and does not stop the loop.
                this.updateSubscription(
                    authUser,
                    Integer.parseInt(subscriptionId),
                    null /*subject*/,
                    createdSchedule.getId(),
                    null /*creatorId*/,
                    null /*dataConditionType*/,
                    null,
                    null,
                    refreshExtractTriggered,
                    null,
                    null,
                    null );
            } catch(Exception exception) {
                ISubscriptionErrorResult e =
                    new SubscriptionErrorResult(
                        ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_UPDATING_SCHEDULE_ERROR,
                        exception);
                e.tryAddMessageParam(
                    "ScheduleAttributes",
                    scheduleAttributes.toString());
                e.tryAddMessageParam(
                    "ScheduleId",
                    "" + createdSchedule.getId());
                m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
                // We should return as many successful subscription updates as possible.
                // associate this Exception with this subscription and move on.
                errors.put(subscriptionId, exception);
            }
        }
        return errors;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSubscriptionSubject(
        IAuthenticatedUser authUser,
        int subscriptionId,
        String subject)
    {
        // The body is setSubscriptionSubjectBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId), subject};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure41(args), ajc$tjp_20);
    }

    /**
     * The int overload of the permission check first requires an admin or service process caller,
     * then applies the ordinary manage rules. The private update then stores the subject as given.
     */
    void setSubscriptionSubjectBody(final IAuthenticatedUser authUser, final int subscriptionId, final String subject) {
        verifyUserCanManageSubscription(authUser, subscriptionId);
        updateSubscription(
            authUser,
            subscriptionId,
            null /*creatorId*/,
            subject,
            null /*schedule*/,
            null /*dataConditionType*/,
            null /*image flag*/,
            null /*pdf flag*/,
            null /*refreshExtractTriggered*/,
            null,
            null );
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSubscriptionDataCondition(IAuthenticatedUser authUser, int subscriptionId,
            ISubscription.DataConditionType dataConditionType) {
        // The body is setSubscriptionDataConditionBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId), dataConditionType};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure43(args), ajc$tjp_21);
    }

    /**
     * Uses the full public update, so a null condition means no change, and a condition other than
     * Always is refused for non-view targets.
     */
    void setSubscriptionDataConditionBody(final IAuthenticatedUser authUser, final int subscriptionId, final ISubscription.DataConditionType dataConditionType) {
        updateSubscription(authUser, subscriptionId, null, null, null, dataConditionType, null, null, null, null, null, null);
    }

    /**
     * Creates a single subscription for one user and returns it. Any per-user failure becomes a
     * thrown SubscriptionException. It has no transactional annotation; the transaction comes from
     * createSubscriptions.
     */
    public ISubscription createSubscription(
        IAuthenticatedUser authUser,
        int scheduleId,
        String subject,
        String message,
        ContentType targetType,
        int targetId,
        Integer customViewId,
        int userId,
        ISubscription.DataConditionType dataConditionType,
        Boolean attachImage,
        Boolean attachPdf,
        Boolean refreshExtractTriggered,
        PageOrientation pageOrientationParam,
        PageSizeOption pageSizeOptionParam)
    {
        verifyVizSubscriptionEnabled(authUser);
        verifySubscriptionConditionFields(targetType, dataConditionType);

        // Set default value for attached image and pdf
        verifyAttachmentParameters(authUser, attachImage, attachPdf, true, false);
        // Defaults: no extract-refresh trigger, portrait orientation and letter size. attachImage
        // and attachPdf themselves stay as passed, possibly null.
        refreshExtractTriggered = (refreshExtractTriggered == null)
            ? Boolean.FALSE
            : refreshExtractTriggered;
        PageOrientation pageOrientation = pageOrientationParam != null
                ? pageOrientationParam
            : PageOrientation.PORTRAIT;
        PageSizeOption pageSizeOption = pageSizeOptionParam != null
                ? pageSizeOptionParam
            : PageSizeOption.LETTER;
        // A null or blank message becomes null, and more than 2000 characters throws. Otherwise
        // the text is kept unchanged and not trimmed.
        SubscriptionMessage sanitizedMessage = validateAndSanitizeSubscriptionMessage(
            new SubscriptionMessage(message),
            2000);
        SubscriptionParameter subscriptionParameter = new SubscriptionParameter(
            scheduleId,
            subject,
            targetType,
            targetId,
            customViewId,
            Lists.newArrayList(userId),
            null,
            dataConditionType,
            sanitizedMessage,
            attachImage,
            attachPdf,
            refreshExtractTriggered,
            pageOrientation,
            pageSizeOption,
            null);
        SubscriptionResult subscriptionResult = createSubscriptions(
            authUser,
            subscriptionParameter);

        final List<FailedSubscription> failedSubscriptions = subscriptionResult.getFailedSubscriptions();
        // Only the first failure is reported. With a single user there is at most one anyway.
        if (failedSubscriptions.isEmpty() == false) {
            FailedSubscription failedSubscription = failedSubscriptions.get(0);
            SubscriptionException e =
                new SubscriptionException(failedSubscription.getSubscriptionErrorType());
            e.addParam(
                "UserId",
                "" + authUser.getUserId());
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw e;
        }

        List<ISubscription> createdSubscriptions = subscriptionResult.getCreatedSubscriptions();
        // Exactly one result is expected for one user. Zero, for example when the user is filtered
        // out without a failure entry, or several are treated as a server error.
        if (createdSubscriptions.size() != 1) {
            throw new InternalServerErrorException("Unexpected number of createdSubscription results.");
        }

        return createdSubscriptions.get(0);
    }

    /**
     * The schedule is created first and outside the create transaction, so it exists even if
     * creating the subscriptions fails. Every other field is copied unchanged, except the extract
     * flag, which defaults to FALSE.
     */
    public SubscriptionResult createSelfServiceSubscriptions(
        IAuthenticatedUser authUser,
        ScheduleAttributes scheduleAttributes,
        SubscriptionParameter parameters)
    {
        ISchedule createdSchedule = m_schedulingService.createSchedule(
            authUser,
            scheduleAttributes);

        Boolean isExtractTriggered = parameters.getRefreshExtractTriggered();
        SubscriptionParameter updatedParameter = new SubscriptionParameter(
            createdSchedule.getId(),
            parameters.getSubject(),
            parameters.getTargetType(),
            parameters.getTargetId(),
            parameters.getCustomViewId(),
            parameters.getUserIds(),
            parameters.getGroupIds(),
            parameters.getDataConditionType(),
            parameters.getSubscriptionMessage(),
            parameters.getAttachImage(),
            parameters.getAttachPdf(),
            isExtractTriggered == null? Boolean.FALSE : isExtractTriggered,
            parameters.getPageOrientation(),
            parameters.getPageSizeOption(),
            parameters.getSubscriptionFlowDetailsParams());
        return createSubscriptions(authUser, updatedParameter);
    }

    /**
     * @return true if a view supports data/alert driven subscriptions
     */
    private boolean canSpecifyDataCondition(
            IAuthenticatedUser authUser,
            ContentType targetType,
            int targetId)
    {
        // Only views can have data-driven conditions. System admins pass without a lookup.
        // Everyone else needs a view whose sheet type is "view" or "dashboard", so any other sheet
        // type gives false.
        if (targetType == ContentType.VIEW) {
            if (authUser.isSystemAdmin()) {
                // System Administrator can subscribe to any view (system subscriptions)
                return true;
            }
            //need to check for the sheet type of the view
            IView view = m_workbookService.getView(authUser, targetId);
            if ("view".equals(view.getSheetType()) || "dashboard".equals(view.getSheetType())) {
                return true;
            }
        }

        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public SubscriptionResult createSubscriptions(
        final IAuthenticatedUser authUser,
        final SubscriptionParameter parameters) {
        // The body is createSubscriptionsBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, parameters};
        return (SubscriptionResult) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure45(args), ajc$tjp_22);
    }

    /**
     * Steps in order: enabled check, target resolution, subject and condition checks, capability
     * check, message, permission, schedule type, customized views, and finally per-batch user
     * filtering and creation. Failures up to the schedule check throw. Per-user problems come back
     * as failed entries instead.
     */
    SubscriptionResult createSubscriptionsBody(final IAuthenticatedUser authUser, final SubscriptionParameter parameters) {

        // Flows depend only on the site's flow setting. Other targets need both the server switch
        // and the site switch.
        verifySubscriptionEnabled(authUser, parameters.getTargetType());

        // Resolving the target can throw for unknown ids before anything else is checked.
        final IContentItemWithRepoUrl resource = m_internalSubscriptionLogic.getResourceFromTypeAndId(authUser,
                authUser.getSiteId(), parameters.getTargetType(), parameters.getTargetId());
        String sanitizedSubject = getNewSubject(parameters.getSubject());

        // Throw an exception if the input is invalid
        verifySubscriptionConditionFields(parameters.getTargetType(), parameters.getDataConditionType());

        final boolean canSpecifyDataCondition =
            canSpecifyDataCondition(authUser, resource.getType(), parameters.getTargetId());

        SubscriptionMessage sanitizedMessage = null;

        // Uses the same 2000-character limit as createSubscription. A blank message becomes null.
        sanitizedMessage = validateAndSanitizeSubscriptionMessage(parameters.getSubscriptionMessage(), 2000);

        Boolean isExtractTriggered = parameters.getRefreshExtractTriggered();
        // Flows are always forced to false. Otherwise null becomes false. Examples: FLOW with TRUE
        // gives false, VIEW with null gives false, VIEW with TRUE stays TRUE.
        isExtractTriggered = (isExtractTriggered != null && parameters.getTargetType() != ContentType.FLOW) ? isExtractTriggered : false; // flows always get false

        SubscriptionParameter sanitizedParameters = new SubscriptionParameter(
                parameters.getScheduleId(),
                sanitizedSubject,
                parameters.getTargetType(),
                parameters.getTargetId(),
                parameters.getCustomViewId(),
                parameters.getUserIds(),
                parameters.getGroupIds(),
                parameters.getDataConditionType(),
                sanitizedMessage,
                parameters.getAttachImage(),
                parameters.getAttachPdf(),
                isExtractTriggered,
                parameters.getPageOrientation(),
                parameters.getPageSizeOption(),
                parameters.getSubscriptionFlowDetailsParams());

        // throws if the user does not have the appropriate permissions to subscribe
        // to the target
        verifyUserCanManageSubscription(
            authUser,
            isSubscribingASingleUser(parameters),
            resource,
            sanitizedParameters.getUserIds() != null && !sanitizedParameters.getUserIds().isEmpty() ? sanitizedParameters.getUserIds().get(0) : null);

        // The schedule id is checked against the resource type, for flows as well as other
        // content.
        final ISchedule schedule = m_schedulingService.findScheduleById(sanitizedParameters.getScheduleId());
        verifySchedule(schedule, resource.getType());

        final List<Integer> customizedViewIds = new ArrayList<>();
        List<ICustomizedView> customizedViews = m_internalSubscriptionLogic.getCustomizedViews(authUser, resource, sanitizedParameters.getCustomViewId());

        for (final ICustomizedView view: customizedViews) {
            customizedViewIds.add(view.getId());
        }

        // A hidden admin is made a visible site member before subscribing, and this applies
        // whether or not the caller subscribes themselves.
        addHiddenAdminToSite(authUser);

        // When the parameters carry a list, it is used directly, so group members are appended to
        // it in place. It must be modifiable whenever group ids are given. Users listed directly
        // and also found through a group are not de-duplicated here.
        List<Integer> userIdsParameter = parameters.getUserIds() == null ? new ArrayList<>() : parameters.getUserIds();
        if (parameters.getGroupIds() != null) {
            userIdsParameter.addAll(CheckedExceptionHandler.wrapUserVisibilityException(() -> getVisibleUserIdsForGroups(authUser, parameters)));
        }
        // The extract-refresh eligibility check happens inside subscribeUsersInBatches, after the
        // permission and schedule checks.
        return subscribeUsersInBatches(authUser, userIdsParameter, resource, sanitizedParameters, schedule, customizedViews, canSpecifyDataCondition);
    }

    /**
     * Flow subscriptions can only be managed by the flow owner. For other content the subscriber's
     * id is passed on only in the single-user case, so bulk requests always need effective
     * ownership.
     */
    private void verifyUserCanManageSubscription(
            IAuthenticatedUser authUser,
            boolean isSubscribingASingleUser,
            IContentItemWithRepoUrl resource,
            Integer subscriptionUserId)
    {
        if (resource.getType() == ContentType.FLOW) {
            verifyUserCanManageSubscriptionFlow(authUser, resource.getOwnerId());
        } else {
            Integer userId = isSubscribingASingleUser ? subscriptionUserId : null;
            verifyUserCanManageSubscription(
                authUser,
                resource.getId(),
                resource.getType(),
                userId);
        }
    }

  /**
   * A plain id comparison against the flow's owner. Admins get no exception here.
   */
  private void verifyUserCanManageSubscriptionFlow(IAuthenticatedUser user, int flowOwnerId) {
    if (user.getUserId() != flowOwnerId) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only flow owner can create flow subscriptions");
    }
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int createSubscriptionLegacy(
        IAuthenticatedUser user,
        int scheduleId,
        String subject,
        List<Integer> customizedViewIds,
        ContentType targetType,
        int targetId,
        String repositoryUrl,
        ISubscription.DataConditionType dataConditionType) {
        // The body is createSubscriptionLegacyBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, Conversions.intObject(scheduleId), subject, customizedViewIds, targetType, Conversions.intObject(targetId), repositoryUrl, dataConditionType};
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure47(args), ajc$tjp_23));
    }

    /**
     * Returns the id of an existing identical subscription instead of creating a duplicate. The
     * format is fixed at image only with no extract trigger. The enabled check is left to the
     * callers.
     */
    int createSubscriptionLegacyBody(final IAuthenticatedUser user, final int scheduleId, String subject, final List<Integer> customizedViewIds, final ContentType targetType, final int targetId, final String repositoryUrl, final ISubscription.DataConditionType dataConditionType) {

        // Throw an exception if the input is invalid
        verifySubscriptionConditionFields(targetType, dataConditionType);

        subject = getNewSubject(subject);

        ISchedule schedule = m_schedulingService.findScheduleById(scheduleId);

        // A missing schedule is NotFoundException. A schedule of the wrong type is a
        // SubscriptionException, with the schedule id attached for the log.
        if (schedule == null) {
            throw new NotFoundException(
                SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                "Schedule " + scheduleId + " could not be found.");
        }

        if (schedule.getScheduledAction() != ISchedule.ScheduledAction.SUBSCRIPTION) {
            final SubscriptionException e = new SubscriptionException(SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE_LEGACY);
            e.addParam("ScheduleId", String.valueOf(scheduleId));
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw e;
        }

        boolean attachImage = true;
        boolean attachPdf = false;
        boolean refreshExtractTriggered = false;
        // The duplicate search compares every setting listed here, including the fixed format
        // flags.
        Subscription subscription = m_internalSubscriptionLogic.findDuplicateSubscription(user, user.getUser(), schedule, subject,
            customizedViewIds, targetType, targetId, dataConditionType, attachImage, attachPdf, refreshExtractTriggered, null, null, null);
        if (subscription == null) {
            // create the subscription with the owner of the customized view or workbook,
            // after adding the hidden admin to the site
            try {
                final IContentItem resource;

                addHiddenAdminToSite(user);

                // The resource is found by repository URL rather than by target id, and its owner
                // id is passed to the creation call.
                resource = m_internalSubscriptionLogic.getResourceFromTypeAndRepositoryUrl(user, targetType, repositoryUrl);

                subscription = m_internalSubscriptionLogic.createSubscription(user,
                    user.getUser(),
                    schedule,
                    subject,
                    targetType,
                    targetId,
                    repositoryUrl,
                    customizedViewIds,
                    dataConditionType,
                    null,
                    resource.getOwnerId(),
                    attachImage,
                    attachPdf,
                    refreshExtractTriggered,
                    null,
                    null,
                    null);
            } catch (final NotFoundException e) {
                ISubscriptionErrorResult er = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_COULD_NOT_BE_FOUND_OR_CREATED, e);
                er.tryAddMessageParam("Details", "Could not find the owner for the view/workbook");
                m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
                // The NotFoundException from resolving the resource or creating the subscription
                // is rethrown with a subscription-specific error code, keeping the original as its
                // cause.
                throw new NotFoundException(SubscriptionErrorCode.SUBSCRIPTION_COULD_NOT_BE_FOUND_OR_CREATED, e);
            }
        }

        return subscription.getId();
    }

  @Override
  public int createSelfServiceSubscriptionForWorkbook(IAuthenticatedUser user,
      ScheduleAttributes scheduleAttributes, String subject, Integer customizedViewId,
      int workbookId) {
    // The new schedule is created before, and outside, the create transaction.
    ISchedule createdSchedule = m_schedulingService.createSchedule(user, scheduleAttributes);
    return createSubscriptionForWorkbook(user, createdSchedule.getId(), subject, customizedViewId, workbookId);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int createSubscriptionForWorkbook(
        IAuthenticatedUser user,
        int scheduleId,
        String subject,
        Integer customizedViewId,
        int workbookId) {
        // The body is createSubscriptionForWorkbookBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, Conversions.intObject(scheduleId), subject, customizedViewId, Conversions.intObject(workbookId)};
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure49(args), ajc$tjp_24));
    }

    /**
     * The workbook lookup with the caller's rights doubles as a visibility check. The subscription
     * is then created through the legacy path with condition Always.
     */
    int createSubscriptionForWorkbookBody(final IAuthenticatedUser user, final int scheduleId, final String subject, final Integer customizedViewId, final int workbookId) {

        verifyVizSubscriptionEnabled(user);

        IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);

        List<Integer> customizedViewIds = new ArrayList<>();

        List<ICustomizedView> customizedViews = m_internalSubscriptionLogic.getCustomizedViews(user, workbook, customizedViewId);

        for (ICustomizedView view : customizedViews) {
            customizedViewIds.add(view.getId());
        }

        m_logger.info("Found " + customizedViewIds.size() + " customized views for subscription to workbookId " + workbookId + " for requesting user " + user.getUserId());

        return createSubscriptionLegacy(user, scheduleId, subject, customizedViewIds, ContentType.WORKBOOK, workbookId, workbook.getRepositoryUrl(), ISubscription.DataConditionType.Always);
    }

  @Override
  public int createSelfServiceSubscriptionForView(IAuthenticatedUser user,
      ScheduleAttributes scheduleAttributes, String subject, Integer customizedViewId, int viewId,
      ISubscription.DataConditionType dataConditionType) {
    // As with workbooks, the schedule is created first and separately.
    ISchedule createdSchedule = m_schedulingService.createSchedule(user, scheduleAttributes);
    return createSubscriptionForView(user, createdSchedule.getId(), subject, customizedViewId, viewId, dataConditionType);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int createSubscriptionForView(final IAuthenticatedUser user,
                                             final int scheduleId,
                                             final String subject,
                                             final Integer customizedViewId,
                                             final int viewId,
                                             final ISubscription.DataConditionType dataConditionType) {
        // The body is createSubscriptionForViewBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, Conversions.intObject(scheduleId), subject, customizedViewId, Conversions.intObject(viewId), dataConditionType};
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure51(args), ajc$tjp_25));
    }

  /**
   * Rejects null, empty and whitespace-only subjects, then trims. Length is counted after
   * trimming, in Unicode characters, against a limit of 256. Example: "  Weekly  " becomes
   * "Weekly", which is 6 characters.
   */
  private String getNewSubject(String subject) {
    if (StringUtils.isBlank(subject)) {
      SubscriptionException se =  new SubscriptionException(SubscriptionErrorType.SUBSCRIPTION_SUBJECT_BLANK);
      se.addParam("Subject", subject);
      m_logger.info(SubscriptionErrorUtilities.getLogString(se, m_localizedStrings));
      throw se;
    }

    subject = subject.trim();
    int maxSubjectLength = 256;

    int subjectLength = UnicodeUtils.getUnicodeCharacterCount(subject);
    if (subjectLength > maxSubjectLength) {
      SubscriptionException se = new SubscriptionException(SubscriptionErrorType.SUBSCRIPTION_SUBJECT_TOO_LONG);
      se.addParam("Subject", subject);
      se.addParam("MAX_LENGTH", "" + maxSubjectLength);
      m_logger.info(SubscriptionErrorUtilities.getLogString(se, m_localizedStrings));
      throw se;
    }
    return subject;
  }

  @VisibleForTesting
  Subscription getSubscriptionOrFail(IAuthenticatedUser user, int subscriptionId)
  {
    // System admins look in any site. Everyone else is restricted to their own site, where a
    // subscription from another site reads as not found.
    Subscription entity = user.isSystemAdmin()
        ? m_subscriptionDao.getById(subscriptionId)
        : m_subscriptionDao.findById(user.getSiteId(), subscriptionId);
    if (entity == null) {
      ISubscriptionErrorResult er = new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_NOT_FOUND);
      er.tryAddMessageParam("SubscriptionId", "" + subscriptionId);
      m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
      throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Subscription " + subscriptionId + " could not be found.");
    }
    return entity;
  }

  /**
   * A null message, or one whose text is blank, gives null, and callers store no message then.
   */
  SubscriptionMessage validateAndSanitizeSubscriptionMessage(SubscriptionMessage subscriptionMessage, Integer maxMessageLength) {
    if (subscriptionMessage == null) { return null; }
    String sanitizedText = validateAndSanitizeScriptionMessageText(subscriptionMessage.getText(), maxMessageLength);
    if (sanitizedText == null) { return null; }
    return new SubscriptionMessage(sanitizedText);
  }

  /**
   * The length check counts Unicode characters. Example: with a limit of 2000, a 2001-character
   * text throws. The text is returned exactly as given.
   */
  String validateAndSanitizeScriptionMessageText(String messageText, Integer maxMessageLength) {
    if (messageText == null || StringUtils.isBlank(messageText)) {
      return null;
    }

    int messageLength = UnicodeUtils.getUnicodeCharacterCount(messageText);
    if (messageLength > maxMessageLength) {
      SubscriptionException se = new SubscriptionException(SubscriptionErrorType.SUBSCRIPTION_MESSAGE_TEXT_TOO_LONG);
      se.addParam("maxMessageLength", "" + maxMessageLength);
      se.addParam("messageText", messageText);
      m_logger.info(SubscriptionErrorUtilities.getLogString(se, m_localizedStrings));
      throw se;
    }
    return messageText;
  }

  /**
   * Takes the requested flags plus defaults for missing ones: fixed true and false on create, the
   * current values on update. When attachments are off at site or server level, only image-on with
   * PDF-off is allowed, so asking for image false or PDF true throws.
   */
  private void verifyAttachmentParameters(IAuthenticatedUser authUser, Boolean attachImage,
      Boolean attachPdf, boolean defaultAttachImage, boolean defaultAttachPdf)
  {
    if (!isSubscriptionAttachmentsEnabled(authUser) && 
        ((attachImage != null && !attachImage) ||
         (attachPdf != null && attachPdf))) {
        SubscriptionException se = new SubscriptionException(SubscriptionErrorType.SUBSCRIPTION_ATTACHMENTS_NOT_ENABLED);
        se.addParam("Message", "Invalid attachment settings when attachments are not enabled.");
        m_logger.info(SubscriptionErrorUtilities.getLogString(se, m_localizedStrings));
        throw se;
    }

    boolean nextAttachImage = attachImage != null ? attachImage : defaultAttachImage;
    boolean nextAttachPdf = attachPdf != null ? attachPdf : defaultAttachPdf;
    
    // If updating and neither parameter is defined, we don't want to throw
    if (!nextAttachImage && !nextAttachPdf && (attachImage != null || attachPdf != null))
    {
      SubscriptionException se = new SubscriptionException(SubscriptionErrorType.SUBSCRIPTION_FORMAT_INVALID);
      se.addParam("Message", "Invalid attachment settings - at least one format must be specified.");
      m_logger.info(SubscriptionErrorUtilities.getLogString(se, m_localizedStrings));
      throw se;
    }
  }

  /**
   * Both options are required once PDF is turned on. The parameters added to the exception name
   * whichever one is missing.
   */
  private void verifyPDFOptions(PageOrientation pageOrientation, PageSizeOption pageSizeOption)
  {
    if (pageOrientation == null || pageSizeOption == null) {
      SubscriptionException se = new SubscriptionException(SubscriptionErrorType.SUBSCRIPTION_PDF_OPTIONS_INVALID);
      se.addParam("Message", "Invalid PDF options provided - both options must be specified.");
      if (pageOrientation == null) {
        se.addParam("Page orientation", "NULL");
      }
      if (pageSizeOption == null) {
        se.addParam("Page size option", "NULL");
      }
      m_logger.info(SubscriptionErrorUtilities.getLogString(se, m_localizedStrings));
      throw se;
    }
  }

  /**
   * Verify if both server level and site level subscription are enabled. Does not check if user has
   * permission to manage subscription.
   *
   * @throws ForbiddenOperationException if subscription is disabled at server level or site level.
   */
  private void verifyVizSubscriptionEnabled(IAuthenticatedUser authUser)
  {
    // The server switch is checked first. The site is fetched only when the server allows
    // subscriptions.
    boolean serverSubscriptionsEnabled = m_app.getBool("subscriptions.enabled");
    if (!serverSubscriptionsEnabled) {
      ISubscriptionErrorResult er = new SubscriptionErrorResult(SubscriptionErrorType.SERVER_SUBSCRIPTION_DISABLED);
      m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
      throw new ForbiddenOperationException(SubscriptionErrorCode.SERVER_SUBSCRIPTION_DISABLED, "This operation is forbidden because subscription is disabled on the server.");
    }
    ISite site = m_siteService.getSite(authUser);
    boolean siteSubscriptionsEnabled = site.isSubscriptionsEnabled();
    if (!siteSubscriptionsEnabled) {
      ISubscriptionErrorResult er = new SubscriptionErrorResult(SubscriptionErrorType.SITE_SUBSCRIPTION_DISABLED);
      m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
      throw new ForbiddenOperationException(SubscriptionErrorCode.SITE_SUBSCRIPTION_DISABLED, String.format("This operation is forbidden because subscription is disabled for site %d", authUser.getSiteId()));
    }
  }

  /**
   * Verify if subscription is enabled for the given target type.
   *
   * @throws ForbiddenOperationException if subscription is disabled for the target type.
   */
  private void verifySubscriptionEnabled(IAuthenticatedUser authUser, ContentType targetType) {
    // Flows ignore the server and site subscription switches and depend only on the site's flow
    // setting.
    if (targetType == ContentType.FLOW) {
      verifyFlowSubscriptionEnabled(authUser);
    } else {
      verifyVizSubscriptionEnabled(authUser);
    }
  }

  private void verifyFlowSubscriptionEnabled(IAuthenticatedUser authUser) {
    // The site is resolved from the caller, and its id is used for the flow setting lookup.
    ISite site = m_siteService.getSite(authUser);
    if (!isFlowSubscriptionEnabled(site.getId())) {
      ISubscriptionErrorResult er = new SubscriptionErrorResult(SubscriptionErrorType.SITE_FLOW_OUTPUT_SUBSCRIPTION_DISABLED);
      m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
      throw new ForbiddenOperationException(SubscriptionErrorCode.SITE_FLOW_OUTPUT_SUBSCRIPTION_DISABLED, String.format("This operation is forbidden because flow output subscription is disabled for site %d", authUser.getSiteId()));
    }
  }

  /**
   * Verify if a user can manage a subscription. A user can manage a subscription if the user is the subscriber. Or, if the user is an effective owner of the target and the user can query other users.
   *
   * @param authUser
   *          User on whose behalf the request is made.
   * @param resourceId
   *          Id of the subscription target.
   * @param contentType
   *          Content type of the subscription target.
   * @param subscriptionUserId
   *          Id of the subscribed user.
   * @throws PermissionDeniedException if the user cannot manage the subscription.
   */
  @VisibleForTesting
  void verifyUserCanManageSubscription(IAuthenticatedUser authUser, int resourceId, ContentType contentType, Integer subscriptionUserId) {
    // If the user is subscriber, the user by definition is the effective owner, so
    // we don't need to further check for effective owner or query other users permission.
    if (Integer.valueOf(authUser.getUserId()).equals(subscriptionUserId)) {
      return;
    }

    // User is not the subscriber. Check if the user is an effective owner.
    AuthorizableType authorizableType = m_internalSubscriptionLogic.getAuthorizableTypeFromResourceType(contentType);
    // Effective ownership alone is not enough. The owner must also be allowed to query other
    // users, or the request is denied with a visibility message.
    final boolean isAdminOrContentOwner = m_authorizationService.isEffectiveOwner(authUser, authorizableType, resourceId);
    if (!isAdminOrContentOwner) {
      ISubscriptionErrorResult er = new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_USER_NOT_ADMIN_OR_CONTENT_OWNER);
      m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "No permission to access, create or manage subscription");
    }

    boolean canUserSubscribeOtherUsers = m_authorizationService.canUserQueryOtherUsers(authUser);
    if (!canUserSubscribeOtherUsers) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Limited user visibility prevents Content owner from managing subscriptions for other users");
    }
  }

  @VisibleForTesting
  void verifyUserCanManageSubscription(IAuthenticatedUser authUser, Subscription subscription) {
    // The entity's target type supplies the content type directly.
    verifyUserCanManageSubscription(authUser, subscription.getTargetId(), subscription.getTargetType().getContentType(), subscription.getUserId());
  }

  @VisibleForTesting
  void verifyUserCanManageSubscription(IAuthenticatedUser authUser, ISubscription subscription) {
    // Maps TargetType to ContentType by constant name, so the two enums must share constant names.
    // Otherwise Enum.valueOf throws IllegalArgumentException.
    verifyUserCanManageSubscription(authUser, subscription.getTargetId(), ContentType.valueOf(ContentType.class, subscription.getTargetType().name()), subscription.getUserId());
  }

  @VisibleForTesting
  void verifyUserCanManageSubscription(IAuthenticatedUser authUser, int subscriptionId) {
    // This overload requires an admin or service process caller before the ordinary manage rules.
    // The subscription is looked up without a site filter.
    checkAdminAuthUser(authUser);
    Subscription subscriptionEntity = m_subscriptionDao.getById(subscriptionId);
    ISubscription subscription = this.toDomainSubscription(authUser, subscriptionEntity);
    verifyUserCanManageSubscription(authUser, subscription.getTargetId(), ContentType.valueOf(ContentType.class, subscription.getTargetType().name()), subscription.getUserId());
  }

  @Override
  public Map<Integer, Boolean> canUserManageSubscriptions(IAuthenticatedUser authUser, List<Integer> subscriptionIds) {
    // System admins get true for every id without any lookup, so the ids need not exist. For
    // everyone else, every id must be found in the caller's site. Each one is then marked true or
    // false. Example: ids 4 and 9 both found, with 9 denied, gives 4 true and 9 false.
    Map<Integer, Boolean> subscriptionIdToCanUserManageSubscription = Maps.newHashMapWithExpectedSize(subscriptionIds.size());
    if (authUser.isSystemAdmin()) {
      for (int subscriptionId : subscriptionIds) {
        subscriptionIdToCanUserManageSubscription.put(subscriptionId, true);
      }
      return subscriptionIdToCanUserManageSubscription;
    }

    List<Subscription> subscriptions = m_subscriptionDao.findByIds(authUser.getSiteId(), subscriptionIds);
    verifyAllSubscriptionsFound(subscriptionIds, subscriptions);

    for (Subscription subscription : subscriptions) {
      try {
        verifyUserCanManageSubscription(authUser, subscription);
        subscriptionIdToCanUserManageSubscription.put(subscription.getId(), true);
      } catch (PermissionDeniedException e) {
        ISubscriptionErrorResult er = new SubscriptionErrorResult(SubscriptionErrorType.NO_PERMISSION_TO_MANAGE_SUBSCRIPTION, e);
        er.tryAddMessageParam("UserId", "" + authUser.getUserId());
        er.tryAddMessageParam("SubscriptionId", "" + subscription.getId());
        m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
        subscriptionIdToCanUserManageSubscription.put(subscription.getId(), false);
      }
    }

    return subscriptionIdToCanUserManageSubscription;
  }

  private void verifyAllSubscriptionsFound(List<Integer> subscriptionIds, List<Subscription> subscriptions) {
    // Compares counts only. A shortfall means at least one id is missing or in another site, and
    // the whole request fails.
    if (subscriptions.size() != subscriptionIds.size()) {
      ISubscriptionErrorResult er = new SubscriptionErrorResult(SubscriptionErrorType.CANNOT_FIND_ALL_SUBSCRIPTIONS);
      er.tryAddMessageParam("Number of requested", "" + subscriptionIds.size());
      er.tryAddMessageParam("Number of found", "" + subscriptions.size());
      m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
      throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Not all subscriptions specified could be found");
    }
  }

    private static boolean isSubscribingASingleUser(final SubscriptionParameter parameters) {
        // True only for exactly one user and no groups, where an empty group list counts as no
        // groups. Examples: one user and null groups gives true, and one user plus one group gives
        // false.
        return parameters.getUserIds() != null && parameters.getUserIds().size() == 1
                && (parameters.getGroupIds() == null || parameters.getGroupIds().isEmpty());
    }

    private void verifySubscriptionConditionFields(final ContentType targetType, final ISubscription.DataConditionType dataConditionType) {
        // The condition is always required. Non-view targets accept only Always, and any non-null
        // condition is allowed for views.
        if (null == dataConditionType) {
            SubscriptionException e = new SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_DATA_CONDITION_NOT_SPECIFIED);
            e.addParam("Details", "dataConditionType is null" );
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw e;
        } else if (targetType != ContentType.VIEW && dataConditionType != ISubscription.DataConditionType.Always) {
            SubscriptionException e = new SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_DATA_CONDITION_INVALID);
            e.addParam("dataConditionType", dataConditionType.toString());
            e.addParam("dataConditionTypeApplicableType", "VIEW");
            e.addParam("dataConditionTypeReceivedType", targetType.toString());
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw e;
        }
    }

    /*
     * Enqueue a job for each subscription associated with a particular schedule
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int runSubscriptionsForServerSchedule(IAuthenticatedUser user, int scheduleId) {
        // The body is runSubscriptionsForServerScheduleBody. It needs a system admin, queues jobs
        // for the schedule's subscriptions in every site, and returns how many it found.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, Conversions.intObject(scheduleId)};
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure53(args), ajc$tjp_26));
    }

    /**
     * Runs no subscriptions; the schedule is only logged.
     * @return always 0
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int runSubscriptionsForSchedule(IAuthenticatedUser user, int scheduleId) {
        // The body is runSubscriptionsForScheduleBody. It needs a site or system admin, queues a
        // job for each subscription on the schedule in the caller's site, and returns how many
        // subscriptions it found.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, Conversions.intObject(scheduleId)};
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure55(args), ajc$tjp_27));
    }

    /*
     * Given a Schedule, queue a single job for every subscription associated with that Schedule Id,
     * skipping those triggered by an extract refresh.
     */
    private void queueSubscriptionJobs(IAuthenticatedUser user, ISchedule schedule, List<Subscription> subscriptions) {

        // Looks up all tasks in one call, mapping each task's target id to its task id.
        // Collectors.toMap throws IllegalStateException if two tasks share a target id.
        final List<Integer> subscriptionIds = subscriptions.stream().map(Subscription::getId).collect(Collectors.toList());
        final Map<Integer, Integer> tasksMap = m_schedulingService.findTasksByScheduleIdAndTaskObjectIds(user, schedule.getId(), subscriptionIds)
            .stream()
            .collect(Collectors.toMap(ITask::getTargetId, ITask::getId));

        for (final Subscription subscription : subscriptions) {
            // Subscriptions driven by extract refreshes are queued by the refresh path instead.
            // They are skipped here but still counted in the number the callers return.
            if (subscription.getRefreshExtractTriggered()) {
                m_logger.info("Standard subscription scheduling for subscription {} skipped due to true is_refresh_extract_triggered.", subscription.getId());
                continue;
            }

            queueSubscriptionJob(user, schedule, subscription, tasksMap, false);
        }
    }

    /**
     * Builds and queues one SendSingleSubscription job. With tasksMap null each subscription's
     * task is looked up one at a time, and a missing task throws. With a map, a missing entry only
     * leaves the job without a task id.
     */
    private void queueSubscriptionJob(final IAuthenticatedUser authUser, final ISchedule schedule, final Subscription subscription, final Map<Integer, Integer> tasksMap, final boolean extractFailed) {
        final BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.SendSingleSubscription);

        // The job's site is that of the subscriber, looked up with the caller's rights, not the
        // caller's own site.
        final IUser subscriptionUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, subscription.getUserId()));
        final int siteId = subscriptionUser.getSiteId();
        builder.withSiteId(siteId);

        final Integer serialId = getSubscriptionSerialId(schedule, subscription);

        // With no serial id the job is queued without a serial collection.
        if (serialId != null) {
            builder.withSerialCollectionId(serialId);
        }

        final Integer taskId;
        if(tasksMap != null) { //Use the in-memory batched map
            taskId = tasksMap.get(subscription.getId());
        } else {
            taskId = getTaskBySubscriptionId(subscription.getId(), siteId).getId();
        }

        /* Task ID can be null when the batched map holds no task for the subscription.
         */
        if (taskId != null) {
            builder.withCorrelationId(taskId);
            builder.withTaskId(taskId);
        }
        // Queued at the highest priority. The job arguments are the subscription id, the current
        // time in epoch milliseconds as a string, and the extract-failed flag, in that order.
        builder.withPriority(JobConstants.BG_HIGHEST_PRIORITY)
               .withArgs(subscription.getId(), Long.toString(new Date().getTime()), extractFailed)
               .withCreatorId(subscription.getCreatorId());

        m_backgroundJobService.queueJob(builder.build());
    }

    // Loads all subscriptions attached to the given schedule
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    List<Subscription> findSubscriptionsForSchedule(int scheduleId) {
        // The body is findSubscriptionsForScheduleBody. It returns subscriptions on the schedule
        // in every site.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, Conversions.intObject(scheduleId)};
        return (List<Subscription>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure57(args), ajc$tjp_28);
    }

    /**
     * Returns the subscription serial collection id
     *
     * @param scheduleId
     *            Persistent identifier of the schedule
     * @param subscriptionId
     *            Persistent identifier of the subscription
     *
     * @return the serial collection id (Maybe null).
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Integer getSubscriptionSerialId(IAuthenticatedUser authUser, int scheduleId, int subscriptionId) {
        // The body is getSubscriptionSerialIdBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(scheduleId), Conversions.intObject(subscriptionId)};
        return (Integer) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure59(args), ajc$tjp_29);
    }

    /**
     * Chooses the serial collection for a subscription's job, where null means it may run
     * alongside others. Branches in order: no target gives null. A schedule without its own serial
     * id, with parallel runs allowed, gives null. A schedule serial id is mapped per site. Content
     * known to have no user references gets a hash. Anything else gives null.
     */
    @VisibleForTesting
    Integer getSubscriptionSerialId(final ISchedule schedule, final Subscription subscription) {

        if ( subscription.getTargetId() == null ) {
            // There is no serial id if targetId is null
            return null;
        }
        else if (schedule != null && schedule.getSerialCollectionId() == null && m_allowSubscriptionsToRunInParallel) {
            // If schedule CollectionId is null and the flag is set then allow subscriptions to run concurrently
            return null;
        }
        else if(schedule != null && schedule.getSerialCollectionId() != null) {
            // Else derive the value from the schedule's serial collection id
            return m_schedulingService.calculateSerialCollectionId(schedule.getSerialCollectionId(), subscription.getSiteId());
        }
        else if (subscription.getContentHasUserReferences() != null && !subscription.getContentHasUserReferences()) {
            // Else build the serial id from the schedule, the target content and its custom views
            int serialId = schedule != null ? schedule.getId() : 0;
            serialId = addContentIdAndTypeToSerialId(subscription, serialId);
            serialId = addCustomViewsToSerialId(subscription, serialId);

            return serialId;
        } else {
            // Else the default value is to allow the subscriptions to run concurrently
            return null;
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void runExtractRefreshSubscriptionsForEmbeddedDatasource(IAuthenticatedUser authUser,
                                                                        int workbookId,
                                                                        boolean extractFailed, int siteId) {
        // The body is runExtractRefreshSubscriptionsForEmbeddedDatasourceBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(workbookId), Conversions.booleanObject(extractFailed), Conversions.intObject(siteId)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure61(args), ajc$tjp_30);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void runExtractRefreshSubscriptionsForPublishedDatasource(IAuthenticatedUser authUser,
                                                                         int datasourceId, boolean extractFailed,
                                                                         int siteId) {
        // The body is runExtractRefreshSubscriptionsForPublishedDatasourceBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(datasourceId), Conversions.booleanObject(extractFailed), Conversions.intObject(siteId)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure63(args), ajc$tjp_31);
    }

    /**
     * Jobs are queued with no schedule and no task map. The serial id comes from the content
     * alone, and each task is looked up one by one. A missing task throws and ends the loop.
     */
    private void runExtractRefreshSubscriptions(IAuthenticatedUser authUser, List<Integer> subscriptionIds, boolean extractFailed) {
        List<Subscription> subscriptions = m_subscriptionDao.getByIds(subscriptionIds);

        for (Subscription subscription : subscriptions) {
            m_logger.info("Queueing job for extract-refresh based subscription id={}", subscription.getId());
            queueSubscriptionJob(authUser, null, subscription, null, extractFailed);
        }
    }

    /**
     * Checks whether the workbook referenced by a subscription was updated after the given date
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public boolean hasUnderlyingWorkbookBeenUpdated(int subscriptionId, Date lastFailure) {
        // Runs read-only, and the annotation asks for no rollback on any exception. The body is
        // hasUnderlyingWorkbookBeenUpdatedBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, Conversions.intObject(subscriptionId), lastFailure};
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure65(args), ajc$tjp_32));
    }

    /**
     * True only when the workbook's owner differs from the subscriber and the workbook sits in a
     * personal space. getTargetWorkbook requires an admin or service process caller.
     */
    @Override
    public boolean isSubscriptionWorkbookInNonRecipientPersonalSpace(final IAuthenticatedUser authUser, final int subscriptionId) {
        final ISubscription sub = findById(authUser, subscriptionId);
        final IWorkbook subscriptionWorkbook = getTargetWorkbook(authUser, subscriptionId, sub.getSiteId());
        if(subscriptionWorkbook != null && subscriptionWorkbook.getOwnerId() != sub.getUserId()) {
            final IContainer subContainer = m_locationService.getContainerForContent(authUser, new ContentParams(subscriptionWorkbook.getId(), ContentType.WORKBOOK));
            if(subContainer != null && subContainer.getContainerType() == ContainerType.PERSONAL_SPACE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the completion date of the most recent subscription run.
     *
     * @return Date of the most recent subscription completion
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Optional<Date> getMostRecentSubscriptionRun(IAuthenticatedUser authUser, int subscriptionId) {
        // The body is getMostRecentSubscriptionRunBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId)};
        return (Optional<Date>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure67(args), ajc$tjp_33);
    }

    /**
     * Update the Subscription with the outcome of a Subscription Run.
     *
     * @param authUser The user updating the Subscription
     * @param siteId The current Site the Subscription references
     * @param subscriptionId The id of the subscription to update
     * @param isFailure True if the run experienced a failure, otherwise false
     * @param details Details from the result of the run
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void updateMostRecentSubscriptionRunResult(IAuthenticatedUser authUser, int siteId,
                                                      int subscriptionId, Boolean isFailure,
                                                      String details, Date completedAt) {
        // The body is updateMostRecentSubscriptionRunResultBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(siteId), Conversions.intObject(subscriptionId), isFailure, details, completedAt};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure69(args), ajc$tjp_34);
    }


    private void verifySubscriptionExists(int subscriptionId) {
        // The result is discarded. Only an exception thrown by getById would stop the caller here.
        m_subscriptionDao.getById(subscriptionId);
    }

    /**
     * Folds the target content's id and target type id into the serial with the multiplier 31. If
     * the content is absent or cannot be resolved, the serial is returned unchanged rather than
     * failing the job.
     */
    private int addContentIdAndTypeToSerialId(Subscription subscription, int serialId) {
        int siteId = subscription.getSiteId();
        // The target is resolved as the subscription site's service process user, so the outcome
        // does not depend on who triggered the run.
        IAuthenticatedUser authUser = this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        try {
            IContentItemWithRepoUrl content = m_internalSubscriptionLogic.getResourceFromTypeAndId(authUser, subscription.getSiteId(), subscription.getTargetType(), subscription.getTargetId());
            if (content == null) {
                return serialId;
            }
            serialId = 31 * serialId + content.getId();
            serialId = 31 * serialId + subscription.getTargetType().getId();
            return serialId;
        } catch(SubscriptionException e) {
            m_logger.error(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            return serialId;
        } catch(NotFoundException e) {
            m_logger.error("Subscription target with type {} and id {} not found", subscription.getTargetType(), subscription.getId());
            return serialId;
        }

    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private int addCustomViewsToSerialId(Subscription subscription, int baseSerial) {
        // The body is addCustomViewsToSerialIdBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, subscription, Conversions.intObject(baseSerial)};
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure71(args), ajc$tjp_35));
    }

  /**
   * A server feature flag, read on every call.
   */
  public boolean isSuspendSubscriptionEnabled() {
    return FeatureFlags.isFeatureFlagSet(m_app, "SuspendSubscriptions");
  }

  private boolean isAutomaticSuspensionEnabled() {
    // A negative threshold turns automatic suspension off. Example: -1 disables it, while 0 keeps
    // it on.
    return getSubscriptionConsecutiveFailureThreshold() >= 0;
  }

  public int getSubscriptionConsecutiveFailureThreshold() {
    // Read from configuration on every call, so a change takes effect without restarting the
    // service.
    return m_app.getInt("backgrounder.subscription_failure_threshold_for_run_prevention");
  }

  /**
   * Builds the link from the configured canonical URL. Segments are added in order: "#", then
   * "site" and the namespace for non-default sites, then "workbooks", the workbook id, and the
   * lowercased anchor "subscriptions". An empty canonical URL throws
   * MissingEmailConfigurationException.
   */
  @Override
  public String createManageWorkbookSubscriptionsLink(int siteId, int workbookId) {
    if (!m_app.getString("svcmonitor.notification.smtp.canonical_url").isEmpty()) {
      // The site is looked up as the global service process user, since this method has no caller
      // to act for.
      ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), siteId);
      UriComponentsBuilder builder = UriComponentsBuilder.fromOriginHeader(m_app.getString("svcmonitor.notification.smtp.canonical_url"));
      builder.pathSegment("#");
      if (!site.isDefaultSite()) {
        builder.pathSegment("site");
        builder.pathSegment(site.getUrlNamespace());
      }
      builder.pathSegment("workbooks");
      builder.pathSegment(Integer.toString(workbookId));
      builder.pathSegment(getSubscriptionAnchor().toLowerCase());
      String uriString = builder.build().toUriString();
      m_logger.debug("Creating Manage Workbook Subscriptions link {} for workbook with id \"{}\" on site {}",
        uriString, workbookId, siteId);
      return uriString;
    } else {
      ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_SMTP_URL_IS_EMPTY_FOR_SERVER);
      m_logger.error(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
      throw new MissingEmailConfigurationException("SMTP URL is empty for server.");
    }
  }

  /**
   * Create subscriptions for all listed user ID's to resource.
   */
  private SubscriptionResult subscribeUsersInBatches(IAuthenticatedUser authUser,
      List<Integer> userIdsParameter,
      IContentItemWithRepoUrl resource,
      SubscriptionParameter sanitizedParameters,
      ISchedule schedule,
      List<ICustomizedView> customizedViews,
      boolean canSpecifyDataCondition
  ) {
    // Results build up across batches. Failed entries list users that were missing, unlicensed,
    // without an email address or not allowed to subscribe.
    List<ISubscription> successfulSubscriptions = new ArrayList<>();
    List<FailedSubscription> failedSubscriptions = new ArrayList<>();
    // Unboxed directly. Both callers that build these parameters always set the extract flag to a
    // non-null value.
    if (sanitizedParameters.getRefreshExtractTriggered()
        && !canScheduleWithExtractRefresh(authUser,
          sanitizedParameters.getTargetId(),
          ISubscription.TargetType.fromResourceType(sanitizedParameters.getTargetType()))) {
      m_logger.info(String.format("Subscription subject: %s has invalid extract refresh configuration.",
        sanitizedParameters.getSubject()));
      // Failing eligibility fails every user and creates nothing, before any user lookup.
      for (Integer userId : userIdsParameter) {
        failedSubscriptions.add(
            new FailedSubscription(
              userId,
              ISubscriptionErrorResult.SubscriptionErrorType.BAD_EXTRACT_REFRESH_SUBSCRIPTION_CONFIG_CREATE
            )
        );
      }
      return new SubscriptionResult(successfulSubscriptions, failedSubscriptions);
    }
    // Works in batches of 1000 ids. Example: 2500 ids give the ranges 0 to 999, 1000 to 1999, and
    // 2000 to 2499. subList is a view of the list, so the list must not change during the loop.
    for (int i = 0; i < userIdsParameter.size(); i += 1000) {
      List<Integer> userIdsBatch =
        userIdsParameter.subList(i, Integer.min(i + 1000, userIdsParameter.size()));
      // Users are looked up as the site's service process user, so the caller's own user
      // visibility does not hide subscribers here.
      IAuthenticatedUser canSubscribeSelfUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
      ImmutableMap<Integer, IUser> userIdsToUser = getUserIdToUserMapping(canSubscribeSelfUser, authUser.getSiteId(), userIdsBatch);
      // Each filter narrows the previous set: known users, then licensed, then those with email,
      // then those allowed to subscribe to the resource.
      Set<Integer> idsOfLicensedUsers = m_internalSubscriptionLogic.getIdsOfLicensedUsers(authUser, userIdsBatch, userIdsToUser);
      Set<Integer> idsOfUsersWithEmail = m_internalSubscriptionLogic.getIdsOfUsersWhoHasEmail(authUser, idsOfLicensedUsers, userIdsToUser);
      Set<Integer> subscribableUserIds = m_internalSubscriptionLogic.getIdsOfUsersWhoCanSubscribeToResource(authUser, resource, idsOfUsersWithEmail);
      failedSubscriptions.addAll(
          m_internalSubscriptionLogic.createFailedSubscriptions(userIdsBatch,
              userIdsToUser.keySet(),
              idsOfLicensedUsers,
              idsOfUsersWithEmail,
              subscribableUserIds)
      );
      // Only users who passed every filter reach find-or-create, and existing identical
      // subscriptions come back in place of new ones.
      successfulSubscriptions.addAll(m_internalSubscriptionLogic.findOrCreateSubscriptions(authUser,
        sanitizedParameters,
        schedule,
        resource,
        subscribableUserIds,
        customizedViews,
        userIdsToUser,
        canSpecifyDataCondition));
      // The logged counts are running totals across all batches so far.
      m_logger.debug(String.format("Subscription result: %d succeeded, %d failed", successfulSubscriptions.size(), failedSubscriptions.size()));
    }
    return new SubscriptionResult(successfulSubscriptions, failedSubscriptions);
  }


  /**
   * Drops users from other sites, so an id from another site ends up missing from the map and is
   * reported as failed later. ImmutableMap.Builder.build throws if the same id arrives twice.
   */
  private ImmutableMap<Integer, IUser> getUserIdToUserMapping(IAuthenticatedUser authUser,
      int siteId, List<Integer> userIds) {
    ImmutableMap.Builder<Integer, IUser> userIdsToUser = ImmutableMap.builder();
    Collection<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
        () -> m_userService.getUsersForIds(authUser, userIds)
    );
    for (IUser user : users) {
      if (siteId == user.getSiteId()) {
        userIdsToUser.put(user.getId(), user);
      }
    }
    return userIdsToUser.build();
  }

  /**
   * Sends email in case subscription is just suspended for a subscription/customer.
   * It sends the email in case the given subscriptionId has just been suspended (its
   * backoff level is 'consecutiveFailureCount == threshold')
   *
   * @param authUser                    Authenticated user .
   * @param subscriptionId              if of subscription in question.
   * @param subscriptionStatusCollector error results that happened during last run of subscription
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void sendSuspendSubscriptionEmailIfNecessary(IAuthenticatedUser authUser, int subscriptionId, ISubscriptionStatus result) {
        // The body is sendSuspendSubscriptionEmailIfNecessaryBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId), result};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure73(args), ajc$tjp_36);
    }

  /**
   * Clears the creator on every subscription the user created in their own site. A subscription is
   * written back only when clearing actually changed it.
   */
  @VisibleForTesting
  void removeCreator(IAuthenticatedUser authUser, int creatorId) {
    checkAdminAuthUser(authUser);

    final IUser creator = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, creatorId));
    final List<Subscription> subscriptions = m_subscriptionDao.getAllCreatedByUserId(creator.getSiteId(), creatorId);
    m_logger.info(
        "Updating {} subscriptions with creatorId: {} to creatorId: NULL", subscriptions.size(), creatorId);

    for (Subscription subscription : subscriptions) {
      if (subscription != null) {
        boolean subscriptionUpdated = m_internalSubscriptionLogic.updateCreatorId(subscription, null);
        if (subscriptionUpdated) {
          m_subscriptionDao.persist(subscription);
        }
      }
    }
  }

  public boolean hasCreatedSubscriptions(IAuthenticatedUser user, int creatorId) {
    // Admins and service process users may ask. The count is not limited to one site.
    if (!(user.isSiteAdmin() || user.isSystemAdmin() || user.isServiceProcessUser())) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a admins can view subscriptions created by others"
      );
    }

    final long count = m_subscriptionDao.countAllCreatedByUserId(creatorId);
    m_logger.info("User {} has created {} subscriptions", creatorId, count);

    // Example: a count of 0 gives false, and any positive count gives true.
    return count > 0;
  }

  /**
   * Has no transactional annotation. Each update runs through the public updateSubscription and
   * its own transaction, re-checking manage permission for each one. Only subscriptions in the
   * caller's site are moved, and newOwnerId is set as the creator id.
   */
  public void transferOwnership(IAuthenticatedUser authUser, int oldOwnerId, int newOwnerId) {
    checkAdminAuthUser(authUser);

    final List<Subscription> subscriptions = m_subscriptionDao.getAllCreatedByUserId(authUser.getSiteId(), oldOwnerId);
    m_logger.info("Transferring ownership of {} subscriptions from user {} to user {}.", subscriptions.size(),
        oldOwnerId, newOwnerId);

    for (Subscription subscription : subscriptions) {
      updateSubscription(authUser, subscription.getId(), null, null, newOwnerId, null, null, null,
          null, null, null, null);
    }
  }

  /**
   * Returns true if:
   * <p>
   * 1. Suspend Subscriptions FF is enabled AND
   * 2. Consecutive failure count of subscription equals threshold - 1 (we are currently
   * running the failure that should cause the suspension).
   * <p>
   * Checking threshold - 1 rather than threshold is necessary because this check is
   * happening after the failure has already occurred. Thus, the check occurs too late
   * if checking for an exact match between threshold and consecutive failure count.
   * <p>
   * Returns false in case subscription has not yet reached a state where
   * it should be suspended or if subscription is already suspended and we are just updating the next
   * invocation times.
   *
   * @param subscriptionId id of the subscription
   * @param siteId         id of site
   * @return true if subscription just got suspended. False otherwise.
   */
  @VisibleForTesting
  boolean isSubscriptionJustSuspended(int subscriptionId, int siteId) {

    // Example: with a threshold of 5, a count of 4 gives true, because the current failure is not
    // yet counted. A count of 5 gives false.
    ITask task = getTaskBySubscriptionId(subscriptionId, siteId);

    if (task == null) {
      m_logger.warn("Could not suspend subscription task, because task was not found");
      return false;

    } else {
      return isSuspendSubscriptionEnabled()
          && task.getConsecutiveFailureCount() == getSubscriptionConsecutiveFailureThreshold() - 1;
    }
  }

  /**
   * Sends nothing when there is no site or the site has failure notices turned off. Without a
   * status, only the subscriber is mailed, with no error details. With a status, the recipients
   * follow the error type's recipient set.
   */
  @VisibleForTesting
  void sendSuspendEmailsToAllRecipients(IAuthenticatedUser authUser, ISubscription subscription,
      IUser subscriber, ISite site, ISubscriptionStatus result) {
    m_logger.debug("Email notification for suspended subscription, preparing to send");
    if (site == null) {
      m_logger.info("No site present");
      return;
    }
    if (!site.isNotificationEnabled()) {
      m_logger.info("Email notification on failures is disabled for site: " + site.getName());
      return;
    }

    if (result == null) {
      sendSingleSuspendEmail(authUser, subscription, site, null, subscriber, true);
    } else {
      ISubscriptionErrorResult errorResult = getSubscriptionErrorResult(result);

      EnumSet<ISubscriptionErrorResult.SubscriptionErrorRecipient> errorRecipientTypes = errorResult.getSubscriptionErrorType().getErrorRecipients();

      // Send email to subscriber
      if (errorRecipientTypes.contains(ISubscriptionErrorResult.SubscriptionErrorRecipient.SUBSCRIBER)) {
        sendSingleSuspendEmail(authUser, subscription, site, errorResult, subscriber, true);
      }

      // Local site admins
      List<IUser> admins = new ArrayList<>();
      if (errorRecipientTypes.contains(ISubscriptionErrorResult.SubscriptionErrorRecipient.SITE_ADMIN)) {
        // Site admins are added only if they opted in, and never the subscriber.
        addSiteAdminsToRecipientList(authUser, admins, subscriber.getId(), site.getId());
      }
      // System admins, unless SaaS is enabled
      if (errorRecipientTypes.contains(ISubscriptionErrorResult.SubscriptionErrorRecipient.SYSTEM_ADMIN) && !m_app.getBool("saas.enabled")) {
        addSystemAdminsToRecipientList(authUser, admins, subscriber.getId(), site.getUrlNamespace());
      }

      // Admin notices are sent as non-subscriber emails. An admin listed both as site admin and as
      // system admin would get two.
      for (IUser admin : admins) {
        sendSingleSuspendEmail(authUser, subscription, site, errorResult, admin, false);
      }
    }
  }

  @VisibleForTesting
  ISubscriptionErrorResult getSubscriptionErrorResult(ISubscriptionStatus status) {
    // Returns the first value in the map's iteration order. If several errors are present, which
    // one comes first depends on the map implementation.
    if (status != null && !status.getSubscriptionErrorResults().isEmpty()) {
      for (ISubscriptionErrorResult error : status.getSubscriptionErrorResults().values()) {
        return error;
      }
    }
    //If no errors are present in the status, we return a generic server error result
    return new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_UNKNOWN_ERROR, "Internal Server Error");
  }


  @VisibleForTesting
  void addSiteAdminsToRecipientList(IAuthenticatedUser authUser, List<IUser> recipients,
      int subscriberId, int siteId) {
    List<IUser> siteAdmins = m_userService.findAllSiteAdmins(authUser, siteId);
    for (IUser siteAdmin : siteAdmins) {
      // The preference is keyed by the admin's system user id, not the site user id.
      IUserPref userPref = m_userService.getUserPref(siteAdmin.getSystemUser().getSystemUserId());
      if (subscriberId != siteAdmin.getId()) {
        // A missing preference counts as opted out.
        if (userPref != null && userPref.getSuspendedSubscriptionNotificationEnabled()) {
          recipients.add(siteAdmin);
        } else {
          m_logger.info("Suspended subscription email notification is disabled for site admin '{}'",
              siteAdmin.getId());
        }
      }
    }
  }

  @VisibleForTesting
  void addSystemAdminsToRecipientList(IAuthenticatedUser authUser, List<IUser> recipients,
      int subscriberId, String siteUrlNamespace) {
    List<ISystemUser> systemAdmins = m_systemUserService.findAllSystemAdmins(authUser);
    for (ISystemUser systemAdmin : systemAdmins) {
      // Only system admins who opted in are looked up or created on the site.
      IUserPref userPref = m_userService.getUserPref(systemAdmin.getSystemUserId());
      if (userPref != null && userPref.getSuspendedSubscriptionNotificationEnabled()) {
        IUser adminSiteUser = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getSiteUser(authUser, siteUrlNamespace, systemAdmin.getSystemUserId())
        );
        // An opted-in system admin without a user on this site gets a hidden site user created, so
        // sending a notice can add a user record.
        if (adminSiteUser == null) {
          adminSiteUser = m_userManagementService
              .createHiddenSiteUserForSystemAdmin(authUser, siteUrlNamespace,
                  systemAdmin.getSystemUserId());
        }

        // Compared by site user id, so a system admin who is also the subscriber gets only the
        // subscriber's email.
        if (subscriberId != adminSiteUser.getId()) {
          recipients.add(adminSiteUser);
        }
      }
    }
  }

  /**
   * Sends an email notification for suspending the given subscription. If 'isSubscriber' is true, it is meant for subscriber(s)
   * Otherwise, it is meant for site admin
   */
  @VisibleForTesting
  void sendSingleSuspendEmail(IAuthenticatedUser authUser, ISubscription subscription,
      ISite site, ISubscriptionErrorResult errorResult, IUser recipient, boolean isSubscriber) {
    INotificationHelper notification = getSuspendedSubscriptionJobNotificationHelper(
        authUser, subscription, site, errorResult, recipient, isSubscriber
    );

    // The template must be built before the subject, HTML and text are read from it.
    try {
      notification.buildTemplate();
      final String subject = notification.getSubject();
      final String html = notification.getHtml();
      final String text = notification.getText();

      IEmailAddress recipientAddress = m_emailWriterFactory.newAddress(recipient.getEmail());
      // The sender address depends on the recipient's id, and the organization id is the
      // recipient's site.
      String fromAddressStr = m_emailAddressRetriever.getFromAddressForSite(recipient.getId());
      IEmailAddress fromAddress = m_emailWriterFactory.newAddress(fromAddressStr);

      IEmailWriter emailWriter = m_emailWriterFactory.writeEmail()
          .withOrgId(String.valueOf(recipient.getSiteId()))
          .withHtmlBody(html).withTextBody(text)
          .withSubject(subject)
          .withToRecipient(recipientAddress)
          .withSender(fromAddress);

      m_sendEmailService.sendEmail(emailWriter.createEmail());
      m_logger.info(String.format("Subscription failing and was suspended.  "
          + "email sent for subscriptionId: %d, userId: %d", subscription.getId(), recipient.getId()));
    } catch (SubscriptionException e) {
      e.addParam("Action", "Subscription is failing and was suspended. Sending email");
      e.addParam("UserId", "" + recipient.getId());
      e.addParam("SubscriptionId", "" + subscription.getId());
      m_logger.error(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));

    } catch (IOException e) {
      m_logger.error(
          String.format("Subscription failing and was suspended. Sending email for subscriptionId: %d, userId: %d  failed", subscription.getId(), recipient.getId())
          , e);
    }
  }

  @VisibleForTesting
  INotificationHelper getSuspendedSubscriptionJobNotificationHelper(
      IAuthenticatedUser authUser, ISubscription subscription,
      ISite site, ISubscriptionErrorResult errorResult, IUser recipient, boolean isSubscriber) {
    // A new helper is built for each email, stamped with the current time and given this service
    // as a collaborator.
    SubscriptionJobSuspendedNotificationHelper notification = new SubscriptionJobSuspendedNotificationHelper(
        m_localizedStrings, m_app, m_userService, m_authorizationService, site,
        this, m_workbookService, new Date(), subscription, errorResult, recipient, isSubscriber);
    return notification;
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteByUser(IAuthenticatedUser user, Integer userId) {
        // The body is deleteByUserBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, userId};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure75(args), ajc$tjp_37);
    }

    /**
     * Only system admins may do this. It removes every subscription where the user is the
     * subscriber, in any site, together with the customized view, view and workbook links, the
     * tasks, and then the rows and messages.
     */
    private void deleteSubscriptionsWhenSubscriber(IAuthenticatedUser user, Integer userId)
    {
        if (!user.isSystemAdmin()) {
            ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.ONLY_SYSTEM_ADMIN_CAN_DELETE_SUBSCRIPTION_BY_USER);
            e.tryAddMessageParam("SubscriberID", userId + "");
            e.tryAddMessageParam("UserId", user.getUserId() + "");
            m_logger.error(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator can delete subscriptions");
        }

        List<Subscription> subscriptions = m_subscriptionDao.findAllByUserId(userId);
        List<Integer> idsToDelete = new ArrayList<>();
        for (Subscription subscription : subscriptions) {
            m_subscriptionCustomizedViewDao.deleteBySubscriptionId(subscription.getId());
            m_subscriptionViewDao.deleteBySubscriptionId(subscription.getId());
            m_subscriptionWorkbookDao.deleteBySubscriptionId(subscription.getId());

            // Tasks are deleted in the subscription's own site, one subscription at a time.
            List<Integer> subs = new ArrayList<>();
            subs.add(subscription.getId());
            deleteSubscriptionTasks(subscription.getSiteId(), subs);
            idsToDelete.add(subscription.getId());
        }
        // Rows and messages are deleted once, for all the collected ids, after the link rows and
        // tasks are gone.
        deleteSubscriptionsAndMessages(idsToDelete);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSubscriptionContentHasUserReferences(int subscriptionId, boolean contentHasUserReferences) {
        // The body is setSubscriptionContentHasUserReferencesBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, Conversions.intObject(subscriptionId), Conversions.booleanObject(contentHasUserReferences)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure77(args), ajc$tjp_38);
    }

    /**
     * Service process users, system admins and site admins pass. A null user is denied too, and no
     * user id is attached to the log entry then.
     */
    private void checkAdminAuthUser(IAuthenticatedUser userToCheck) {
        if (userToCheck == null || (!userToCheck.isServiceProcessUser() &&
                !userToCheck.isSystemAdmin() && !userToCheck.isSiteAdmin() )) {

            ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_SERVICE_PROCESS_USER_ALLOWED_ONLY);

            if (userToCheck != null) {
                e.tryAddMessageParam("UserId", "" + userToCheck.getUserId());
            }

            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));

            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only service process users and admins are allowed to execute this api.");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean deleteIfOrphan(IAuthenticatedUser authUser, int subscriptionId) {
        // The body is deleteIfOrphanBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId)};
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure79(args), ajc$tjp_39));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean isExtractRefreshSubscription(IAuthenticatedUser user, int subscriptionId) {
        // The body is isExtractRefreshSubscriptionBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, Conversions.intObject(subscriptionId)};
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure81(args), ajc$tjp_40));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSubscriptionFormat(IAuthenticatedUser authUser,
                                           int subscriptionId, Boolean attachImage,
                                           Boolean attachPdf, PageOrientation pageOrientation,
                                           PageSizeOption pageSizeOption) {
        // The body is setSubscriptionFormatBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(subscriptionId), attachImage, attachPdf, pageOrientation, pageSizeOption};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure83(args), ajc$tjp_41);
    }

    /**
     * Both the site setting and the server setting must allow attachments.
     * verifyAttachmentParameters uses this result to restrict formats.
     */
    @Override
    public boolean isSubscriptionAttachmentsEnabled(IAuthenticatedUser authUser) {
        ISite site = m_siteService.getSite(authUser);
        boolean siteAllowSubscriptions = site.getAllowSubscriptionAttachments();
        boolean serverAttachmentsEnabled = m_app.getBool("subscriptions.attachments_enabled");
        return siteAllowSubscriptions && serverAttachmentsEnabled;
    }

    @Override
    public boolean canScheduleWithExtractRefresh(
            IAuthenticatedUser user, int targetId,
            ISubscription.TargetType targetType) {
        // Delegates the extract-refresh eligibility rules to the helper unchanged.
        return m_extractBasedSubscriptionHelper.canScheduleWithExtractRefresh(user, targetId, targetType);
    }

    

    /**
     * Requires an admin or service process caller. Workbook targets resolve directly. View targets
     * resolve through their workbook, with the view found as the site's service process user. Flow
     * targets, missing views and unresolvable subscriptions give null.
     */
    @Override
    public IWorkbook getTargetWorkbook(
            IAuthenticatedUser user,
            int subscriptionId,
            int siteId) {
        checkAdminAuthUser(user);

        Subscription subscription =  m_subscriptionDao.findById(subscriptionId);
        ISubscription sub = this.toDomainSubscription(user, subscription);
        if (sub == null) {
            return null;
        }

        if (sub.getTargetType() == ISubscription.TargetType.WORKBOOK) {
            return m_workbookService.getWorkbookForTask(user, sub.getTargetId(), siteId);
        } else if (sub.getTargetType() == ISubscription.TargetType.VIEW) {
            IView targetView = m_workbookService.findViewById(m_authorizationService.getAuthenticatedServiceProcessUser(siteId), sub.getTargetId());
            if (targetView == null) {
                return null;
            }
            return m_workbookService.getWorkbookForTask(user, targetView.getWorkbookId(), siteId);
        } else {
            return null;
        }
    }

    /**
     * Returns the same text as SUBSCRIPTIONANCHOR. The link builder lowercases it.
     */
    public static String getSubscriptionAnchor() {
        return "Subscriptions";
    }

    

    /**
     * Hidden users, such as system admins given a hidden site membership, are made visible members
     * before they subscribe.
     */
    private void addHiddenAdminToSite(IAuthenticatedUser user) {
        if (user.getUser().isHidden()) {
            m_logger.info("User {} is hidden on site {}. Making it visible before adding subscription.",
                    user.getUserId(), user.getSiteId());
            m_userService.ensureSiteMembership(user);
        }
    }

    

    /**
     * Declared to throw Exception, so callers wrap it in
     * CheckedExceptionHandler.wrapUserVisibilityException.
     */
    private IUser getUserForSubscriber(IAuthenticatedUser authUser, ISubscription sub) throws Exception {
        return m_userService.getUserForId(authUser, sub.getUserId());
    }

    /**
     * Returns ids of users in the given groups that the caller can see. Callers wrap it like
     * getUserForSubscriber.
     */
    private List getVisibleUserIdsForGroups(IAuthenticatedUser authUser, SubscriptionParameter parameters) throws Exception {
        return m_userService.getVisibleUserIdsByGroups(authUser, parameters.getGroupIds());
    }

    /**
     * Looks the id up in any site and checks no permissions. Callers that need scoping or rights
     * checks do them afterwards.
     */
    static final ISubscription findById_aroundBody0(SubscriptionService service, IAuthenticatedUser authUser, int id) {
        Subscription subscription = service.m_subscriptionDao.findById(id);
        return service.toDomainSubscription(authUser, subscription);
    }

    /**
     * Converts in three passes: resolve targets and data-condition capability, then collect single
     * customized views, then assemble. The output keeps the input's length and order, with null
     * for null entities and for unresolved targets. The maps are keyed by entity object.
     */
    static final List toDomainSubscriptionBatch_aroundBody2( SubscriptionService service, IAuthenticatedUser authUser, List subscriptions) {
        Map targets = Maps.newHashMap();
        Map canSpecifyDataConditions = Maps.newHashMap();
        for (Subscription sub : (List<Subscription>) subscriptions) {
            if (sub == null || sub.getTargetId() == null) {
                continue;
            }

            try {
                // A missing target is logged and leaves no map entry, so the assembly pass outputs
                // null for it instead of failing the batch.
                IContentItemWithRepoUrl target = service.m_internalSubscriptionLogic.getResourceFromTypeAndId(
                        authUser, sub.getSiteId(), sub.getTargetType(), sub.getTargetId());
                targets.put(sub, target);
                canSpecifyDataConditions.put(sub, service.canSpecifyDataCondition(authUser, target.getType(), target.getId()));
            } catch(NotFoundException e) {
                // Ignore subscriptions with missing targets.
                service.m_logger.warn("Target not found." + e.getMessage());
            }
        }

        Map cvs = Maps.newHashMap();
        for (Subscription sub : (List<Subscription>) subscriptions) {
            if (sub == null) {
                continue;
            }
            // Computed for every non-null entity, including ones whose target failed to resolve.
            cvs.put(sub, service.getSingleCustomizedView(authUser, sub));
        }

        List result = Lists.newArrayList();
        for (Subscription sub : (List<Subscription>) subscriptions) {
            if (sub == null || targets.get(sub) == null) {
                result.add(null);
            } else {
                result.add(com.elverel.domain.subscription.Subscription.getISubscription(sub,
                        (IContentItemWithRepoUrl)targets.get(sub),
                        (ICustomizedView)cvs.get(sub),
                        (boolean)canSpecifyDataConditions.get(sub)));
            }
        }
        return result;
    }

    /**
     * A null LUID is a parameter error. An unknown LUID in the caller's site, or one whose target
     * is missing, is not found. A found subscription must also pass the manage-permission check.
     */
    static final ISubscription getSubscriptionByLuid_aroundBody4(SubscriptionService service, IAuthenticatedUser authUser, String subscriptionLuid) {
        if (subscriptionLuid == null) {
            ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_NULL_LUID);
            service.m_logger.info(SubscriptionErrorUtilities.getLogString(e, service.m_localizedStrings));

            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Subscription LUID cannot be null");
        }

        Subscription entity = service.m_subscriptionDao.findByLuid(authUser.getSiteId(), subscriptionLuid);
        ISubscription subscription = service.toDomainSubscription(authUser, entity);
        if (subscription == null) {
            ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_NOT_FOUND_BY_LUID);
            e.tryAddMessageParam("LUID", subscriptionLuid);
            service.m_logger.info(SubscriptionErrorUtilities.getLogString(e, service.m_localizedStrings));

            throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Subscription " + subscriptionLuid + " could not be found.");
        }
        service.verifyUserCanManageSubscription(authUser, subscription);
        return subscription;
    }

    /**
     * Returns one target id per subscription. A target with several of the caller's subscriptions
     * appears several times.
     */
    static final List getSubscriptionTargetIds_aroundBody6(SubscriptionService service, IAuthenticatedUser authenticatedUser, ContentType targetType, FilterParams filterParams) {
        List<Subscription> subscriptions =  service.m_subscriptionDao.findByUserIdAndTargetType(authenticatedUser.getUserId(), ISubscription.TargetType.fromResourceType(targetType), filterParams);

        return (List) subscriptions.stream()
                .map(Subscription::getTargetId)
                .collect(Collectors.toList());
    }

    /**
     * Requires an admin or service process caller. It returns target ids for every subscription of
     * the type in the given site, with repeats as above.
     */
    static final List getSubscriptionTargetIdsBySiteIdAndType_aroundBody8(SubscriptionService service, IAuthenticatedUser authenticatedUser, int siteId, ContentType targetType) {
        service.checkAdminAuthUser(authenticatedUser);

        List<Subscription> subscriptions = service.m_subscriptionDao.findBySiteIdAndTargetType(siteId, ISubscription.TargetType.fromResourceType(targetType));

        service.m_logger.info("Found {} subscriptions of type {} in site id {} for requesting user {}.",
                subscriptions.size(), targetType.toString(), siteId, authenticatedUser.getUserId());

        return (List) subscriptions.stream()
                .map(Subscription::getTargetId)
                .collect(Collectors.toList());
    }

    /**
     * Requires an admin or service process caller. It returns a map from target id to subscription
     * count.
     */
    static final Map getSubscriptionCountPerTargetIdBySiteIdAndType_aroundBody10(SubscriptionService service, IAuthenticatedUser authUser, int siteId, ContentType targetType) {
        service.checkAdminAuthUser(authUser);

        Map subscriptionCounts = service.m_subscriptionDao.countPerTargetIdBySiteIdAndTargetType(siteId, ISubscription.TargetType.fromResourceType(targetType));
        service.m_logger.info("Found {} items of type {} in site id {}.",
                subscriptionCounts.size(), targetType.toString(), siteId);
        return subscriptionCounts;
    }

    /**
     * Views are resolved as the site's service process user, so ids the caller cannot see are
     * still handled. For each view, its VIEW-target subscriptions lose their tasks first and then
     * their rows and messages.
     */
    static final void deleteViewAndCustomizedViewSubscriptions_aroundBody12(SubscriptionService service, IAuthenticatedUser authUser, Collection viewIds) {
        // Fetch all view and deleting all subscriptions for those views.
        Collection views = service.m_workbookService.getViewsForIds(service.m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId()), viewIds);
        for (IView view : (Collection<IView>) views) {
            service.m_logger.info("Deleting all subscriptions for view " + view.getId());
            // Lists.transform gives a lazy view over the DAO result. The id mapping is applied
            // each time the list is read.
            List subIds = Lists.transform(service.m_subscriptionDao.findAllByTarget(view.getId(), ISubscription.TargetType.VIEW), Subscription::getId);
            service.deleteSubscriptionTasks(authUser.getSiteId(),subIds);
            service.deleteSubscriptionsAndMessages(subIds);
        }
    }

    /**
     * Only service process users may delete in bulk. A null or empty list is a no-op. Tasks are
     * not deleted here.
     */
    static final void deleteSubscriptions_aroundBody14(SubscriptionService service, IAuthenticatedUser user, List subIds) {
        if(!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        if (subIds == null || subIds.isEmpty()) {
            return;
        }

        service.deleteSubscriptionsAndMessages(subIds);
    }

    /**
     * Tasks are deleted in the caller's site before the rows and messages.
     */
    static final void deleteAllSubscriptionsForCustomizedView_aroundBody16(SubscriptionService service, IAuthenticatedUser user, int customizedViewId) {
        List ids = service.m_subscriptionDao.getSubscriptionsIdsByCustomizedViews(ImmutableSet.of(customizedViewId));
        service.deleteSubscriptionTasks(user.getSiteId(), ids);
        service.deleteSubscriptionsAndMessages(ids);
    }

    /**
     * An unknown workbook is logged and ignored rather than reported. View subscriptions are
     * removed through the transactional method, which joins this transaction, and then the
     * workbook-level ones.
     */
    static final void deleteAllSubscriptionsForWorkbook_aroundBody18(SubscriptionService service, IAuthenticatedUser authUser, int workbookId) {
        IWorkbook workbook;
        try {
            workbook = service.m_workbookService.getWorkbook(authUser, workbookId);
        } catch (NotFoundException e) {
            service.m_logger.info(String.format("invalid workbook id %d passed to deleteAllSubscriptionsForWorkbook", workbookId));
            return;
        }

        service.m_logger.info("Deleting all subscriptions for workbook " + workbook.getName());

        Set viewIds = service.m_workbookService.getViewsForWorkbook(authUser, workbookId).stream().map(ISearchServiceItem::getId)
                .collect(Collectors.toSet());

        service.deleteViewAndCustomizedViewSubscriptions(authUser, viewIds);

        List subIds = service.m_subscriptionDao.findAllByTarget(workbookId, ISubscription.TargetType.WORKBOOK)
                .stream().map(Subscription::getId).collect(Collectors.toList());

        service.deleteSubscriptionTasks(authUser.getSiteId(),subIds);
        service.deleteSubscriptionsAndMessages(subIds);
    }

    /**
     * Checks that subscriptions are enabled, resolves the view with the caller's rights, gathers
     * its customized views, and creates the subscription through the legacy path with the
     * requested condition.
     */
    int createSubscriptionForViewBody(final IAuthenticatedUser user,
                                             final int scheduleId,
                                             final String subject,
                                             final Integer customizedViewId,
                                             final int viewId,
                                             final ISubscription.DataConditionType dataConditionType) {

        //  If subscriptions are not enabled, we should raise an error and return
        verifyVizSubscriptionEnabled(user);

        // Collect the ids of the customized views to subscribe to
        final IView view = m_workbookService.getView(user, viewId);

        final List<Integer> customizedViewIds = new ArrayList<>();
        for (ICustomizedView customizedView : m_internalSubscriptionLogic.getCustomizedViews(user, view, customizedViewId)) {
            customizedViewIds.add(customizedView.getId());
        }

        return createSubscriptionLegacy(
                user,
                scheduleId,
                subject,
                customizedViewIds,
                ContentType.VIEW,
                viewId,
                view.getRepositoryUrl(),
                dataConditionType
        );
    }

    /**
     * See {@link ISubscriptionService#runSubscriptionsForServerSchedule(IAuthenticatedUser, int)} for more info.
     */
    int runSubscriptionsForServerScheduleBody(IAuthenticatedUser user, int scheduleId) {

        if (!user.isSystemAdmin()) {
            ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_ONLY_SYSTEM_ADMIN_ALLOWED);
            m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to see tasks on a schedule.");
        }

        ISchedule schedule = m_schedulingService.getSchedule(user, scheduleId);
        if (schedule == null) {
            ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_SCHEDULE_NOT_FOUND);
            m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, String.format("Schedule was not found."));
        }

        List<Subscription> subscriptions = findSubscriptionsForSchedule(scheduleId);

        queueSubscriptionJobs(user, schedule, subscriptions);

        return subscriptions.size();
    }

    /**
     * Site admins are allowed as well, but only subscriptions in the caller's site are queued and
     * counted.
     */
    int runSubscriptionsForScheduleBody(IAuthenticatedUser user, int scheduleId) {
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_ONLY_ADMINS_ALLOWED);
            m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to see tasks on a schedule.");
        }

        ISchedule schedule = m_schedulingService.getSchedule(user, scheduleId);
        if (schedule == null) {
            ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_SCHEDULE_NOT_FOUND);
            m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, String.format("Schedule was not found."));
        }

        List<Subscription> subscriptions = m_subscriptionDao.findAllByScheduleIdInSite(user.getSiteId(), schedule.getId());

        queueSubscriptionJobs(user, schedule, subscriptions);

        return subscriptions.size();
    }

    /**
     * Reads the schedule's subscriptions in every site.
     */
    List<Subscription> findSubscriptionsForScheduleBody(int scheduleId) {
        return m_subscriptionDao.findAllByScheduleId(scheduleId);
    }

    /**
     * A null schedule is passed through. getSubscriptionSerialId then falls back to the
     * content-based or null branches. A missing subscription throws.
     */
    Integer getSubscriptionSerialIdBody(IAuthenticatedUser authUser, int scheduleId, int subscriptionId) {
        ISchedule schedule = m_schedulingService.getSchedule(authUser, scheduleId);
        Subscription subscription = getSubscriptionOrFail(authUser, subscriptionId);
        return getSubscriptionSerialId(schedule, subscription);
    }

    /**
     * The helper finds extract-refresh subscriptions for the workbook's embedded data source. They
     * are queued with the failure flag, which ends up in each job's arguments.
     */
    void runExtractRefreshSubscriptionsForEmbeddedDatasourceBody(IAuthenticatedUser authUser,
                                                                        int workbookId,
                                                                        boolean extractFailed, int siteId) {
        // Get ExtractRefreshSubscriptions that have a view that uses a datasource
        List<Integer> subscriptionIds =
                m_extractBasedSubscriptionHelper.getExtractRefreshSubscriptionsForEmbeddedDatasource(authUser,
                                                                                                     workbookId, siteId);

        runExtractRefreshSubscriptions(authUser, subscriptionIds, extractFailed);
    }

    /**
     * Same as the embedded case, but keyed by a published data source id.
     */
    void runExtractRefreshSubscriptionsForPublishedDatasourceBody(IAuthenticatedUser authUser,
                                                                         int datasourceId, boolean extractFailed,
                                                                         int siteId) {
        List<Integer> subscriptionIds =
                m_extractBasedSubscriptionHelper.getExtractRefreshSubscriptionsForPublishedDatasource(authUser,
                                                                                                      datasourceId,
                                                                                                      siteId);
        runExtractRefreshSubscriptions(authUser, subscriptionIds, extractFailed);
    }

    /**
     * Reports true if the target content, or any of the subscription's customized views, was
     * updated strictly after lastFailure. Example: failure at 10:00 and update at 10:05 gives
     * true, while equal times do not count.
     */
    boolean hasUnderlyingWorkbookBeenUpdatedBody(int subscriptionId, Date lastFailure) {

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        Subscription subscription = getSubscriptionOrFail(serviceProcessUser, subscriptionId);

        int siteId = subscription.getSiteId();

        // The target is resolved as the subscription site's service process user, independent of
        // the caller.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // gets view or workbook that this subscription points to, in the subscription's own site
        IContentItemWithRepoUrl content =
                m_internalSubscriptionLogic.getResourceFromTypeAndId(authUser, siteId, subscription.getTargetType(),
                                                               subscription.getTargetId());

        if (content != null && (content.getUpdatedAt().after(lastFailure))) {
            m_logger.info("Workbook content {} {} has been updated.", content.getId(), content.getName());
            return true;
        }

        // Check Customized View updated at time
        final IAuthenticatedUser impersonatedUser =
                m_authorizationService.impersonateUser(serviceProcessUser, subscription.getUserId());

        for (final SubscriptionCustomizedView subscriptionCustomizedView : subscription.getSubscriptionCustomizedViews
                ()) {
            final Integer customizedViewId = subscriptionCustomizedView.getCustomizedViewId();
            if (customizedViewId != null) {
                final ICustomizedView cv = m_customizedViewDataService.findCustomizedView(impersonatedUser, customizedViewId);
                if (cv != null && cv.getUpdatedAt().after(lastFailure)) {
                    m_logger.info("Customized view {} has been updated", customizedViewId);
                    return true;
                }
            }

        }

        m_logger.info("Workbook has not been updated for subscription {}", subscriptionId);
        return false;
    }

    /**
     * Requires an admin or service process caller. An empty Optional means no run has been
     * recorded yet.
     */
    Optional<Date> getMostRecentSubscriptionRunBody(IAuthenticatedUser authUser, int subscriptionId) {
        checkAdminAuthUser(authUser);
        MostRecentSubscriptionRun mrsr = m_mostRecentSubscriptionRunDao.findBySubscriptionId(subscriptionId);
        if (mrsr == null) {
            return Optional.empty();
        }
        return Optional.of(mrsr.getCompletedAt());
    }

    /**
     * Does nothing but log unless the suspension feature and automatic suspension are both on. It
     * then checks that the subscription exists, allows only service process callers, and inserts
     * or updates the single run record. isFailure only affects the log line and is not stored.
     */
    void updateMostRecentSubscriptionRunResultBody(IAuthenticatedUser authUser, int siteId,
                                                      int subscriptionId, Boolean isFailure,
                                                      String details, Date completedAt) {

        if(isSuspendSubscriptionEnabled() && isAutomaticSuspensionEnabled()) {

            // verify whether subscription exists or not
            verifySubscriptionExists(subscriptionId);

            // Check permission - only service process user can use this API
            if(!authUser.isServiceProcessUser()) {
                final ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                        ISubscriptionErrorResult.SubscriptionErrorType.NO_PERMISSIONS_TO_CHANGE_MOST_RECENT_SUBSCRIPTION_RUN_DETAILS);
                m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "Only service process user does have permission to change most recent subscription run details");
            }

            m_logger.info("Updating most recent subscription {} job run results {} with details {}",
                    subscriptionId, isFailure ? "failed" : "succeeded", details);

            MostRecentSubscriptionRun existingRun =
                    m_mostRecentSubscriptionRunDao.findBySubscriptionId(subscriptionId);

            // If entity not exist in the database then create a new entity
            if (existingRun == null) {

                m_logger.info("The subscription {} has run for the first time", subscriptionId);

                MostRecentSubscriptionRun newRun = new MostRecentSubscriptionRun();
                newRun.setCompletedAt(completedAt);
                newRun.setSubscriptionId(subscriptionId);
                newRun.setDetails(details);
                newRun.setSiteId(siteId);

                // A new record is persisted explicitly. An existing record is changed through its
                // setters, with no persist call.
                m_mostRecentSubscriptionRunDao.persist(newRun);
            } else {
                // If the entity exists in the database then update the existing entity
                m_logger.info("Previous Subscription Run record found and will be updated with the most recent details");
                existingRun.setCompletedAt(completedAt);
                existingRun.setSubscriptionId(subscriptionId);
                existingRun.setDetails(details);
                existingRun.setSiteId(siteId);
            }

        } else {
            m_logger.info("Suspended Subscription feature is not enabled");
        }
    }

    /**
     * Add the serial of the Customized Views, if any, to the baseSerial.
     */
    int addCustomViewsToSerialIdBody(Subscription subscription, int baseSerial) {
        int result = baseSerial;
        for (SubscriptionCustomizedView subscriptionCustomizedView: subscription.getSubscriptionCustomizedViews()) {
            if (subscriptionCustomizedView.getCustomizedViewId() != null) {
                result = result * 31 + subscriptionCustomizedView.getCustomizedViewId();
            }
        }
        return result;
    }

    /**
     * Stops silently when subscriptions are disabled. Only service process callers may go on. A
     * subscription that cannot be converted, or whose subscriber or site cannot be found, ends
     * with a log line. Otherwise, on the failure that reaches the threshold, the task is set to
     * SUSPENDED and the emails are sent.
     */
    void sendSuspendSubscriptionEmailIfNecessaryBody(IAuthenticatedUser authUser, int subscriptionId, ISubscriptionStatus result) {

        if (!m_app.getBool("subscriptions.enabled")) {
            // The subscriptions feature is disabled.
            return;
        }
        if (!authUser.isServiceProcessUser()) {
            // We only allow service process user to use this internal call
            final ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.ONLY_SERVICE_PROCESS_USER_CAN_SEND_SUBSCRIPTION_SUSPEND_EMAIL);
            m_logger.error(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    SEND_SUSPEND_EMAIL_PRIVILEGE_REQUIRED);
        }

        final Subscription subscription = m_subscriptionDao.getById(subscriptionId);

        final ISubscription sub = this.toDomainSubscription(authUser, subscription);

        IUser subscriber = null;
        if (sub != null) {
            subscriber = CheckedExceptionHandler.wrapUserVisibilityException(() -> getUserForSubscriber(authUser, sub));
        }

        final ISite subscriberSite;
        if (subscriber != null) {
            subscriberSite = m_siteService.getSite(authUser, subscriber.getSiteId());
        } else {
            subscriberSite = null;
        }
        if (subscriberSite == null) {
            m_logger.info("No site found for subscription {}", subscriptionId);
            return;
        }
        // Uses threshold - 1 because this runs after the failure but before it is counted.
        // isSubscriptionJustSuspended also returns false when the feature flag is off.
        final boolean isSubscriptionSuspendedNow = isSubscriptionJustSuspended(subscriptionId, subscriberSite.getId());
        if(isSubscriptionSuspendedNow) {

            m_logger.info("Subscription has just been suspended '{}', on schedule '{}' for user '{}'.",
                    sub == null ? "null" : sub.getId(), sub == null ? "null" : sub.getScheduleId(),
                    sub == null ? "null" : sub.getUserId());

            ITask task = getTaskBySubscriptionId(subscriptionId, subscriberSite.getId());
            // SUSPENDED is set with the caller's rights, and isSubscriptionAutoSuspended reads it
            // as an automatic suspension.
            m_schedulingService.setStateForTask(authUser, task.getId(), ITask.TaskState.SUSPENDED);

            sendSuspendEmailsToAllRecipients(authUser, sub, subscriber, subscriberSite, result);
        }

    }

    /**
     * The subscriber-side deletion, which requires a system admin, runs first. Clearing the user
     * as creator follows only when the setting allows it.
     */
    void deleteByUserBody(IAuthenticatedUser user, Integer userId) {
        // delete all Subscriptions where the user is a subscriber
        deleteSubscriptionsWhenSubscriber(user, userId);

        // when the feature allows it, remove the user as creator of the Subscriptions they created
        if (m_app.getBool("features.AllowDeleteUsersWithCreatedSubscriptions")) {
            removeCreator(user, userId);
        }
    }

    /**
     * Sets the flag on the loaded entity with no persist call and no permission check.
     * getSubscriptionSerialId reads this flag.
     */
    void setSubscriptionContentHasUserReferencesBody(int subscriptionId, boolean contentHasUserReferences) {
        Subscription subscription = m_subscriptionDao.getById(subscriptionId);
        subscription.setContentHasUserReferences(contentHasUserReferences);
    }

    /**
     * Requires an admin or service process caller. A missing row loses its tasks. A row with no
     * target is fully deleted. In both cases the result is true. An existing target gives false. A
     * target that cannot be found gives true, without deleting anything in that branch.
     */
    boolean deleteIfOrphanBody(IAuthenticatedUser authUser, int subscriptionId) {
        checkAdminAuthUser(authUser);

        final Subscription sub = m_subscriptionDao.findById(authUser.getSiteId(), subscriptionId);
        if (sub == null) {
            m_logger.info("Could not find subscription {}. Deleting task.", subscriptionId);
            deleteSubscriptionTasks(authUser.getSiteId(), ImmutableList.of(subscriptionId));
            return true;
        } else if (isMissingTarget(sub)) {
            m_logger.info("Subscription {} has no target id. Deleting subscription and task.", subscriptionId);
            // Uses the public delete, which joins this transaction and applies the
            // manage-permission and orphan rules.
            deleteSubscription(authUser, subscriptionId);
            return true;
        } else {
            try {
                m_internalSubscriptionLogic.getResourceFromTypeAndId(authUser, sub.getSiteId(),
                        sub.getTargetType(), sub.getTargetId());
                return false;
            } catch (NotFoundException e) {
                m_logger.info("Target {} {} not found for subscription {}.", sub.getTargetType().getLabel(),
                        sub.getTargetId(), subscriptionId);
                return true;
            }
        }
    }

    /**
     * Requires an admin or service process caller. The lookup is scoped to the caller's site, and
     * a miss is reported as not found.
     */
    boolean isExtractRefreshSubscriptionBody(IAuthenticatedUser user, int subscriptionId) {
        checkAdminAuthUser(user);
        final Subscription sub = m_subscriptionDao.findById(user.getSiteId(), subscriptionId);
        if (sub == null) {
            throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Subscription " + subscriptionId + " could not be found.");
        }
        return sub.getRefreshExtractTriggered();
    }

    /**
     * Goes through the full public update, so the attachment rules, PDF option rules and manage
     * permission all apply.
     */
    void setSubscriptionFormatBody(IAuthenticatedUser authUser,
                                           int subscriptionId, Boolean attachImage,
                                           Boolean attachPdf, PageOrientation pageOrientation,
                                           PageSizeOption pageSizeOption) {
        updateSubscription(authUser, subscriptionId, null, null, null, null, attachImage, attachPdf, null, null,
                pageOrientation, pageSizeOption);
    }

    /**
     * Each static aroundBody method below forwards from the advice back to the instance body, with
     * the service instance passed explicitly as its first argument.
     */
    static final int deleteAllSubscriptionsForFlow_aroundBody20(SubscriptionService service, IAuthenticatedUser authUser, int flowId) {
        return service.deleteAllSubscriptionsForFlowBody(authUser, flowId);
    }

    static final void deleteAllSubscriptionsForSchedule_aroundBody22(SubscriptionService service, IAuthenticatedUser user, int scheduleId) {
        service.deleteAllSubscriptionsForScheduleBody(user, scheduleId);
    }

    static final PageOfItems<ISubscription> getSubscriptions_aroundBody24(SubscriptionService service, IAuthenticatedUser user, PagingParams pagingParams) {
        return service.getSubscriptionsBody(user, pagingParams);
    }

    static final List<Integer> getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType_aroundBody26(SubscriptionService service, IAuthenticatedUser authUser, List<Integer> targetIds, ISubscription.TargetType targetType, int siteId) {
        return service.getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetTypeBody(authUser, targetIds, targetType, siteId);
    }

    static final void resumeSubscription_aroundBody28(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId) {
        service.resumeSubscriptionBody(authUser, subscriptionId);
    }

    static final void deleteSubscription_aroundBody30(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId) {
        service.deleteSubscriptionBody(authUser, subscriptionId);
    }

    /**
     * Forwards into the body that deletes tasks in its own new transaction.
     */
    static final void deleteOrphanSubscriptionTasksTransactional_aroundBody32(SubscriptionService service, int siteId, List<Integer> subscriptionIds) {
        service.deleteOrphanSubscriptionTasksTransactionalBody(siteId, subscriptionIds);
    }

    /**
     * Forwards all twelve update arguments. Their order must match updateSubscriptionBody exactly,
     * since several of them share the same type.
     */
    static final ISubscription updateSubscription_aroundBody34(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId, String subject, Integer scheduleId, Integer creatorId, ISubscription.DataConditionType dataConditionType, Boolean attachImage, Boolean attachPdf, Boolean refreshExtractTriggered, Boolean setSuspended, PageOrientation orientation, PageSizeOption pageSizeOption) {
        return service.updateSubscriptionBody(authUser, subscriptionId, subject, scheduleId, creatorId, dataConditionType, attachImage, attachPdf, refreshExtractTriggered, setSuspended, orientation, pageSizeOption);
    }

    static final void suspendSubscription_aroundBody36(SubscriptionService service, IAuthenticatedUser user, int subscriptionId, ISubscriptionStatus result) {
        service.suspendSubscriptionBody(user, subscriptionId, result);
    }

    static final void setScheduleForSubscription_aroundBody38(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId, int scheduleId, Boolean refreshExtractTriggered) {
        service.setScheduleForSubscriptionBody(authUser, subscriptionId, scheduleId, refreshExtractTriggered);
    }

    static final void setSubscriptionSubject_aroundBody40(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId, String subject) {
        service.setSubscriptionSubjectBody(authUser, subscriptionId, subject);
    }

    static final void setSubscriptionDataCondition_aroundBody42(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId, ISubscription.DataConditionType dataConditionType) {
        service.setSubscriptionDataConditionBody(authUser, subscriptionId, dataConditionType);
    }

    static final SubscriptionResult createSubscriptions_aroundBody44(SubscriptionService service, IAuthenticatedUser authUser, SubscriptionParameter parameters) {
        return service.createSubscriptionsBody(authUser, parameters);
    }

    static final int createSubscriptionLegacy_aroundBody46(SubscriptionService service, IAuthenticatedUser user, int scheduleId, String subject, List<Integer> customizedViewIds, ContentType targetType, int targetId, String repositoryUrl, ISubscription.DataConditionType dataConditionType) {
        return service.createSubscriptionLegacyBody(user, scheduleId, subject, customizedViewIds, targetType, targetId, repositoryUrl, dataConditionType);
    }

    static final int createSubscriptionForWorkbook_aroundBody48(SubscriptionService service, IAuthenticatedUser user, int scheduleId, String subject, Integer customizedViewId, int workbookId) {
        return service.createSubscriptionForWorkbookBody(user, scheduleId, subject, customizedViewId, workbookId);
    }

    static final int createSubscriptionForView_aroundBody50(SubscriptionService service, IAuthenticatedUser user, int scheduleId, String subject, Integer customizedViewId, int viewId, ISubscription.DataConditionType dataConditionType) {
        return service.createSubscriptionForViewBody(user, scheduleId, subject, customizedViewId, viewId, dataConditionType);
    }

    static final int runSubscriptionsForServerSchedule_aroundBody52(SubscriptionService service, IAuthenticatedUser user, int scheduleId) {
        return service.runSubscriptionsForServerScheduleBody(user, scheduleId);
    }

    static final int runSubscriptionsForSchedule_aroundBody54(SubscriptionService service, IAuthenticatedUser user, int scheduleId) {
        return service.runSubscriptionsForScheduleBody(user, scheduleId);
    }

    static final List<Subscription> findSubscriptionsForSchedule_aroundBody56(SubscriptionService service, int scheduleId) {
        return service.findSubscriptionsForScheduleBody(scheduleId);
    }

    static final Integer getSubscriptionSerialId_aroundBody58(SubscriptionService service, IAuthenticatedUser authUser, int scheduleId, int subscriptionId) {
        return service.getSubscriptionSerialIdBody(authUser, scheduleId, subscriptionId);
    }

    static final void runExtractRefreshSubscriptionsForEmbeddedDatasource_aroundBody60(SubscriptionService service, IAuthenticatedUser authUser, int workbookId, boolean extractFailed, int siteId) {
        service.runExtractRefreshSubscriptionsForEmbeddedDatasourceBody(authUser, workbookId, extractFailed, siteId);
    }

    static final void runExtractRefreshSubscriptionsForPublishedDatasource_aroundBody62(SubscriptionService service, IAuthenticatedUser authUser, int datasourceId, boolean extractFailed, int siteId) {
        service.runExtractRefreshSubscriptionsForPublishedDatasourceBody(authUser, datasourceId, extractFailed, siteId);
    }

    static final boolean hasUnderlyingWorkbookBeenUpdated_aroundBody64(SubscriptionService service, int subscriptionId, Date lastFailure) {
        return service.hasUnderlyingWorkbookBeenUpdatedBody(subscriptionId, lastFailure);
    }

    static final Optional<Date> getMostRecentSubscriptionRun_aroundBody66(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId) {
        return service.getMostRecentSubscriptionRunBody(authUser, subscriptionId);
    }

    static final void updateMostRecentSubscriptionRunResult_aroundBody68(SubscriptionService service, IAuthenticatedUser authUser, int siteId, int subscriptionId, Boolean isFailure, String details, Date completedAt) {
        service.updateMostRecentSubscriptionRunResultBody(authUser, siteId, subscriptionId, isFailure, details, completedAt);
    }

    /**
     * Forwards to the customized-view folding used by the serial id calculation.
     */
    static final int addCustomViewsToSerialId_aroundBody70(SubscriptionService service, Subscription subscription, int baseSerial) {
        return service.addCustomViewsToSerialIdBody(subscription, baseSerial);
    }

    static final void sendSuspendSubscriptionEmailIfNecessary_aroundBody72(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId, ISubscriptionStatus result) {
        service.sendSuspendSubscriptionEmailIfNecessaryBody(authUser, subscriptionId, result);
    }

    static final void deleteByUser_aroundBody74(SubscriptionService service, IAuthenticatedUser user, Integer userId) {
        service.deleteByUserBody(user, userId);
    }

    static final void setSubscriptionContentHasUserReferences_aroundBody76(SubscriptionService service, int subscriptionId, boolean contentHasUserReferences) {
        service.setSubscriptionContentHasUserReferencesBody(subscriptionId, contentHasUserReferences);
    }

    static final boolean deleteIfOrphan_aroundBody78(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId) {
        return service.deleteIfOrphanBody(authUser, subscriptionId);
    }

    static final boolean isExtractRefreshSubscription_aroundBody80(SubscriptionService service, IAuthenticatedUser user, int subscriptionId) {
        return service.isExtractRefreshSubscriptionBody(user, subscriptionId);
    }

    static final void setSubscriptionFormat_aroundBody82(SubscriptionService service, IAuthenticatedUser authUser, int subscriptionId, Boolean attachImage, Boolean attachPdf, PageOrientation pageOrientation, PageSizeOption pageSizeOption) {
        service.setSubscriptionFormatBody(authUser, subscriptionId, attachImage, attachPdf, pageOrientation, pageSizeOption);
    }

    // Builds the static join point descriptors used for method-execution advice.
    private static void ajc$preClinit() {
        // The factory is tied to this source name and class. Each descriptor it makes describes
        // one wrapped method for the transaction advice.
        Factory factory = new Factory("SubscriptionService.java", SubscriptionService.class);
        // Each descriptor's index must match the one its wrapper passes to the advice. The
        // signature text lists the declaring type, the parameter types and names, and the return
        // type of that method.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:id", "", "com.elverel.domain.subscription.ISubscription"), 254);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "toDomainSubscriptionBatch", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "authUser:subscriptions", "", "java.util.List"), 272);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAllSubscriptionsForFlow", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:flowId", "", "int"), 478);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAllSubscriptionsForSchedule", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:scheduleId", "", "void"), 512);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptions", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams", "user:pagingParams", "", "com.elverel.domain.PageOfItems"), 520);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:com.elverel.domain.subscription.ISubscription$TargetType:int", "authUser:targetIds:targetType:siteId", "", "java.util.List"), 774);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resumeSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:subscriptionId", "", "void"), 852);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:subscriptionId", "", "void"), 917);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "deleteOrphanSubscriptionTasksTransactional", "com.elverel.domain.subscription.service.SubscriptionService", "int:java.util.List", "siteId:subscriptionIds", "", "void"), 956);
        // The longest signature, for the public updateSubscription. Its parameter list has to be
        // kept in step with that method's twelve parameters.
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.lang.Integer:java.lang.Integer:com.elverel.domain.subscription.ISubscription$DataConditionType:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:com.elverel.domain.subscription.PageOrientation:com.elverel.domain.subscription.PageSizeOption", "authUser:subscriptionId:subject:scheduleId:creatorId:dataConditionType:attachImage:attachPdf:refreshExtractTriggered:setSuspended:pageOrientation:pageSizeOption", "", "com.elverel.domain.subscription.ISubscription"), 986);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "suspendSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.subscription.ISubscriptionStatus", "user:subscriptionId:result", "", "void"), 1056);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setScheduleForSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.Boolean", "authUser:subscriptionId:scheduleId:refreshExtractTriggered", "", "void"), 1107);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionByLuid", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "authUser:subscriptionLuid", "", "com.elverel.domain.subscription.ISubscription"), 330);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubscriptionSubject", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "authUser:subscriptionId:subject", "", "void"), 1154);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubscriptionDataCondition", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.subscription.ISubscription$DataConditionType", "authUser:subscriptionId:dataConditionType", "", "void"), 1161);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSubscriptions", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.subscription.SubscriptionParameter", "authUser:parameters", "", "com.elverel.domain.subscription.SubscriptionResult"), 1257);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSubscriptionLegacy", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.util.List:com.elverel.domain.content.ContentType:int:java.lang.String:com.elverel.domain.subscription.ISubscription$DataConditionType", "user:scheduleId:subject:customizedViewIds:targetType:targetId:repositoryUrl:dataConditionType", "", "int"), 1354);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSubscriptionForWorkbook", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.lang.Integer:int", "user:scheduleId:subject:customizedViewId:workbookId", "", "int"), 1435);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSubscriptionForView", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.lang.Integer:int:com.elverel.domain.subscription.ISubscription$DataConditionType", "user:scheduleId:subject:customizedViewId:viewId:dataConditionType", "", "int"), 1485);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runSubscriptionsForServerSchedule", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:scheduleId", "", "int"), 1831);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runSubscriptionsForSchedule", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:scheduleId", "", "int"), 1857);
        // findSubscriptionsForSchedule is package-private, yet it still has a descriptor, because
        // its transactional annotation applies as well.
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("0", "findSubscriptionsForSchedule", "com.elverel.domain.subscription.service.SubscriptionService", "int", "scheduleId", "", "java.util.List"), 1939);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionSerialId", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authUser:scheduleId:subscriptionId", "", "java.lang.Integer"), 1945);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionTargetIds", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:com.elverel.domain.FilterParams", "authenticatedUser:targetType:filterParams", "", "java.util.List"), 358);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runExtractRefreshSubscriptionsForEmbeddedDatasource", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:boolean:int", "authUser:workbookId:extractFailed:siteId", "", "void"), 1993);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runExtractRefreshSubscriptionsForPublishedDatasource", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:boolean:int", "authUser:datasourceId:extractFailed:siteId", "", "void"), 2002);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "hasUnderlyingWorkbookBeenUpdated", "com.elverel.domain.subscription.service.SubscriptionService", "int:java.util.Date", "subscriptionId:lastFailure", "", "boolean"), 2027);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMostRecentSubscriptionRun", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:subscriptionId", "", "java.util.Optional"), 2076);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateMostRecentSubscriptionRunResult", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.Boolean:java.lang.String:java.util.Date", "authUser:siteId:subscriptionId:isFailure:details:completedAt", "", "void"), 2090);
        // The parameter type here is the entity class
        // com.elverel.domain.subscription.entity.Subscription, not the ISubscription
        // interface. A change to that method's argument type has to be mirrored in this string.
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "addCustomViewsToSerialId", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.subscription.entity.Subscription:int", "subscription:serialId", "", "int"), 2161);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendSuspendSubscriptionEmailIfNecessary", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.subscription.ISubscriptionStatus", "authUser:subscriptionId:result", "", "void"), 2299);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByUser", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer", "user:userId", "", "void"), 2534);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubscriptionContentHasUserReferences", "com.elverel.domain.subscription.service.SubscriptionService", "int:boolean", "subscriptionId:contentHasUserReferences", "", "void"), 2569);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteIfOrphan", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:subscriptionId", "", "boolean"), 2598);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionTargetIdsBySiteIdAndType", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.ContentType", "authenticatedUser:siteId:targetType", "", "java.util.List"), 373);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isExtractRefreshSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:subscriptionId", "", "boolean"), 2632);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubscriptionFormat", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Boolean:java.lang.Boolean:com.elverel.domain.subscription.PageOrientation:com.elverel.domain.subscription.PageSizeOption", "authUser:subscriptionId:attachImage:attachPdf:pageOrientation:pageSizeOption", "", "void"), 2642);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionCountPerTargetIdBySiteIdAndType", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.ContentType", "authUser:siteId:targetType", "", "java.util.Map"), 390);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteViewAndCustomizedViewSubscriptions", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "authUser:viewIds", "", "void"), 404);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteSubscriptions", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:subIds", "", "void"), 422);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAllSubscriptionsForCustomizedView", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:customizedViewId", "", "void"), 442);
        // Descriptors are assigned in string order of their index rather than numerically, which
        // has no effect because each one is stored in its own field.
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAllSubscriptionsForWorkbook", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:workbookId", "", "void"), 452);
    }
}
