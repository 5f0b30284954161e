package com.elverel.domain.usernotifications.service;

import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** Resolves the sender information for the UserNotificationAPIService */
@Service
final class SenderInfoResolver {
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final IUserManagementService m_userManagementService;
  private final IUserService m_userService;

  /** Constructor
   *
   * @param userManagementService - user management service used to resolve sender info
   * @param userService - user service used to resolve sender info
   */
  @Autowired
  SenderInfoResolver(final IUserManagementService userManagementService,
    final IUserService userService)
  {
    m_userManagementService = userManagementService;
    m_userService = userService;
  }

  /** Holds a resolved sender information - display name, profile image id and resolving exception */
  static final class ResolvedSender {
    private String m_displayName;
    private Integer m_profileImageId;
    /**
     * One exception is kept per error source; adding a second one for the same source replaces the
     * first.
     */
    private Map<IUserNotificationAPIService.ErrorSource, Exception> m_exceptions =
      new EnumMap<>(IUserNotificationAPIService.ErrorSource.class);

    ResolvedSender() {}

    ResolvedSender(
        final String displayName,
        final Integer profileImageId,
        final Map<IUserNotificationAPIService.ErrorSource, Exception> exceptions)
    {
      m_displayName = displayName;
      m_profileImageId = profileImageId;
      // putAll copies the caller's map, so later edits to it don't reach this sender. A null map
      // throws NullPointerException.
      m_exceptions.putAll(exceptions);
    }

    String getDisplayName() {
      return m_displayName;
    }

    void setDisplayName(final String displayName) {
      m_displayName = displayName;
    }

    Integer getProfileImageId() {
      return m_profileImageId;
    }

    void setProfileImageId(final Integer profileImageId) {
      m_profileImageId = profileImageId;
    }

    Map<IUserNotificationAPIService.ErrorSource, Exception> getExceptions() {
      // Return a copy of the map in case the original is edited
      return new EnumMap<>(m_exceptions);
    }

    void addException(final IUserNotificationAPIService.ErrorSource errorSource, final Exception exception) {
      m_exceptions.put(errorSource, exception);
    }
  }

  /** Resolves info of a sender for a given user notification history entry
   *
   * @param authUser - Authenticated user
   * @param item - User notification history entry
   * @return A resolved sender with display name, profile image id and resolving exceptions
   */
  ResolvedSender getSender(
      final IAuthenticatedUser authUser,
      final UserNotificationHistoryEntry item)
  {
    final Optional<Integer> senderUserId  = item.getUserNotification().getSenderUserId();
    final UUID notificationId = item.getUserNotification().getLuid();
    return getResolvedSender(authUser, senderUserId, notificationId);
  }

  /** Resolves sender info for a given notification id
   *
   * @param authUser - Authenticated user
   * @param senderUserId - Sender user id in the notification
   * @param notificationId - Notification used for logging resolution failure
   * @return A resolved sender with display name, profile image id and resolving exceptions
   */
  ResolvedSender getResolvedSender(
      final IAuthenticatedUser authUser,
      final Optional<Integer> senderUserId,
      final UUID notificationId)
  {
    // Every exit returns this object. An empty sender id or a user that can't be found gives a
    // null name and image with no exceptions, and that is not counted as a failure.
    final ResolvedSender result = new ResolvedSender();
    if (senderUserId.isEmpty()) {
      return result;
    }
    ISystemUser su;
    try {
      su = getSystemUser(authUser, senderUserId.get());
      if (su == null) {
        return result;
      }
    } catch (final RuntimeException e) {
      // A failed user lookup is recorded under SENDER_USER and the image lookup is skipped, since
      // there is no system user id to ask about.
      logGetNotificationInfoException(notificationId, e);
      result.addException(IUserNotificationAPIService.ErrorSource.SENDER_USER, e);
      return result;
    }
    // The name is set before the image lookup so it is kept even if the image lookup fails.
    result.setDisplayName(su.getFriendlyName());
    try {
      final var systemUserId = su.getSystemUserId();
      result.setProfileImageId(CheckedExceptionHandler.wrapUserVisibilityException(() ->
          m_userManagementService.getUserImageId(authUser, systemUserId, IUser.ImageType.THUMBNAIL)));
    } catch (final NotFoundException e) {
      // A user with no image is a normal case: the image id stays null and nothing is recorded.
      // Any other not-found code counts as a failure.
      if (e.getErrorCode() != UserErrorCode.USER_IMAGE_NOT_FOUND) {
        logGetNotificationInfoException(notificationId, e);
        result.addException(IUserNotificationAPIService.ErrorSource.SENDER_PROFILE_IMAGE_ID, e);
      }
    } catch (final RuntimeException e) {
      logGetNotificationInfoException(notificationId, e);
      result.addException(IUserNotificationAPIService.ErrorSource.SENDER_PROFILE_IMAGE_ID, e);
    }
    return result;
  }

  private ISystemUser getSystemUser(
      final IAuthenticatedUser authUser,
      final int userId)
  {
      final var user =
        CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, userId));
      if (user == null) {
        // Return null so that we don't try to get the image
        return null;
      }

      return user.getSystemUser();
  }

  private void logGetNotificationInfoException(final UUID notificationId, final Exception e) {
    // The first three arguments fill the three placeholders. The trailing exception has no
    // placeholder, so SLF4J logs it with its stack trace after the empty Exception= key.
    m_logger.warn("{}={} {}=", LogVocabulary.NotificationId, notificationId, LogVocabulary.Exception, e);
  }
}
