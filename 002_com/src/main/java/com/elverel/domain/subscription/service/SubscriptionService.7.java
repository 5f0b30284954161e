package com.elverel.domain.subscription.service;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.IExtractBasedSubscriptionHelper;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.SubscriptionErrorResult;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.subscription.dao.ISubscriptionCustomizedViewDao;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.dao.ISubscriptionViewDao;
import com.elverel.domain.subscription.dao.ISubscriptionWorkbookDao;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalSubscriptionService")
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
public class SubscriptionService implements ISubscriptionService 
{
    private Logger m_logger = LoggerFactory.getLogger(SubscriptionService.class);
    private final IAppConfig m_app;
    private final ISubscriptionDao m_subscriptionDao;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final ISubscriptionCustomizedViewDao m_subscriptionCustomizedViewDao;
    private final ISubscriptionViewDao m_subscriptionViewDao;
    private final ISubscriptionWorkbookDao m_subscriptionWorkbookDao;
    private final ISiteService m_siteService;
    private final ILocalizedStrings m_localizedStrings;
    private final IExtractBasedSubscriptionHelper m_extractBasedSubscriptionHelper;

    @Autowired
    IWorkbookService m_workbookService;
    @Autowired
    InternalSubscriptionLogic m_internalSubscriptionLogic;

    private void deleteSubscriptionsWhenSubscriber(IAuthenticatedUser user, Integer userId)
    {
        // Only system admins may delete another user's subscriptions. The attempt is logged with
        // both ids before the permission error.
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
            // Link rows for customized views, views and workbooks are removed before the
            // subscription rows, which are deleted together at the end.
            m_subscriptionCustomizedViewDao.deleteBySubscriptionId(subscription.getId());
            m_subscriptionViewDao.deleteBySubscriptionId(subscription.getId());
            m_subscriptionWorkbookDao.deleteBySubscriptionId(subscription.getId());

            // Task deletion is called one subscription at a time because each call takes a single
            // site id, and one user's subscriptions may belong to different sites.
            List<Integer> subs = new ArrayList<>();
            subs.add(subscription.getId());
            deleteSubscriptionTasks(subscription.getSiteId(), subs);
            idsToDelete.add(subscription.getId());
        }
        deleteSubscriptionsAndMessages(idsToDelete);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSubscriptionContentHasUserReferences(
            final int subscriptionId,
            final boolean contentHasUserReferences) {
        // An unknown subscription id is ignored without error.
        Subscription sub = m_subscriptionDao.findById(subscriptionId);
        if (sub != null) {
            sub.setContentHasUserReferences(contentHasUserReferences);
        }
    }

