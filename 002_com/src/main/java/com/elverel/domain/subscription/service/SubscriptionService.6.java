package com.elverel.domain.subscription.service;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.exceptions.MissingEmailConfigurationException;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.FailedSubscription;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.ISubscriptionStatus;
import com.elverel.domain.subscription.SubscriptionErrorResult;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.subscription.SubscriptionResult;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.subscription.util.SubscriptionJobSuspendedNotificationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.UriComponentsBuilder;

@Component("VizPortalSubscriptionService")
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
public class SubscriptionService implements ISubscriptionService {

  private Logger m_logger = LoggerFactory.getLogger(SubscriptionService.class);
  private final IAppConfig m_app;

  private final ISubscriptionDao m_subscriptionDao;

  private final IAuthorizationService m_authorizationService;
  private final IUserService m_userService;
  private final ISiteService m_siteService;
  private final ISendEmailService m_sendEmailService;
  private final IEmailWriterFactory m_emailWriterFactory;
  private final IUserEmailAddressRetriever m_emailAddressRetriever;
  private final ISystemUserService m_systemUserService;

  private final IUserManagementService m_userManagementService;
  private final ILocalizedStrings m_localizedStrings;

  @Autowired
  IWorkbookService m_workbookService;

  @Autowired
  InternalSubscriptionLogic m_internalSubscriptionLogic;

  public boolean isSuspendSubscriptionEnabled() {
    // Suspension emails depend on this flag as well as on the threshold.
    return FeatureFlags.isFeatureFlagSet(m_app, "SuspendSubscriptions");
  }

  private boolean isAutomaticSuspensionEnabled() {
    // A negative threshold turns automatic suspension off. Zero or above turns it on.
    return getSubscriptionConsecutiveFailureThreshold() >= 0;
  }

  public int getSubscriptionConsecutiveFailureThreshold() {
    return m_app.getInt("backgrounder.subscription_failure_threshold_for_run_prevention");
  }

  @Override
  public String createManageWorkbookSubscriptionsLink(int siteId, int workbookId) {
    // A canonical URL is required to build an absolute link. Without one, the error is logged and
    // the call throws instead of returning a relative link.
    if (!m_app.getString("svcmonitor.notification.smtp.canonical_url").isEmpty()) {
      ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), siteId);
      UriComponentsBuilder builder = UriComponentsBuilder.fromOriginHeader(m_app.getString("svcmonitor.notification.smtp.canonical_url"));
      // The "#" segment puts the rest of the path after the fragment marker. For a workbook with
      // id 42 on a non-default site, the link takes the form
      // <canonical>/#/site/<namespace>/workbooks/42/<anchor>.
      builder.pathSegment("#");
      // The default site has no site/namespace segments in its links.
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
    List<ISubscription> successfulSubscriptions = new ArrayList<>();
    List<FailedSubscription> failedSubscriptions = new ArrayList<>();
    // If the extract-refresh configuration is not allowed, every requested user is reported as
    // failed before any lookup or batch runs, so no subscription is created for anyone.
    if (sanitizedParameters.getRefreshExtractTriggered()
        && !canScheduleWithExtractRefresh(authUser,
          sanitizedParameters.getTargetId(),
          ISubscription.TargetType.fromResourceType(sanitizedParameters.getTargetType()))) {
      m_logger.info(String.format("Subscription subject: %s has invalid extract refresh configuration.",
        sanitizedParameters.getSubject()));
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
    // Users are handled in slices of 1000. For example, 2500 ids give the slices 0–999, 1000–1999
    // and 2000–2499. Integer.min keeps the last slice from running past the end. An empty id list
    // skips the loop and returns an empty result.
    for (int i = 0; i < userIdsParameter.size(); i += 1000) {
      List<Integer> userIdsBatch =
        userIdsParameter.subList(i, Integer.min(i + 1000, userIdsParameter.size()));
      IAuthenticatedUser canSubscribeSelfUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
      // The service process user for the caller's site does the lookup, not the caller. Ids that
      // resolve to no user on this site are missing from the map's keys.
      ImmutableMap<Integer, IUser> userIdsToUser = getUserIdToUserMapping(canSubscribeSelfUser, authUser.getSiteId(), userIdsBatch);
      // Each set narrows the one before it: mapped users, then licensed, then with an email
      // address, then allowed to subscribe to the resource. Only the last set gets subscriptions.
      // The other sets tell createFailedSubscriptions why each remaining id failed.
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
      successfulSubscriptions.addAll(m_internalSubscriptionLogic.findOrCreateSubscriptions(authUser,
        sanitizedParameters,
        schedule,
        resource,
        subscribableUserIds,
        customizedViews,
        userIdsToUser,
        canSpecifyDataCondition));
      m_logger.debug(String.format("Subscription result: %d succeeded, %d failed", successfulSubscriptions.size(), failedSubscriptions.size()));
    }
    return new SubscriptionResult(successfulSubscriptions, failedSubscriptions);
  }


