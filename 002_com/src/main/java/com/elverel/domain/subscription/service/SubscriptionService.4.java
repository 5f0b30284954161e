package com.elverel.domain.subscription.service;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.SubscriptionErrorResult;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import com.elverel.domain.subscription.SubscriptionMessage;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.UnicodeUtils;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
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
  private final ISchedulingService m_schedulingService;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;
  private final ILocalizedStrings m_localizedStrings;

  @Autowired
  InternalSubscriptionLogic m_internalSubscriptionLogic;

  /**
   * Only an exact match with the flow owner's id passes. There is no exemption for admins here.
   */
  private void verifyUserCanManageSubscriptionFlow(IAuthenticatedUser user, int flowOwnerId) {
    if (user.getUserId() != flowOwnerId) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only flow owner can create flow subscriptions");
    }
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int createSubscriptionLegacy(IAuthenticatedUser user, int scheduleId, String subject,
      List<Integer> customizedViewIds, ContentType targetType, int targetId,
      String repositoryUrl, ISubscription.DataConditionType dataConditionType) {
    // Enablement is checked before delegating, so no subscription is created while the feature is
    // off for this target type.
    verifySubscriptionEnabled(user, targetType);
    return m_internalSubscriptionLogic.createSubscriptionLegacy(user, scheduleId, subject, customizedViewIds, targetType, targetId, repositoryUrl, dataConditionType);
  }

  @Override
  public int createSelfServiceSubscriptionForWorkbook(IAuthenticatedUser user,
      ScheduleAttributes scheduleAttributes, String subject, Integer customizedViewId,
      int workbookId) {
    // The schedule is created first so its id can be passed to the subscription.
    ISchedule createdSchedule = m_schedulingService.createSchedule(user, scheduleAttributes);
    return createSubscriptionForWorkbook(user, createdSchedule.getId(), subject, customizedViewId, workbookId);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int createSubscriptionForWorkbook(IAuthenticatedUser user, int scheduleId, String subject,
      Integer customizedViewId, int workbookId) {
    // Enablement is checked before delegating, so no subscription is created while the feature is
    // off for workbooks.
    verifySubscriptionEnabled(user, ContentType.WORKBOOK);
    return m_internalSubscriptionLogic.createSubscriptionForWorkbook(user, scheduleId, subject, customizedViewId, workbookId);
  }

  @Override
  public int createSelfServiceSubscriptionForView(IAuthenticatedUser user,
      ScheduleAttributes scheduleAttributes, String subject, Integer customizedViewId, int viewId,
      ISubscription.DataConditionType dataConditionType) {
    // The schedule is created first so its id can be passed to the subscription.
    ISchedule createdSchedule = m_schedulingService.createSchedule(user, scheduleAttributes);
    return createSubscriptionForView(user, createdSchedule.getId(), subject, customizedViewId, viewId, dataConditionType);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int createSubscriptionForView(IAuthenticatedUser user, int scheduleId, String subject,
      Integer customizedViewId, int viewId, ISubscription.DataConditionType dataConditionType) {
    // Enablement is checked before delegating, so no subscription is created while the feature is
    // off for views.
    verifySubscriptionEnabled(user, ContentType.VIEW);
    return m_internalSubscriptionLogic.createSubscriptionForView(user, scheduleId, subject, customizedViewId, viewId, dataConditionType);
  }

  private String getNewSubject(String subject) {
    // isBlank covers null, empty and whitespace-only subjects, so the trim below never sees null.
    if (StringUtils.isBlank(subject)) {
      SubscriptionException se =  new SubscriptionException(SubscriptionErrorType.SUBSCRIPTION_SUBJECT_BLANK);
      se.addParam("Subject", subject);
      m_logger.info(SubscriptionErrorUtilities.getLogString(se, m_localizedStrings));
      throw se;
    }

    // Trimming happens before the length check. A 260-character subject with 5 leading spaces
    // trims to 255 and passes the 256 limit, and the trimmed value is what is returned.
    subject = subject.trim();
    int maxSubjectLength = 256;

    // Length is counted with UnicodeUtils.getUnicodeCharacterCount rather than String.length().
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
    // A system admin resolves the id across all sites. Anyone else is limited to their own site,
    // so a subscription in another site surfaces as NotFoundException, not as a permission error.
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
   * Returns null for a null message or blank text, so callers get either no message or a new
   * SubscriptionMessage holding the checked text.
   */
  SubscriptionMessage validateAndSanitizeSubscriptionMessage(SubscriptionMessage subscriptionMessage, Integer maxMessageLength) {
    if (subscriptionMessage == null) { return null; }
    String sanitizedText = validateAndSanitizeScriptionMessageText(subscriptionMessage.getText(), maxMessageLength);
    if (sanitizedText == null) { return null; }
    return new SubscriptionMessage(sanitizedText);
  }

  /**
   * A null or blank text yields null rather than an error, and non-blank text is returned
   * untrimmed. Its untrimmed length is what is checked.
   */
  String validateAndSanitizeScriptionMessageText(String messageText, Integer maxMessageLength) {
    if (messageText == null || StringUtils.isBlank(messageText)) {
      return null;
    }

    int messageLength = UnicodeUtils.getUnicodeCharacterCount(messageText);
    // maxMessageLength must be non-null whenever the text is non-blank, because it is unboxed for
    // this comparison.
    if (messageLength > maxMessageLength) {
      SubscriptionException se = new SubscriptionException(SubscriptionErrorType.SUBSCRIPTION_MESSAGE_TEXT_TOO_LONG);
      se.addParam("maxMessageLength", "" + maxMessageLength);
      se.addParam("messageText", messageText);
      m_logger.info(SubscriptionErrorUtilities.getLogString(se, m_localizedStrings));
      throw se;
    }
    return messageText;
  }

  private void verifyAttachmentParameters(IAuthenticatedUser authUser, Boolean attachImage,
      Boolean attachPdf, boolean defaultAttachImage, boolean defaultAttachPdf)
  {
    // When attachments are disabled, only an explicit choice that departs from image-on and
    // PDF-off is rejected. attachImage=true or attachPdf=false still pass, and null means the
    // caller keeps the default.
    if (!isSubscriptionAttachmentsEnabled(authUser) && 
        ((attachImage != null && !attachImage) ||
         (attachPdf != null && attachPdf))) {
        SubscriptionException se = new SubscriptionException(SubscriptionErrorType.SUBSCRIPTION_ATTACHMENTS_NOT_ENABLED);
        se.addParam("Message", "Invalid attachment settings when attachments are not enabled.");
        m_logger.info(SubscriptionErrorUtilities.getLogString(se, m_localizedStrings));
        throw se;
    }

    // A null parameter falls back to its default. For example, attachImage=false with
    // attachPdf=null and defaultAttachPdf=false gives false/false, so the format check below
    // throws.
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

  private void verifyPDFOptions(PageOrientation pageOrientation, PageSizeOption pageSizeOption)
  {
    // Both options are required together. Each missing one is recorded separately, so the logged
    // error shows which was null.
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
    // The server flag is checked before the site is loaded, so a server-level disable takes
    // precedence and the site is not fetched.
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
    // Flow targets check only the site's flow-output setting. The server-wide
    // subscriptions.enabled flag is consulted only for non-flow targets.
    if (targetType == ContentType.FLOW) {
      verifyFlowSubscriptionEnabled(authUser);
    } else {
      verifyVizSubscriptionEnabled(authUser);
    }
  }

  private void verifyFlowSubscriptionEnabled(IAuthenticatedUser authUser) {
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
    // Reached also when subscriptionUserId is null, because a null never equals the caller's id.
    final boolean isAdminOrContentOwner = m_authorizationService.isEffectiveOwner(authUser, authorizableType, resourceId);
    if (!isAdminOrContentOwner) {
      ISubscriptionErrorResult er = new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_USER_NOT_ADMIN_OR_CONTENT_OWNER);
      m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "No permission to access, create or manage subscription");
    }

    // Ownership alone is not enough. An effective owner must also be able to query other users;
    // this second failure throws without logging an error result.
    boolean canUserSubscribeOtherUsers = m_authorizationService.canUserQueryOtherUsers(authUser);
    if (!canUserSubscribeOtherUsers) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Limited user visibility prevents Content owner from managing subscriptions for other users");
    }
  }

  @VisibleForTesting
  void verifyUserCanManageSubscription(IAuthenticatedUser authUser, Subscription subscription) {
    // The entity's target type is converted through getContentType before the shared check.
    verifyUserCanManageSubscription(authUser, subscription.getTargetId(), subscription.getTargetType().getContentType(), subscription.getUserId());
  }

  @VisibleForTesting
  void verifyUserCanManageSubscription(IAuthenticatedUser authUser, ISubscription subscription) {
    // The target type is mapped by constant name, so ContentType must have a constant with the
    // same name, or valueOf throws IllegalArgumentException.
    verifyUserCanManageSubscription(authUser, subscription.getTargetId(), ContentType.valueOf(ContentType.class, subscription.getTargetType().name()), subscription.getUserId());
  }

  @VisibleForTesting
  void verifyUserCanManageSubscription(IAuthenticatedUser authUser, int subscriptionId) {
    checkAdminAuthUser(authUser);
    // This lookup takes only the subscription id, with no site id.
    Subscription subscriptionEntity = m_subscriptionDao.findById(subscriptionId);
    ISubscription subscription = this.toDomainSubscription(authUser, subscriptionEntity);
    verifyUserCanManageSubscription(authUser, subscription.getTargetId(), ContentType.valueOf(ContentType.class, subscription.getTargetType().name()), subscription.getUserId());
  }

  @Override
  public Map<Integer, Boolean> canUserManageSubscriptions(IAuthenticatedUser authUser, List<Integer> subscriptionIds) {
    // A system admin gets true for every requested id without a lookup, even for an id that does
    // not exist. Duplicate ids collapse into one map key.
    Map<Integer, Boolean> subscriptionIdToCanUserManageSubscription = Maps.newHashMapWithExpectedSize(subscriptionIds.size());
    if (authUser.isSystemAdmin()) {
      for (int subscriptionId : subscriptionIds) {
        subscriptionIdToCanUserManageSubscription.put(subscriptionId, true);
      }
      return subscriptionIdToCanUserManageSubscription;
    }

    // For other users, lookup is scoped to their own site, so an id from another site counts as
    // not found rather than as not manageable.
    List<Subscription> subscriptions = m_subscriptionDao.findByIds(authUser.getSiteId(), subscriptionIds);
    // A missing subscription fails the whole call with NotFoundException. Only a permission
    // failure is turned into a false entry per id; any other exception propagates.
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
    // Only the counts are compared. If 3 ids are requested and 2 are found, the whole batch fails;
    // which id is missing is not reported.
    if (subscriptions.size() != subscriptionIds.size()) {
      ISubscriptionErrorResult er = new SubscriptionErrorResult(SubscriptionErrorType.CANNOT_FIND_ALL_SUBSCRIPTIONS);
      er.tryAddMessageParam("Number of requested", "" + subscriptionIds.size());
      er.tryAddMessageParam("Number of found", "" + subscriptions.size());
      m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
      throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Not all subscriptions specified could be found");
    }
  }
}
