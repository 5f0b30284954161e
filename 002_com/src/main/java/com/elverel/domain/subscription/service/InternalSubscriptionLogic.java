/*
 * Package-private helper logic behind subscription operations: it resolves the workbook, view or
 * flow a subscription targets, works out which recipients fail and why, and finds, creates or
 * updates subscription rows. Recipient vetting runs through four id sets (existing, licensed, with
 * email on the caller's site, allowed to read the resource), which createFailedSubscriptions turns
 * into per-user errors. findOrCreateSubscriptions reuses a matching subscription through
 * findDuplicateSubscription and isMatchingSubscription, and otherwise calls createSubscription.
 * createSubscription persists the subscription, then its message, target link, customized-view,
 * flow and PDF child rows, and registers a scheduled task unless the target is a flow.
 * updateSubscription changes only the fields given as non-null and persists only when something
 * changed.
 */
package com.elverel.domain.subscription.service;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IEffectivePermission;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowDetailsParams;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ViewNotFoundException;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.subscription.FailedSubscription;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.SubscriptionMessage;
import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.subscription.dao.IPDFSubscriptionOptionsDao;
import com.elverel.domain.subscription.dao.ISubscriptionCustomizedViewDao;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.dao.ISubscriptionFlowDao;
import com.elverel.domain.subscription.dao.ISubscriptionMessageDao;
import com.elverel.domain.subscription.dao.ISubscriptionViewDao;
import com.elverel.domain.subscription.dao.ISubscriptionWorkbookDao;
import com.elverel.domain.subscription.entity.PDFSubscriptionOptions;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.subscription.entity.SubscriptionCustomizedView;
import com.elverel.domain.subscription.entity.SubscriptionFlow;
import com.elverel.domain.subscription.entity.SubscriptionView;
import com.elverel.domain.subscription.entity.SubscriptionWorkbook;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.Schedule;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InternalSubscriptionLogic {

    /**
     * Instance logger rather than a static one; every helper below writes its counts and outcomes
     * through it.
     */
    Logger m_logger = LoggerFactory.getLogger(InternalSubscriptionLogic.class);

    /**
     * The constructor-injected collaborators are assigned once and never reassigned; the service
     * process user used throughout for site-wide lookups and permission checks is obtained from
     * the authorization service.
     */
    private final IAuthorizationService m_authorizationService;
    private final IAuditService m_auditService;
    private final ISubscriptionDao m_subscriptionDao;
    private final ISubscriptionWorkbookDao m_subscriptionWorkbookDao;
    private final ISubscriptionCustomizedViewDao m_subscriptionCustomizedViewDao;
    private final ISubscriptionViewDao m_subscriptionViewDao;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final ISubscriptionMessageDao m_subscriptionMessageDao;
    private final IPDFSubscriptionOptionsDao m_pdfSubscriptionOptionsDao;
    private final ISchedulingService m_schedulingService;
    private final ISubscriptionFlowDao m_subscriptionFlowDao;

    /**
     * Field-injected, unlike the final dependencies, so Spring sets it only after the constructor
     * has run and the constructor cannot use it.
     */
    @Autowired
    IWorkbookService m_workbookService;

    @Autowired
    IFlowService m_flowService;

    @Autowired
    public InternalSubscriptionLogic(IAuthorizationService authorizationService,
                                     ISubscriptionDao subscriptionDao,
                                     ISubscriptionMessageDao subscriptionMessageDao,
                                     ISubscriptionWorkbookDao subscriptionWorkbookDao,
                                     ISubscriptionViewDao subscriptionViewDao,
                                     ISubscriptionCustomizedViewDao subscriptionCustomizedViewDao,
                                     IPersistenceContextDao persistenceContextDao,
                                     IPDFSubscriptionOptionsDao pdfSubscriptionOptionsDao,
                                     ISchedulingService schedulingService,
                                     IAuditService auditService,
                                     ISubscriptionFlowDao subscriptionFlowDao) {
        m_authorizationService = authorizationService;
        m_subscriptionDao = subscriptionDao;
        m_subscriptionMessageDao = subscriptionMessageDao;
        m_subscriptionWorkbookDao = subscriptionWorkbookDao;
        m_subscriptionCustomizedViewDao = subscriptionCustomizedViewDao;
        m_subscriptionViewDao = subscriptionViewDao;
        m_persistenceContextDao = persistenceContextDao;
        m_schedulingService = schedulingService;
        m_auditService = auditService;
        m_pdfSubscriptionOptionsDao = pdfSubscriptionOptionsDao;
        m_subscriptionFlowDao = subscriptionFlowDao;
    }

    /**
     * Dispatches on content type; system admins are resolved through the site's service process
     * user, while other users go through the workbook or flow service with their own authUser. Any
     * type other than workbook, view or flow throws SUBSCRIPTION_INVALID_TARGET_TYPE.
     */
    IContentItemWithRepoUrl getResourceFromTypeAndId(IAuthenticatedUser authUser, int siteId, ContentType targetType,
                                                     int targetId) {

        if (targetType == ContentType.WORKBOOK) {
            if (authUser.isSystemAdmin()) {
                return getWorkbookForSystemAdmin(siteId, targetId);
            }
            return m_workbookService.getWorkbook(authUser, targetId);
        } else if (targetType == ContentType.VIEW) {
            if (authUser.isSystemAdmin()) {
                return getViewForSystemAdmin(siteId, targetId);
            }
            return m_workbookService.getView(authUser, targetId);
        } else if (targetType == ContentType.FLOW) {
            if (authUser.isSystemAdmin()) {
                return getFlowForSystemAdmin(siteId, targetId);
            }
            return m_flowService.getFlow(authUser, targetId);
        } else {
            throw new SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_INVALID_TARGET_TYPE,
                    "The target type is " + targetType + ". Must be workbook or view or flow.");
        }
    }

    /**
     * Looks up exactly one view id. A null or empty result, or more than one view, is reported as
     * view-not-found for that site.
     */
    private IContentItemWithRepoUrl getViewForSystemAdmin(int siteId, int targetId) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        Collection<IView> views = m_workbookService.findViewsById(serviceProcessUser, ImmutableList.of(targetId));
        if (views == null || views.isEmpty() || views.size() > 1) {
            throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                    "View " + targetId + " was not found on site " + siteId);
        }
        // The single view is cast to the repo-URL interface that the callers need.
        return (IContentItemWithRepoUrl) views.iterator().next();
    }

    /**
     * The workbook lookup crosses all sites, but it runs as the service process user of the given
     * site, and a null result becomes WorkbookNotFoundException naming that site.
     */
    private IContentItemWithRepoUrl getWorkbookForSystemAdmin(int siteId, int workbookId) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IWorkbook workbook = m_workbookService.findByIdAllSites(serviceProcessUser, workbookId);
        if (workbook == null) {
            throw new WorkbookNotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Workbook " + workbookId + " was not found on site " + siteId);
        }
        return workbook;
    }

    /**
     * Mirrors the workbook path for flows; a missing flow is reported with the generic
     * NotFoundException and the FLOW_NOT_FOUND code.
     */
    private IContentItemWithRepoUrl getFlowForSystemAdmin(int siteId, int flowId) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IFlow flow = m_flowService.findByIdAllSites(serviceProcessUser, flowId);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow " + flowId + " was not found on site " + siteId);
        }
        return flow;
    }

    /**
     * Overload for subscription target types; it converts to ContentType and reuses the dispatch
     * above, so its rules for admins and unsupported types are the same.
     */
    IContentItemWithRepoUrl getResourceFromTypeAndId(IAuthenticatedUser authUser, int siteId,
                                                     ISubscription.TargetType targetType, int targetId) {
        ContentType contentType = targetType.getContentType();
        return getResourceFromTypeAndId(authUser, siteId, contentType, targetId);
    }

    /**
     * Repository-URL lookup supports only workbooks and views; flows and every other type throw
     * the legacy invalid-target error type.
     */
    IContentItem getResourceFromTypeAndRepositoryUrl(IAuthenticatedUser authUser, ContentType targetType,
                                                     String repositoryUrl) {
        if (targetType == ContentType.WORKBOOK) {
            return m_workbookService.getWorkbook(authUser, repositoryUrl);
        } else if (targetType == ContentType.VIEW) {
            return m_workbookService.getView(authUser, repositoryUrl);
        } else {
            throw new SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_INVALID_TARGET_TYPE_LEGACY,
                    "Target type" + targetType + ". Must be a workbook or a view.");
        }
    }

    /**
     * Checks run in a fixed order and the first failure decides the error type, e.g. user 42 that
     * exists and is licensed but has no email gets SUBSCRIPTION_USER_MISSING_EMAIL, even if it
     * also lacks read permission.
     */
    List<FailedSubscription> createFailedSubscriptions(List<Integer> userIds, Set<Integer> existingUsers,
                                                       Set<Integer> idsOfLicensedUsers,
                                                       Set<Integer> idsOfUsersWithEmail, Set<Integer> subscribableUserIds) {
        List<FailedSubscription> failedSubscriptions = new ArrayList<>();
        // The result keeps the order of userIds, and duplicate ids in that list produce duplicate
        // entries.
        for (int userId : userIds) {
            ISubscriptionErrorResult.SubscriptionErrorType errorType;
            if (!existingUsers.contains(userId)) {
                errorType = ISubscriptionErrorResult.SubscriptionErrorType.SITE_USER_NOT_FOUND;
            } else if (!idsOfLicensedUsers.contains(userId)) {
                errorType = ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_USER_IS_UNLICENSED;
            } else if (!idsOfUsersWithEmail.contains(userId)) {
                errorType = ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_USER_MISSING_EMAIL;
            } else if (!subscribableUserIds.contains(userId)) {
                errorType = ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_USER_PERMISSION_DENIED;
            } else {
                // Users that pass all four checks produce no entry, so an empty result means every
                // requested user can be subscribed.
                continue;
            }
            failedSubscriptions.add(new FailedSubscription(userId, errorType));
        }
        return failedSubscriptions;
    }

    /**
     * A user counts only when present in the map, on the same site as authUser, and has a
     * non-blank email; whitespace-only addresses are rejected by isBlank.
     */
    Set<Integer> getIdsOfUsersWhoHasEmail(IAuthenticatedUser authUser, Collection<Integer> userIds,
                                          Map<Integer, IUser> userIdsToUser) {
        Set<Integer> idsOfUsersWithEmail = new HashSet<>();
        for (int userId : userIds) {
            IUser user = userIdsToUser.get(userId);
            if (user != null && authUser.getSiteId() == user.getSiteId() && !StringUtils.isBlank(user.getEmail())) {
                idsOfUsersWithEmail.add(userId);
            }
        }
        m_logger.debug(String.format("Number of users with email: %d", idsOfUsersWithEmail.size()));
        return idsOfUsersWithEmail;
    }

    Set<Integer> getIdsOfUsersWhoCanSubscribeToResource(IAuthenticatedUser authUser,IContentItem resource,
                                                        Collection<Integer> userIds) {
        Set<Integer> subscribableUserIds = new HashSet<>();
        // An empty id collection skips the permission query entirely and yields an empty set.
        if (!userIds.isEmpty()) {
            // Permissions are evaluated as the site's service process user, in one batched matrix
            // call for all users against this single resource and the read capability.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            IEffectivePermissionsMatrix permissionsMatrix = m_authorizationService.getEffectivePermissions(serviceProcessUser,
                    Lists.newArrayList(userIds), getAuthorizableTypeFromResourceType(resource.getType()),
                    Lists.newArrayList(resource.getId()), Lists.newArrayList(Cap.read));
            for (int userId : userIds) {
                IEffectivePermission effectivePermission = permissionsMatrix.getEffectivePermission(userId, resource.getId(), Cap.read);
                // Read access is the only capability that decides whether a user may subscribe.
                if (effectivePermission.getPermissionReason().isAllowed()) {
                    subscribableUserIds.add(userId);
                }
            }
        }
        m_logger.debug(String.format("Number of users with permission to subscribe: %d", subscribableUserIds.size()));
        return subscribableUserIds;
    }

    /**
     * Users missing from the map are treated as unlicensed without calling the authorization
     * service; the others need one licensed-site-role check each.
     */
    Set<Integer> getIdsOfLicensedUsers(IAuthenticatedUser authUser, List<Integer> userIds,
                                       Map<Integer, IUser> userIdsToUser) {
        Set<Integer> idsOfLicensedUsers = new HashSet<>();
        for (int userId : userIds) {
            IUser user = userIdsToUser.get(userId);
            if (user != null && (m_authorizationService.userHasLicensedSiteRole(authUser, user.getId()))) {
                idsOfLicensedUsers.add(userId);
            }
        }
        m_logger.debug(String.format("Number of licensed users: %d", idsOfLicensedUsers.size()));
        return idsOfLicensedUsers;
    }

    /**
     * A null customized view id returns an empty, modifiable list without any lookup.
     */
    List<ICustomizedView> getCustomizedViews(IAuthenticatedUser authUser, IContentItem resource,
                                                    Integer customizedViewId) {
        List<ICustomizedView> customizedViews = new ArrayList<>();
        if (customizedViewId == null) {
            return customizedViews;
        }
        // The id is resolved with the caller's own authUser before the resource type is examined.
        ICustomizedView customizedView = m_workbookService.getCustomizedView(authUser, customizedViewId);
        if (resource.getType() == ContentType.VIEW) {
            customizedViews.add(customizedView);
        } else if (resource.getType() == ContentType.WORKBOOK) {
            // For a workbook, the view's id is only used to learn its creator and name; all
            // customized views on the workbook sharing both are returned, which can be several.
            customizedViews = m_workbookService.getCustomizedViewsForWorkbookByCreatorAndName(authUser,
                    customizedView.getCreatorId(), resource.getId(), customizedView.getName());
        }
        // For resource types other than view or workbook the list stays empty even though the
        // customized view was fetched.
        return customizedViews;
    }

    List<ISubscription> findOrCreateSubscriptions(IAuthenticatedUser authUser, SubscriptionParameter parameters,
                                                  ISchedule schedule, IContentItemWithRepoUrl resource, Set<Integer> userIds,
                                                  List<ICustomizedView> customizedViews, Map<Integer, IUser> userIdsToUser,
                                                  boolean canSpecifyDataCondition) {
        List<ISubscription> subscriptions = new ArrayList<>();
        // Copying and sorting makes processing, and so the order of the returned subscriptions,
        // follow ascending user id; sort(null) uses the Integers' natural order.
        List<Integer> sortedUserIds = new ArrayList<>(userIds);
        sortedUserIds.sort(null);
        for (int userId : sortedUserIds) {
            // These values do not depend on the user, so every recipient is checked and created
            // with identical settings.
            String subject = parameters.getSubject();
            ContentType targetType = parameters.getTargetType();
            String repositoryUrl = resource.getRepositoryUrl();
            ISubscription.DataConditionType dataConditionType = parameters.getDataConditionType();
            IUser user = userIdsToUser.get(userId);
            SubscriptionMessage subscriptionMessage = parameters.getSubscriptionMessage();
            boolean attachImage = parameters.getAttachImage();
            boolean attachPdf = parameters.getAttachPdf();
            boolean refreshExtractTriggered = parameters.getRefreshExtractTriggered();
            PageOrientation pageOrientation = parameters.getPageOrientation();
            PageSizeOption pageSizeOption = parameters.getPageSizeOption();
            int targetId = resource.getId();
            // The id list is rebuilt for each user and passed both to the duplicate check and to
            // createSubscription.
            List<Integer> customizedViewIds = new ArrayList<>();
            for (ICustomizedView customizedView : customizedViews) {
                customizedViewIds.add(customizedView.getId());
            }

            // An existing identical subscription for this user, schedule and subject is reused, so
            // repeating the same request creates no second row or task.
            Subscription existingSubscription = findDuplicateSubscription(authUser, user, schedule, subject,
                    customizedViewIds, targetType, targetId, dataConditionType, attachImage, attachPdf,
                    refreshExtractTriggered, pageOrientation, pageSizeOption,parameters.getSubscriptionFlowDetailsParams());
            if (existingSubscription == null) {
                existingSubscription = createSubscription(authUser, user, schedule, subject, targetType, targetId,
                        repositoryUrl, customizedViewIds, dataConditionType, subscriptionMessage, resource.getOwnerId(),
                        attachImage, attachPdf, refreshExtractTriggered, pageOrientation, pageSizeOption,
                        parameters.getSubscriptionFlowDetailsParams());
            }
            // Only view subscriptions get a customized view in the returned domain object;
            // workbook subscriptions get null even when customized views were stored.
            ICustomizedView customizedView = null;
            if (ContentType.VIEW == resource.getType() && !customizedViewIds.isEmpty()) {
                // only returning one customized view if multiple with same name.
                customizedView = customizedViews.get(0);
            }
            // Uses the domain Subscription class, not the imported entity class of the same name,
            // to build the returned ISubscription.
            subscriptions.add(com.elverel.domain.subscription.Subscription.getISubscription(existingSubscription,
                    resource, customizedView, canSpecifyDataCondition));
        }
        return subscriptions;
    }

    Subscription createSubscription(IAuthenticatedUser authUser, IUser user, ISchedule schedule, String subject,
                                    ContentType targetType, int targetId, String repositoryUrl,
                                    List<Integer> customizedViewIds, ISubscription.DataConditionType dataConditionType,
                                    SubscriptionMessage subscriptionMessage, int ownerId, boolean attachImage,
                                    boolean attachPdf, boolean refreshExtractTriggered, PageOrientation pageOrientation,
                                    PageSizeOption pageSizeOption,
                                    SubscriptionFlowDetailsParams subscriptionFlowDetailsParams) {

        // The recipient supplies the owner user id and site, and the caller is recorded as
        // creator; the data condition is stored as the enum's string form.
        Subscription subscription = new Subscription(user.getId(), authUser.getUser().getId(), user.getSiteId(),
                (Schedule)schedule.getStructuralObject(), subject, dataConditionType.toString(), attachImage,
                attachPdf, refreshExtractTriggered);
        if (subscriptionMessage != null) {
            com.elverel.domain.subscription.entity.SubscriptionMessage subscriptionMessageEntity =
                    new com.elverel.domain.subscription.entity.SubscriptionMessage(subscriptionMessage.getText(), subscription.getSiteId());
            // The message row is persisted, flushed and refreshed before being attached, so the
            // subscription references a row already written to the database.
            m_subscriptionMessageDao.persist(subscriptionMessageEntity);
            m_persistenceContextDao.flush();
            m_subscriptionMessageDao.refresh(subscriptionMessageEntity);
            subscription.setSubscriptionMessage(subscriptionMessageEntity);
        }
        // The target is stored both as type and id here; the repository URL goes into the separate
        // workbook or view row below.
        subscription.setTargetType(ISubscription.TargetType.fromResourceType(targetType));
        subscription.setTargetId(targetId);
        // Flush and refresh write the subscription before the child rows and the scheduled task
        // refer to it, including through subscription.getId().
        m_subscriptionDao.persist(subscription);
        m_persistenceContextDao.flush();
        m_subscriptionDao.refresh(subscription);
        // Exactly one target link row is written per subscription: workbook, view, or flow
        // details.
        if (targetType == ContentType.WORKBOOK) {
            SubscriptionWorkbook subWorkbook = new SubscriptionWorkbook();
            subWorkbook.setSubscription(subscription);
            // The workbook row takes its site id from the user, while the view and flow rows take
            // it from the subscription, which was itself built from user.getSiteId().
            subWorkbook.setSiteId(user.getSiteId());
            subWorkbook.setRepositoryUrl(repositoryUrl);
            m_subscriptionWorkbookDao.persist(subWorkbook);
        } else if (targetType == ContentType.VIEW) {
            SubscriptionView subView = new SubscriptionView();
            subView.setSubscription(subscription);
            subView.setRepositoryUrl(repositoryUrl);
            subView.setSiteId(subscription.getSiteId());
            m_subscriptionViewDao.persist(subView);
        } else if (targetType == ContentType.FLOW && subscriptionFlowDetailsParams != null) {
            SubscriptionFlow subscriptionFlowEntity = new SubscriptionFlow();
            subscriptionFlowEntity.setSiteId(subscription.getSiteId());
            subscriptionFlowEntity.setOutputId(subscriptionFlowDetailsParams.getOutputId());
            subscriptionFlowEntity.setFlowRunSpecId(subscriptionFlowDetailsParams.getFlowRunSpecId());
            subscriptionFlowEntity.setIncludeOutputData(subscriptionFlowDetailsParams.getIncludeOutputData());
            subscriptionFlowEntity.setIncludeLinkToOutputData(subscriptionFlowDetailsParams.getIncludeLinkToOutputData());
            subscriptionFlowEntity.setShowRowsInEmailBody(subscriptionFlowDetailsParams.getShowRowsInEmailBody());
            subscriptionFlowEntity.setAttachOutputData(subscriptionFlowDetailsParams.getAttachOutputData());
            subscriptionFlowEntity.setAttachedOutputDataFormat(subscriptionFlowDetailsParams.getAttachedOutputDataFormat());
            subscriptionFlowEntity.setSubscription(subscription);
            m_subscriptionFlowDao.persist(subscriptionFlowEntity);
            subscription.setSubscriptionFlow(subscriptionFlowEntity);
        }

        // One join row per customized view id; an empty list writes none.
        for (Integer customizedViewId : customizedViewIds) {
            SubscriptionCustomizedView subCustomizedView = new SubscriptionCustomizedView();
            subCustomizedView.setSubscription(subscription);
            subCustomizedView.setCustomizedViewId(customizedViewId);
            subCustomizedView.setSiteId(subscription.getSiteId());
            m_subscriptionCustomizedViewDao.persist(subCustomizedView);
        }
        // PDF options are stored only when a PDF is attached, and the page orientation and size
        // are saved as given, possibly null.
        if (attachPdf) {
            PDFSubscriptionOptions pdfSubscriptionOptions = new PDFSubscriptionOptions(subscription, pageOrientation,
                    pageSizeOption);
            m_pdfSubscriptionOptionsDao.persist(pdfSubscriptionOptions);
            subscription.setPDFSubscriptionOptions(pdfSubscriptionOptions);
        }

        m_logger.debug(String.format("Subscription created with: targetType: %s, repositoryUrl: %s, creatorId: %d, " +
                        "targetUserId: %d, subject: %s", targetType, repositoryUrl, authUser.getUserId(), user.getId(), subject));
        // Flow subscriptions get no scheduled task and no audit entry; every other target gets a
        // task created as the service process user and audited under the recipient.
        if (targetType != ContentType.FLOW) {
            int taskId = m_schedulingService.createSubscriptionTask(
                    m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId()), user.getId(), ownerId,
                    schedule.getId(), user.getSiteId(), subscription.getId(), authUser.getUserId());
            m_auditService.auditCreateUserTask(user.getId(), taskId);
        }
        return subscription;
    }

    Subscription updateSubscription(int subscriptionId, Integer creatorId, String subject,
                                           ISchedule schedule, ISubscription.DataConditionType dataConditionType, Boolean attachImage,
                                           Boolean attachPdf, Boolean refreshExtractTriggered, PageOrientation pageOrientation,
                                           PageSizeOption pageSizeOption) {

        boolean isSubscriptionUpdated = false;
        // Every argument after subscriptionId is optional; null means keep the stored value.
        Subscription subscription = m_subscriptionDao.getById(subscriptionId);
        // The subject is replaced only if it differs from the stored one.
        if (subject != null && !subscription.getSubject().equals(subject)) {
            subscription.setSubject(subject);
            isSubscriptionUpdated = true;
        }
        // Moving to another schedule forces refreshExtractTriggered to false, overriding what the
        // caller passed, so the update further down clears that flag whenever the schedule
        // changes.
        if (schedule != null && subscription.getSchedule().getId().intValue() != schedule.getId()) {
            refreshExtractTriggered = false;
            IAuthenticatedUser serviceProcessUser =
                    m_authorizationService.getAuthenticatedServiceProcessUser(subscription.getSiteId().intValue());
            // The existing scheduled task is moved to the new schedule, so the task and the
            // subscription row keep pointing at the same schedule.
            if (subscription.getSchedule() != null) {
                m_schedulingService.updateScheduleForSingleSubscriptionTask(serviceProcessUser,
                        subscription.getSchedule().getId(), subscriptionId, subscription.getSiteId(), schedule.getId());
            }
            subscription.setSchedule((Schedule)schedule.getStructuralObject());
            isSubscriptionUpdated = true;
        }
        // Objects.equals compares the enum's string form with the stored string, so a null stored
        // value also counts as a change.
        if (dataConditionType != null && !Objects.equals(dataConditionType.toString(), subscription.getDataConditionType())) {
            subscription.setDataConditionType(dataConditionType.toString());
            isSubscriptionUpdated = true;
        }
        // The |= pattern accumulates whether any helper changed something, while still running
        // every helper.
        isSubscriptionUpdated |= updateSubscriptionAttachments(subscription, attachImage, attachPdf);
        // PDF page options are updated only when attachPdf is explicitly true and both the
        // orientation and the size are provided; passing just one of them leaves the options
        // untouched.
        if (attachPdf != null && attachPdf) {
            if (pageOrientation != null && pageSizeOption != null) {
                isSubscriptionUpdated |= updatePdfSubscriptionOptions(subscription, pageOrientation, pageSizeOption);
            }
        }
        isSubscriptionUpdated |= updateRefreshExtractTriggered(subscription, refreshExtractTriggered);
        if (creatorId != null) {
            isSubscriptionUpdated |= updateCreatorId(subscription, creatorId);
        }
        // Nothing is written when no field changed, although helpers may already have persisted
        // new or changed PDF option rows.
        if (isSubscriptionUpdated) {
            m_subscriptionDao.persist(subscription);
        }
        return subscription;
    }

    Subscription findDuplicateSubscription(IAuthenticatedUser authUser, IUser user, ISchedule schedule,
                                           String subject, List<Integer> customizedViewIds, ContentType targetType,
                                           int targetId, ISubscription.DataConditionType dataConditionType,
                                           boolean attachImage, boolean attachPdf, boolean refreshExtractTriggered,
                                           PageOrientation pageOrientation, PageSizeOption pageSizeOption,
                                           SubscriptionFlowDetailsParams subscriptionFlowDetailsParams) {
        // Only subscriptions with the same user, schedule and subject are candidates; the
        // remaining fields are compared one by one in isMatchingSubscription.
        List<Subscription> userSubscriptions = m_subscriptionDao.findAllByUserScheduleSubject(user.getId(),
                schedule.getId(), subject);
        for (Subscription subscription : userSubscriptions) {
            if (isMatchingSubscription(authUser, subscription, customizedViewIds, targetType,
                    targetId, dataConditionType, attachImage, attachPdf, refreshExtractTriggered, pageOrientation,
                    pageSizeOption, subscriptionFlowDetailsParams)) {
                // The first match found is returned, even if several candidates match.
                m_logger.info(String.format("Subscription with id %d is a duplicate", subscription.getId()));
                return subscription;
            }
        }
        return null;
    }

    /**
     * Returns false at the first differing field, trying the data condition, customized views,
     * target type and id, attachments, PDF options, the extract-refresh flag and flow details in
     * that order.
     */
    boolean isMatchingSubscription(IAuthenticatedUser authUser, Subscription subscription,
                                   List<Integer> customizedViewIds, ContentType targetType, int targetId,
                                   ISubscription.DataConditionType dataConditionType, boolean attachImage,
                                   boolean attachPdf, boolean refreshExtractTriggered, PageOrientation pageOrientation,
                                   PageSizeOption pageSizeOption, SubscriptionFlowDetailsParams subscriptionFlowDetailsParams) {
        if (!dataConditionType.toString().equals(subscription.getDataConditionType())) {
            m_logger.info(String.format("Subscription with id %d has non matching data condition type %s with new data " +
                            "condition type %s.", subscription.getId(),subscription.getDataConditionType(),
                    dataConditionType));
            return false;
        }
        // Lists.transform gives a lazy view of the customized-view ids, which is copied into a set
        // so that order and duplicates do not matter.
        Set<Integer> subscriptionCustomizedViewIds = Sets.newHashSet(Lists.transform(subscription.getSubscriptionCustomizedViews(),
                s_subscriptionCustomizedViewToId));

        // The set of existing subscription's customized views should either contain or be equivalent to the set of subscription params' customized views.
        // If a subscription has customized views and the new subscription's set is empty, then the subscriptions are inherently different.
        boolean existingSubHasCustomViewsAndNewSubDoesNot = !subscriptionCustomizedViewIds.isEmpty() && customizedViewIds.isEmpty();
        // Examples: existing {5,7} and new {5} match here; existing {} and new {5} do not, since
        // containsAll fails; existing {5} and new {} do not, because of the flag.
        if (!subscriptionCustomizedViewIds.containsAll(customizedViewIds) || existingSubHasCustomViewsAndNewSubDoesNot) {
            return false;
        }
        // The new request's ContentType is converted to the stored target-type enum before the
        // comparison.
        if (ISubscription.TargetType.fromResourceType(targetType) != subscription.getTargetType()) {
            return false;
        }
        if (targetId != subscription.getTargetId()) {
            return false;
        }
        if (subscription.getAttachImage() != attachImage || subscription.getAttachPdf() != attachPdf) {
            return false;
        }
        // Page options are compared only when a PDF is requested; an existing PDF subscription
        // without stored options never matches.
        if (attachPdf) {
            if (subscription.getPDFSubscriptionOptions() == null) {
                return false;
            }
            if (subscription.getPDFSubscriptionOptions().getPDFPageOrientation() != pageOrientation) {
                return false;
            }
            if (subscription.getPDFSubscriptionOptions().getPDFPageSizeOption() != pageSizeOption) {
                return false;
            }
        }

        if (subscription.getRefreshExtractTriggered() != refreshExtractTriggered) {
            return false;
        }

        // Flow details take part only when the request carries them.
        if (!foundMatchingSubscriptionFlow(subscription, subscriptionFlowDetailsParams)) {
            return false;
        }

        return true;
    }

    private boolean foundMatchingSubscriptionFlow(Subscription subscription, SubscriptionFlowDetailsParams subscriptionFlowDetailsParams) {
        // Null params count as a match, so non-flow subscriptions rely on the checks above alone.
        if (subscriptionFlowDetailsParams == null) { // not a flow subscription - sub existence checked by other params
            return true;
        }

        SubscriptionFlow subscriptionFlow = subscription.getSubscriptionFlow();
        // The stored flow entity is compared with the params object through SubscriptionFlow's own
        // equals.
        if (subscriptionFlow.equals(subscriptionFlowDetailsParams)) {
            return true;
        }

        return false;
    }

    /**
     * Returns whether the creator actually changed. The identity check catches both-null and
     * same-object cases, equal values in different Integer objects fall through to the equals
     * check, and a change to or from null always sets the value and returns true.
     */
    public boolean updateCreatorId(Subscription subscription, Integer newCreatorId) {
        if (subscription.getCreatorId() == newCreatorId) {
            return false;
        }
        if (subscription.getCreatorId() != null && newCreatorId != null) {
            if (!subscription.getCreatorId().equals(newCreatorId)) {
                subscription.setCreatorId(newCreatorId);
            } else {
                return false;
            }
        } else {
            subscription.setCreatorId(newCreatorId);
        }
        return true;
    }

    /**
     * Each attachment flag is changed only when given and different from the stored flag; the
     * result tells the caller whether anything changed.
     */
    private boolean updateSubscriptionAttachments(Subscription subscription, Boolean attachImage, Boolean attachPdf) {
        boolean subscriptionUpdated = false;
        if (attachImage != null && subscription.getAttachImage() != attachImage) {
            subscription.setAttachImage(attachImage);
            subscriptionUpdated = true;
        }
        if (attachPdf != null && subscription.getAttachPdf() != attachPdf) {
            subscription.setAttachPdf(attachPdf);
            subscriptionUpdated = true;
        }
        return subscriptionUpdated;
    }

    private boolean updatePdfSubscriptionOptions(Subscription subscription, PageOrientation pageOrientation, PageSizeOption pageSizeOption) {
        // A subscription without PDF options gets a new options row, and the call always reports a
        // change.
        if (subscription.getPDFSubscriptionOptions() == null) {
            m_logger.info(String.format("Subscription with id %s does not have pre-existing PDF options", subscription.getId()));
            PDFSubscriptionOptions newOptions = new PDFSubscriptionOptions(subscription, pageOrientation, pageSizeOption);
            m_pdfSubscriptionOptionsDao.persist(newOptions);
            subscription.setPDFSubscriptionOptions(newOptions);
            m_logger.debug(String.format("Subscription with id %s updated with page size: %s + and page orientation: %s",
                    subscription.getId(), pageSizeOption.name(), pageOrientation.name()));
            return true;
        }
        // At this point, existing PDF options DO exist.  Configure values to update - or not as currently configured.
        PDFSubscriptionOptions existingOptions = subscription.getPDFSubscriptionOptions();
        PageOrientation existingPageOrientation = existingOptions.getPDFPageOrientation();
        PageSizeOption existingPageSizeOption = existingOptions.getPDFPageSizeOption();
        PageOrientation newPageOrientation = pageOrientation;
        PageSizeOption newPageSizeOption = pageSizeOption;
        // Enum identity comparison; when orientation and size both already match, nothing is
        // persisted.
        if (existingPageOrientation == newPageOrientation && existingPageSizeOption == newPageSizeOption) {
            return false;
        }
        // Both values are overwritten together even when only one of them differs.
        existingOptions.setPDFPageSizeOption(newPageSizeOption);
        existingOptions.setPDFPageOrientation(newPageOrientation);
        m_pdfSubscriptionOptionsDao.persist(existingOptions);
        subscription.setPDFSubscriptionOptions(existingOptions);
        m_logger.debug(String.format("Subscription with id %s updated with page size: %s + and page orientation: %s",
                subscription.getId(), newPageSizeOption, newPageOrientation));
        return true;
    }

    private boolean updateRefreshExtractTriggered(Subscription subscription, Boolean refreshExtractTriggered) {
        boolean subscriptionUpdated = false;
        // A null argument leaves the stored flag untouched; updateSubscription passes false here
        // after a schedule change.
        if (refreshExtractTriggered != null && subscription.getRefreshExtractTriggered() != refreshExtractTriggered) {
            subscription.setRefreshExtractTriggered(refreshExtractTriggered);
            subscriptionUpdated = true;
        }
        return subscriptionUpdated;
    }

    /**
     * Guava function used by isMatchingSubscription to project join rows onto their customized
     * view ids.
     */
    private static Function<SubscriptionCustomizedView, Integer> s_subscriptionCustomizedViewToId =
            SubscriptionCustomizedView::getCustomizedViewId;

    /**
     * Maps the five content types that support permission checks onto their authorizable types;
     * any other type throws a runtime exception with an UNKNOWN status.
     */
    AuthorizableType getAuthorizableTypeFromResourceType(ContentType type) {
        AuthorizableType ret;
        // Switching on a null type throws a NullPointerException before any case is reached.
        switch(type){
            case WORKBOOK:
                ret = AuthorizableType.WORKBOOK;
                break;
            case VIEW:
                ret = AuthorizableType.VIEW;
                break;
            case PROJECT:
                ret = AuthorizableType.PROJECT;
                break;
            case DATASOURCE:
                ret = AuthorizableType.DATASOURCE;
                break;
            case FLOW:
                ret = AuthorizableType.FLOW;
                break;
            default:
                throw new TableauRuntimeException("Unexpected type " + type, new ServerStatusInfo(new TableauErrorCode(-357546316),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        return ret;
    }
}