  private ImmutableMap<Integer, IUser> getUserIdToUserMapping(IAuthenticatedUser authUser,
      int siteId, List<Integer> userIds) {
    ImmutableMap.Builder<Integer, IUser> userIdsToUser = ImmutableMap.builder();
    Collection<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
        () -> m_userService.getUsersForIds(authUser, userIds)
    );
    for (IUser user : users) {
      // Users from any other site are dropped, so ids belonging to another site never reach the
      // map.
      if (siteId == user.getSiteId()) {
        userIdsToUser.put(user.getId(), user);
      }
    }
    // ImmutableMap.Builder.build() throws if the same user id was put twice. This happens if the
    // lookup returns one user more than once.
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
  public void sendSuspendSubscriptionEmailIfNecessary(IAuthenticatedUser authUser, int subscriptionId,
      ISubscriptionStatus subscriptionStatusCollector) {
    // The email is sent only on the run where the failure count reaches the suspension threshold.
    // Every other run returns without any lookups.
    if (isSubscriptionJustSuspended(subscriptionId, authUser.getSiteId())) {
      ISubscription subscription = getDaoSubscription(subscriptionId, authUser.getSiteId());
      IUser authUserSiteUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, authUser.getAuthenticatedUserId()));
      IUser subscriber = CheckedExceptionHandler.wrapUserVisibilityException(
          () -> m_userService.getUserForId(authUser, subscription.getSubscriberId()));