    /**
     * Lets through service process users, system admins and site admins. A null user is always
     * rejected, with no user id in the log entry.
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
        // Returns false without deleting when the target still has subscriptions.
        if (m_internalSubscriptionLogic.getTargetHasSubscriptions(authUser, subscriptionId)) {
            return false;
        }

        deleteSubscriptions(authUser, Lists.newArrayList(subscriptionId));
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean isExtractRefreshSubscription(IAuthenticatedUser user, int subscriptionId) {
        checkAdminAuthUser(user);

        return m_extractBasedSubscriptionHelper.isSubscriptionTiedToExtractRefresh(subscriptionId);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSubscriptionFormat(
            IAuthenticatedUser authUser,
            int subscriptionId,
            Boolean attachImage,
            Boolean attachPdf,
            PageOrientation pageOrientation,
            PageSizeOption pageSizeOption) {
        checkAdminAuthUser(authUser);

        // An unknown id is ignored silently. Image and PDF flags are written even when null, while
        // orientation and page size keep their stored values when passed null.
        Subscription sub = m_subscriptionDao.findById(subscriptionId);
        if (sub != null) {
            sub.setAttachImage(attachImage);
            sub.setAttachPdf(attachPdf);
            if (pageOrientation != null) {
                sub.setPageOrientation(pageOrientation);
            }
            if (pageSizeOption != null) {
                sub.setPageSizeOption(pageSizeOption);
            }
        }

    }

    @Override
    public boolean isSubscriptionAttachmentsEnabled(IAuthenticatedUser authUser) {
        ISite site = m_siteService.getSite(authUser);
        boolean siteAllowSubscriptions = site.getAllowSubscriptionAttachments();
        boolean serverAttachmentsEnabled = m_app.getBool("subscriptions.attachments_enabled");
        // Attachments need both the site setting and the server-wide flag to be on.
        return siteAllowSubscriptions && serverAttachmentsEnabled;
    }

    @Override
    public boolean canScheduleWithExtractRefresh(
            IAuthenticatedUser user, int targetId,
            ISubscription.TargetType targetType) {
        return m_extractBasedSubscriptionHelper.canScheduleWithExtractRefresh(user, targetId, targetType);
    }

    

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
            // The view is looked up as the site's service process user rather than the caller, so
            // it is found whatever the caller may see. The workbook itself is still fetched as the
            // caller.
            IView targetView = m_workbookService.findViewById(m_authorizationService.getAuthenticatedServiceProcessUser(siteId), sub.getTargetId());
            if (targetView == null) {
                return null;
            }
            return m_workbookService.getWorkbookForTask(user, targetView.getWorkbookId(), siteId);
        } else {
            return null;
        }
    }

    public static String getSubscriptionAnchor() {
        return "Subscriptions";
    }

    

    private void addHiddenAdminToSite(IAuthenticatedUser user) {
        // Only hidden users get site membership ensured; visible users pass through unchanged.
        if (user.getUser().isHidden()) {
            m_logger.info("User {} is hidden on site {}. Making it visible before adding subscription.",
                    user.getUserId(), user.getSiteId());
            m_userService.ensureSiteMembership(user);
        }
    }

    

    private IUser getUserForSubscriber(IAuthenticatedUser authUser, ISubscription sub) throws Exception {
        return m_userService.getUserForId(authUser, sub.getUserId());
    }

    private List getVisibleUserIdsForGroups(IAuthenticatedUser authUser, SubscriptionParameter parameters) throws Exception {
        return m_userService.getVisibleUserIdsByGroups(authUser, parameters.getGroupIds());
    }

    static final ISubscription findByIdBody(SubscriptionService service, IAuthenticatedUser authUser, int id) {
        Subscription subscription = service.m_subscriptionDao.findById(id);
        return service.toDomainSubscription(authUser, subscription);
    }

    /**
     * Returns one entry per input subscription, in the same order. An entry is null when the
     * subscription is null, has no target id, or its target lookup throws NotFoundException, so
     * callers can line results up with their input by index.
     */
    static final List toDomainSubscriptionBatch( SubscriptionService service, IAuthenticatedUser authUser, List subscriptions) {
        Map targets = Maps.newHashMap();
        Map canSpecifyDataConditions = Maps.newHashMap();
        for (Subscription sub : (List<Subscription>) subscriptions) {
            if (sub == null || sub.getTargetId() == null) {
                continue;
            }

            try {
                IContentItemWithRepoUrl target = service.m_internalSubscriptionLogic.getResourceFromTypeAndId(
                        authUser, sub.getSiteId(), sub.getTargetType(), sub.getTargetId());
                targets.put(sub, target);
                // The data-condition flag is stored only alongside a found target, so the unboxing
                // cast below never sees a missing entry for a subscription that passed the null
                // check.
                canSpecifyDataConditions.put(sub, service.canSpecifyDataCondition(authUser, target.getType(), target.getId()));
            } catch(NotFoundException e) {
                // Ignore subscriptions with missing targets.
                service.m_logger.warn("Target not found." + e.getMessage());
            }
        }

        Map cvs = Maps.newHashMap();
        // Customized views are fetched for every non-null subscription, including those whose
        // target was skipped above; those results are simply unused.
        for (Subscription sub : (List<Subscription>) subscriptions) {
            if (sub == null) {
                continue;
            }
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

    static final ISubscription getSubscriptionByLuidBody(SubscriptionService service, IAuthenticatedUser authUser, String subscriptionLuid) {
        // A null LUID is a parameter error, distinct from the not-found case below.
        if (subscriptionLuid == null) {
            ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_NULL_LUID);
            service.m_logger.info(SubscriptionErrorUtilities.getLogString(e, service.m_localizedStrings));

            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Subscription LUID cannot be null");
        }

        // The lookup is scoped to the caller's site, so a LUID from another site reads as not
        // found.
        Subscription entity = service.m_subscriptionDao.findByLuid(authUser.getSiteId(), subscriptionLuid);
        ISubscription subscription = service.toDomainSubscription(authUser, entity);
        if (subscription == null) {
            ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_NOT_FOUND_BY_LUID);
            e.tryAddMessageParam("LUID", subscriptionLuid);
            service.m_logger.info(SubscriptionErrorUtilities.getLogString(e, service.m_localizedStrings));

            throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Subscription " + subscriptionLuid + " could not be found.");
        }
        // The permission check runs only after the subscription is found, so a missing LUID
        // reports not found rather than permission denied.
        service.verifyUserCanManageSubscription(authUser, subscription);
        return subscription;
    }

    static final List getSubscriptionTargetIdsBody(SubscriptionService service, IAuthenticatedUser authenticatedUser, ContentType targetType, FilterParams filterParams) {
        // Covers only the caller's own subscriptions, with no admin check. A target with several
        // subscriptions appears once per subscription.
        List<Subscription> subscriptions =  service.m_subscriptionDao.findByUserIdAndTargetType(authenticatedUser.getUserId(), ISubscription.TargetType.fromResourceType(targetType), filterParams);

        return (List) subscriptions.stream()
                .map(Subscription::getTargetId)
                .collect(Collectors.toList());
    }

