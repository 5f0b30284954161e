package com.elverel.domain.subscription.service;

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

/**
 * Registered under an explicit bean name, so injection by name must use this string rather than
 * the class name.
 */
@Component("VizPortalSubscriptionService")
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
public class SubscriptionService implements ISubscriptionService {

    /**
     * Every collaborator arrives through this constructor. The three field-injected services
     * further down are not yet set while it runs.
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

        // Read once here, so a changed setting only takes effect in a newly built instance.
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
    /**
     * This holds the name of a configuration key, not a page size.
     */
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
     * These are injected after construction, so they are still null inside the constructor and
     * must not be used there.
     */
    @Autowired
    IWorkbookService m_workbookService;

    @Autowired
    IFlowService m_flowService;

    @Autowired
    InternalSubscriptionLogic m_internalSubscriptionLogic;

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

    static {
        // This must run before any transactional method is called. Each wrapper passes its join
        // point descriptor to the aspect, and the descriptors stay null until this runs.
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
        // The method body runs inside its closure, which the transaction aspect's around advice
        // invokes. REQUIRED joins a running transaction or opens a new one, and any Exception
        // rolls it back.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The argument array always starts with this, followed by the parameters in declaration
        // order. The closure unpacks them by position, so the order must match. The int id is
        // boxed because the array holds Objects.
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(id)};
        // Each method pairs with its own descriptor and closure, here ajc$tjp_0 and closure 1.
        // Swapping them would hand the aspect another method's signature and transaction settings.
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
        // Returns null for a null subscription or one lacking a target id or type. For example, a
        // row with target type VIEW but no target id gives null.
        if (subscription != null && !isMissingTarget(subscription)) {
            // Wraps the single row in a one-element list to reuse the batch path, then takes the
            // first result. That path is MANDATORY, so this call needs an open transaction even
            // though this method declares none.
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
        // MANDATORY means that with no active transaction the aspect throws instead of starting
        // one.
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
        // Only view subscriptions can resolve to a single customized view. Every other target type
        // returns null.
        if (subscription.getTargetType() == ISubscription.TargetType.VIEW) {
            final List<SubscriptionCustomizedView> subscriptionCvs = subscription.getSubscriptionCustomizedViews();

            // Zero or several linked customized views are ambiguous, so they give null. The lookup
            // itself can also return null.
            if (subscriptionCvs.size() == 1) {
                return m_customizedViewDataService.findCustomizedView(authUser, subscriptionCvs.get(0).getCustomizedViewId());
            }
        }
        return null;
    }

    /**
     * A target counts as missing when either its id or its type is null, because both are needed
     * to resolve it.
     */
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
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authenticatedUser, targetType, filterParams};
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure7(args), ajc$tjp_3);
    }

    /**
     * Like getSubscriptionTargetIds, but scoped to one site id instead of filter parameters. The
     * site id is boxed to fit the argument array.
     */
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getSubscriptionTargetIdsBySiteIdAndType(final IAuthenticatedUser authenticatedUser, final int siteId, final ContentType targetType) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authenticatedUser, Conversions.intObject(siteId), targetType};
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure9(args), ajc$tjp_4);
    }

    /**
     * Maps each target id of the given type on the site to its subscription count. The site id is
     * boxed to fit the argument array.
     */
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getSubscriptionCountPerTargetIdBySiteIdAndType(final IAuthenticatedUser authUser, final int siteId, final ContentType targetType) {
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
        // The advice's return value is discarded because this method is void.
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
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, user, subIds};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure15(args), ajc$tjp_7);
    }

    /**
     * Message ids are read before the subscriptions are deleted, since the lookup goes through
     * those subscriptions and would find nothing afterwards. The messages are deleted last. This
     * helper checks no permissions itself.
     */
    private void deleteSubscriptionsAndMessages(final List<Integer> subIds) {
        final List<Integer> msgIds = m_subscriptionDao.getMessageIds(subIds);
        m_subscriptionDao.deleteSubscriptionByIds(subIds);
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
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(workbookId)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure19(args), ajc$tjp_9);
    }

    /**
     * Delete all subscriptions for a flow.
     *
     * @param authUser authenticated user
     * @param flowId flow id
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteAllSubscriptionsForFlow(final IAuthenticatedUser authUser, final int flowId) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] args = new Object[]{this, authUser, Conversions.intObject(flowId)};
        // The advice returns Object, so the deleted count comes back boxed and is unwrapped here.
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SubscriptionService$AjcClosure21(args), ajc$tjp_10));
    }

    /**
     * Throws PermissionDeniedException when the user may not perform the action on the given flow,
     * and returns normally otherwise.
     */
    private void verifyUserPermissionForAction(
            final IAuthenticatedUser user,
            final ContentAction action,
            final int flowId
    ) {
        if (!m_flowActionsPermissionsHelper.canPerformAction(action, user, flowId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    /**
     * Flow subscription operations fail with UnsupportedOperationException while the global flag
     * is off, whatever the site setting says.
     */
    private void verifyFlowSubscriptionFeatureFlagEnabled() {
        if (!isFlowSubscriptionFeatureFlagEnabled()) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    /**
     * Queried on every call instead of being stored in a field like the parallel-run setting.
     */
    private boolean isFlowSubscriptionFeatureFlagEnabled() {
        return m_featureFlagService.isEnabled("FlowOutputSubscriptionsV1Enabled", null);
    }

    /**
     * A per-site switch, separate from the global feature flag. The two are checked independently.
     */
    private boolean isFlowSubscriptionEnabled(final int siteId) {
        return m_siteSettingsService.isFlowOutputSubscriptionsEnabled(siteId);
    }


}