      // The site comes from the calling user's site user, not from the subscription.
      sendSuspendEmailsToAllRecipients(authUser, subscription, subscriber, m_siteService.getSite(authUserSiteUser),
          subscriptionStatusCollector);
    }
  }

  @VisibleForTesting
  void removeCreator(IAuthenticatedUser authUser, int creatorId) {
    checkAdminAuthUser(authUser);

    final IUser creator = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, creatorId));
    // The creator's own site is used, not the caller's site, to find that creator's subscriptions.
    final List<Subscription> subscriptions = m_subscriptionDao.getAllCreatedByUserId(creator.getSiteId(), creatorId);
    m_logger.info(
        "Updating {} subscriptions with creatorId: {} to creatorId: NULL", subscriptions.size(), creatorId);

    for (Subscription subscription : subscriptions) {
      // Null entries in the list are skipped. A subscription is persisted only when
      // updateCreatorId reports a change.
      if (subscription != null) {
        boolean subscriptionUpdated = m_internalSubscriptionLogic.updateCreatorId(subscription, null);
        if (subscriptionUpdated) {
          m_subscriptionDao.persist(subscription);
        }
      }
    }
  }

  public boolean hasCreatedSubscriptions(IAuthenticatedUser user, int creatorId) {
    // Only site admins, system admins and the service process user may ask this question.
    if (!(user.isSiteAdmin() || user.isSystemAdmin() || user.isServiceProcessUser())) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a admins can view subscriptions created by others"
      );
    }

    // The count is not limited to a site. Subscriptions the user created on any site count toward
    // the result.
    final long count = m_subscriptionDao.countAllCreatedByUserId(creatorId);
    m_logger.info("User {} has created {} subscriptions", creatorId, count);

    return count > 0;
  }

  public void transferOwnership(IAuthenticatedUser authUser, int oldOwnerId, int newOwnerId) {
    checkAdminAuthUser(authUser);

    // Only subscriptions on the caller's site are transferred. Subscriptions on other sites keep
    // the old owner.
    final List<Subscription> subscriptions = m_subscriptionDao.getAllCreatedByUserId(authUser.getSiteId(), oldOwnerId);
    m_logger.info("Transferring ownership of {} subscriptions from user {} to user {}.", subscriptions.size(),
        oldOwnerId, newOwnerId);

    for (Subscription subscription : subscriptions) {
      // Each subscription goes through updateSubscription on its own, and only the new owner id is
      // passed as a non-null change.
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

    ITask task = getTaskBySubscriptionId(subscriptionId, siteId);

    if (task == null) {
      m_logger.warn("Could not suspend subscription task, because task was not found");
      return false;

    } else {
      // For example, with a threshold of 5 this is true only while the stored count is 4, because
      // the run being handled is the fifth failure. The equality check means the email goes out
      // once, and not again on later failures. A negative threshold never matches, so no email is
      // sent.
      return isSuspendSubscriptionEnabled()
          && task.getConsecutiveFailureCount() == getSubscriptionConsecutiveFailureThreshold() - 1;
    }
  }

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

    // With no status, only the subscriber is emailed, and the error result is null. Admins are not
    // notified.
    if (result == null) {
      sendSingleSuspendEmail(authUser, subscription, site, null, subscriber, true);
    } else {
      // Only one error result drives the email and the recipient list, even when the run produced
      // several.
      ISubscriptionErrorResult errorResult = getSubscriptionErrorResult(result);

      EnumSet<ISubscriptionErrorResult.SubscriptionErrorRecipient> errorRecipientTypes = errorResult.getSubscriptionErrorType().getErrorRecipients();

      // Send email to subscriber
      if (errorRecipientTypes.contains(ISubscriptionErrorResult.SubscriptionErrorRecipient.SUBSCRIBER)) {
        sendSingleSuspendEmail(authUser, subscription, site, errorResult, subscriber, true);
      }

      // Local site admins
      List<IUser> admins = new ArrayList<>();
      if (errorRecipientTypes.contains(ISubscriptionErrorResult.SubscriptionErrorRecipient.SITE_ADMIN)) {
        addSiteAdminsToRecipientList(authUser, admins, subscriber.getId(), site.getId());
      }
      // System admins, unless SaaS is enabled
      if (errorRecipientTypes.contains(ISubscriptionErrorResult.SubscriptionErrorRecipient.SYSTEM_ADMIN) && !m_app.getBool("saas.enabled")) {
        addSystemAdminsToRecipientList(authUser, admins, subscriber.getId(), site.getUrlNamespace());
      }

      for (IUser admin : admins) {
        sendSingleSuspendEmail(authUser, subscription, site, errorResult, admin, false);
      }
    }
  }

  @VisibleForTesting
  ISubscriptionErrorResult getSubscriptionErrorResult(ISubscriptionStatus status) {
    if (status != null && !status.getSubscriptionErrorResults().isEmpty()) {
      // This returns the first value in the map's iteration order. Which error that is depends on
      // the map the status supplies.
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
      IUserPref userPref = m_userService.getUserPref(siteAdmin.getSystemUser().getSystemUserId());
      // The subscriber is skipped here. The subscriber gets the subscriber version of the email,
      // or none at all, depending on the error's recipients.
      if (subscriberId != siteAdmin.getId()) {
        // A site admin with no preference record counts as opted out.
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
      IUserPref userPref = m_userService.getUserPref(systemAdmin.getSystemUserId());
      // The preference is checked before the site-user lookup, so no hidden site user is created
      // for a system admin who has opted out.
      if (userPref != null && userPref.getSuspendedSubscriptionNotificationEnabled()) {
        IUser adminSiteUser = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getSiteUser(authUser, siteUrlNamespace, systemAdmin.getSystemUserId())
        );
        if (adminSiteUser == null) {
          // A system admin with no user on this site gets a hidden site user created. This gives
          // the email a site user as its recipient, and its id is compared with the subscriber's
          // below.
          adminSiteUser = m_userManagementService
              .createHiddenSiteUserForSystemAdmin(authUser, siteUrlNamespace,
                  systemAdmin.getSystemUserId());
        }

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

    // Template, address and send failures are logged, not thrown. One recipient's failure does not
    // stop the emails to the other admins.
    try {
      notification.buildTemplate();
      final String subject = notification.getSubject();
      final String html = notification.getHtml();
      final String text = notification.getText();

      IEmailAddress recipientAddress = m_emailWriterFactory.newAddress(recipient.getEmail());
      // The sender address is looked up per recipient, so it follows that recipient's site
      // settings.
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
    SubscriptionJobSuspendedNotificationHelper notification = new SubscriptionJobSuspendedNotificationHelper(
        m_localizedStrings, m_app, m_userService, m_authorizationService, site,
        this, m_workbookService, new Date(), subscription, errorResult, recipient, isSubscriber);
    return notification;
  }

  /**
   * Any exception rolls back both the creator-based delete and the recipient-based delete
   * together.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteByUser(IAuthenticatedUser user, final Integer userId) {

    // First delete anything where the user created the subscription
    if (user.isSystemAdmin()) {
      m_logger.warn(
          "User {} is deleting all subscriptions created by user {} across all sites!", user.getId(),
          userId);
      m_subscriptionDao.deleteCreatedByUserAllSites(userId);
    } else {
      m_logger.warn(
          "User {} is deleting all subscriptions created by user {} for site {}", user.getId(),
          userId, user.getSiteId());
      m_subscriptionDao.deleteAllCreatedByUserId(user.getSiteId(), userId);
    }
    // Subscriptions where the user is the recipient are always removed on the caller's site only,
    // even for a system admin.
    m_internalSubscriptionLogic.deleteSubscriptionsByRecipientId(user.getSiteId(), userId);
  }
}