    static final List getSubscriptionTargetIdsBySiteIdAndTypeBody(SubscriptionService service, IAuthenticatedUser authenticatedUser, int siteId, ContentType targetType) {
        // The site id comes from the argument, not from the caller, so admins can query any site
        // this way.
        service.checkAdminAuthUser(authenticatedUser);

        List<Subscription> subscriptions = service.m_subscriptionDao.findBySiteIdAndTargetType(siteId, ISubscription.TargetType.fromResourceType(targetType));

        service.m_logger.info("Found {} subscriptions of type {} in site id {} for requesting user {}.",
                subscriptions.size(), targetType.toString(), siteId, authenticatedUser.getUserId());

        return (List) subscriptions.stream()
                .map(Subscription::getTargetId)
                .collect(Collectors.toList());
    }

    static final Map getSubscriptionCountPerTargetIdBySiteIdAndTypeBody(SubscriptionService service, IAuthenticatedUser authUser, int siteId, ContentType targetType) {
        // Same admin gate as the target-id query; counts are keyed by target id.
        service.checkAdminAuthUser(authUser);

        Map subscriptionCounts = service.m_subscriptionDao.countPerTargetIdBySiteIdAndTargetType(siteId, ISubscription.TargetType.fromResourceType(targetType));
        service.m_logger.info("Found {} items of type {} in site id {}.",
                subscriptionCounts.size(), targetType.toString(), siteId);
        return subscriptionCounts;
    }

    static final void deleteViewAndCustomizedViewSubscriptionsBody(SubscriptionService service, IAuthenticatedUser authUser, Collection viewIds) {
        // Fetch all view and deleting all subscriptions for those views.
        Collection views = service.m_workbookService.getViewsForIds(service.m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId()), viewIds);
        for (IView view : (Collection<IView>) views) {
            service.m_logger.info("Deleting all subscriptions for view " + view.getId());
            // Guava's transform returns a lazy view, so the ids are recomputed from the DAO result
            // on each pass over the list by the two calls below.
            List subIds = Lists.transform(service.m_subscriptionDao.findAllByTarget(view.getId(), ISubscription.TargetType.VIEW), Subscription::getId);
            // Scheduled tasks are removed before the subscriptions and their messages.
            service.deleteSubscriptionTasks(authUser.getSiteId(),subIds);
            service.deleteSubscriptionsAndMessages(subIds);
        }
    }

    static final void deleteSubscriptionsBody(SubscriptionService service, IAuthenticatedUser user, List subIds) {
        // Only service process users may delete here. The permission check runs before the
        // empty-list shortcut, so others are rejected even with nothing to delete.
        if(!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        if (subIds == null || subIds.isEmpty()) {
            return;
        }

        service.deleteSubscriptionsAndMessages(subIds);
    }

    static final void deleteAllSubscriptionsForCustomizedViewBody(SubscriptionService service, IAuthenticatedUser user, int customizedViewId) {
        // There is no permission check here. Tasks are deleted for the caller's site before the
        // subscriptions and messages.
        List ids = service.m_subscriptionDao.getSubscriptionsIdsByCustomizedViews(ImmutableSet.of(customizedViewId));
        service.deleteSubscriptionTasks(user.getSiteId(), ids);
        service.deleteSubscriptionsAndMessages(ids);
    }

    static final void deleteAllSubscriptionsForWorkbookBody(SubscriptionService service, IAuthenticatedUser authUser, int workbookId) {
        IWorkbook workbook;
        // A workbook the caller cannot fetch is treated as a no-op: it is logged and nothing is
        // deleted.
        try {
            workbook = service.m_workbookService.getWorkbook(authUser, workbookId);
        } catch (NotFoundException e) {
            service.m_logger.info(String.format("invalid workbook id %d passed to deleteAllSubscriptionsForWorkbook", workbookId));
            return;
        }

        service.m_logger.info("Deleting all subscriptions for workbook " + workbook.getName());

        Set viewIds = service.m_workbookService.getViewsForWorkbook(authUser, workbookId).stream().map(ISearchServiceItem::getId)
                .collect(Collectors.toSet());

        // Subscriptions on the workbook's views go first, then those targeting the workbook
        // itself.
        service.deleteViewAndCustomizedViewSubscriptions(authUser, viewIds);

        List subIds = service.m_subscriptionDao.findAllByTarget(workbookId, ISubscription.TargetType.WORKBOOK)
                .stream().map(Subscription::getId).collect(Collectors.toList());

        service.deleteSubscriptionTasks(authUser.getSiteId(),subIds);
        service.deleteSubscriptionsAndMessages(subIds);
    }
}
