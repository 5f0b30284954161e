/*
 * Serves a user's in-app notification feed by fetching pages of history entries for enabled
 * notification types and attaching resolved content and sender details to each entry. The
 * constructor builds a map from notification type to content resolver, and getEnabledInAppTypes
 * narrows the settings service's enabled types to those with a resolver; both getNotifications and
 * hasUnseenNotifications query history with that narrowed set. Paging uses the id of a page's last
 * entry as a string token. getResolvedNotifications records per-entry content and sender failures
 * on the entry instead of failing the page, and it looks up each distinct sender only once per
 * call. Read-state, delete and last-seen updates pass the user's site and user id straight to the
 * history service.
 */
package com.elverel.domain.usernotifications.service;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.service.IUserNotificationHistoryService;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.services.settings.Constants;
import com.elverel.domain.usernotifications.services.settings.INotificationSettingsService;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.utils.logging.StructuredLogging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Impl of IUserNotificationAPIService.
 */
@Service
public class UserNotificationAPIService implements IUserNotificationAPIService {

  /**
   * Configuration key of the user notifications platform setting.
   */
  public static final String USER_NOTIFICATIONS_PLATFORM_ENABLED = "usernotifications.enabled";

  private final Logger m_logger = LoggerFactory.getLogger(UserNotificationAPIService.class);
  private final IUserNotificationHistoryService m_historyService;
  private final INotificationSettingsService m_settingsService;
  private final SenderInfoResolver m_senderInfoResolver;
  /**
   * Keyed by notification type. If two resolvers report the same type, the later one in the
   * injected list wins because put overwrites the earlier entry.
   */
  private final Map<String, IUserNotificationContentResolver> m_resolvers;
  private final IAppConfig m_app;

  @Autowired
  public UserNotificationAPIService(
      final IUserNotificationHistoryService historyService,
      final INotificationSettingsService settingsService,
      final SenderInfoResolver senderInfoResolver,
      final Optional<List<IUserNotificationContentResolver>> resolvers,
      final IAppConfig app)
  {
    m_historyService = historyService;
    m_settingsService = settingsService;
    m_senderInfoResolver = senderInfoResolver;
    m_app = app;
    m_resolvers = new HashMap<>();
    // A missing resolver list is treated as empty, which leaves this map empty and makes
    // getEnabledInAppTypes filter out every enabled type.
    resolvers.orElse(ImmutableList.of()).forEach(resolver -> {
      Collection<String> notificationTypes = resolver.getNotificationTypes();
      notificationTypes.forEach((type) -> {
        m_resolvers.put(type, resolver);
        m_logger.info("{}={}, {}={}",
            LogKeys.ActionLoad, LogKeys.Resolver, LogVocabulary.NotificationType, type);
      });
    });
  }

  @Override
  @Transactional
  @StructuredLogging("getResolvedNotifications")
  public PagedResponse<ResolvedUserNotification, String> getResolvedNotifications(
      final IAuthenticatedUser authUser, final FilterParams mapFilterParams,
      final PagingParamsWithToken mapPagingParams)
  {
    // Per-call cache keyed by the optional sender id, with entries that have no sender sharing the
    // Optional.empty key. For example, three entries from sender 7 and one with no sender lead to
    // only two getSender calls.
    final Map<Optional<Integer>, SenderInfoResolver.ResolvedSender> senders = new HashMap<>();
    final PagedResponse<UserNotificationHistoryEntry, String> history =
        getNotifications(authUser, mapFilterParams, mapPagingParams);

    final List<ResolvedUserNotification> resovedNotifications = new ArrayList<>();

    for(final UserNotificationHistoryEntry item : history.getItems()) {
      final ResolvedUserNotification notificationInfo = new ResolvedUserNotification(item);

      // A content failure on one entry is logged and stored under CONTENT, and the entry is still
      // added to the page with whatever sender data resolves.
      try {
        notificationInfo.setResolvedContent(getNotificationContent(authUser, item));
      } catch (final RuntimeException e) {
        m_logger.warn("{}={}, {}=", LogVocabulary.NotificationId, item.getUserNotification().getLuid(),
            LogVocabulary.Exception, e);
        notificationInfo.addException(ErrorSource.CONTENT, e);
      }

      final Optional<Integer> senderUserId = item.getUserNotification().getSenderUserId();
      // Results with errors are cached as well, so a sender whose lookup failed contributes the
      // same exceptions to every later entry from that sender in this page.
      SenderInfoResolver.ResolvedSender sender = senders.get(senderUserId);
      if (sender == null) {
        sender = m_senderInfoResolver.getSender(authUser, item);
        senders.put(senderUserId, sender);
      }
      addSender(sender, notificationInfo);
      resovedNotifications.add(notificationInfo);
    }
    // The paging token comes unchanged from getNotifications, so resolving content never changes
    // where the next page starts.
    return new PagedResponse<>(resovedNotifications, history.getNextPageToken());
  }

  private void addSender(
      final SenderInfoResolver.ResolvedSender resolvedSender,
      final ResolvedUserNotification notificationInfo)
  {
    notificationInfo.setSenderDisplayName(resolvedSender.getDisplayName());
    notificationInfo.setSenderProfileImageId(resolvedSender.getProfileImageId());
    // getExceptions returns a copy, so this loop only reads the cached sender's errors and the
    // cache itself is not changed.
    for (final var senderException : resolvedSender.getExceptions().entrySet()) {
      notificationInfo.addException(senderException.getKey(), senderException.getValue());
    }
  }

  @Override
  @StructuredLogging("getHistoryItems")
  public PagedResponse<UserNotificationHistoryEntry, String> getNotifications(
      final IAuthenticatedUser user,
      final FilterParams mapFilterParams,
      final PagingParamsWithToken mapPagingParams) {

    String selection = mapFilterParams.getEqualsValue("selectItems");
    Map<RecipientType, Set<String>> supportedTypes = getEnabledInAppTypes(user);
    // Without a token the starting id is Integer.MAX_VALUE. Otherwise the token must be a decimal
    // int as produced by getNextPageToken, because any other string makes parseInt throw
    // NumberFormatException before history is queried.
    int lastFetchedNotificationId = Integer.MAX_VALUE;
    if (mapPagingParams.getToken() != null) {
        lastFetchedNotificationId = Integer.parseInt(mapPagingParams.getToken());
      }
    // Call history service to get notifications with pagination params.
    List<UserNotificationHistoryEntry> items =
        this.m_historyService.getHistory(
            user.getSiteId(), user.getUserId(),
            supportedTypes, lastFetchedNotificationId, mapPagingParams.getSize());

    m_logger.info("{}={} {}={} {}={} {}={} {}={}",
                  LogVocabulary.Message, "getHistoryItems", LogKeys.HistoryItemCount, items.size(),
                  LogVocabulary.UserId, user.getUserId(), LogVocabulary.SiteId, user.getSiteId(),
                  LogKeys.SelectionCriteria, selection
                  );


    // Validates the selection criteria; the items are not filtered by it.
    getSelectionFilter(selection);

    // The token is computed from the fetched items as they are. The selection value has no effect
    // on which items are returned.
    String nextPageToken = getNextPageToken(items, mapPagingParams.getSize());

    //return response if all is good.
    return new PagedResponse<>(items, nextPageToken);
  }

  private SelectionCriteria getSelectionFilter(final String criteria) {
    if (criteria == null) {
      return SelectionCriteria.all;
    } else {
      // A null criteria means all. Any string that does not exactly name a SelectionCriteria
      // constant makes valueOf throw IllegalArgumentException, which fails getNotifications after
      // the history has already been fetched.
      return SelectionCriteria.valueOf(criteria);
    }
  }

  /**
   * NOT_SUPPORTED suspends a caller's transaction, such as the one opened by
   * getResolvedNotifications, while the resolver runs.
   */
  @Transactional(propagation = Propagation.NOT_SUPPORTED)
  @StructuredLogging("getNotificationContent")
  public UserNotificationResolvedContent getNotificationContent(
      final IAuthenticatedUser user,
      final UserNotificationHistoryEntry item)
  {
    m_logger.info("{}={} {}={} {}={}",
      LogVocabulary.Message, "getNotificationContent",
      LogVocabulary.NotificationId, item.getUserNotification().getLuid(),
      LogKeys.HistoryItem, item);

    String notificationType = item.getUserNotification().getNotificationType();
    IUserNotificationContentResolver resolver = m_resolvers.get(notificationType);
    // Content stays null only when a registered resolver itself returns null. An unknown type gets
    // the empty placeholder built in the else branch.
    UserNotificationResolvedContent content = null;
    if (resolver != null) {
      content = resolver.getAggregatedContent(user, item);
    } else {
      m_logger.info("{}={} {}={} {}={} {}={}",
          LogVocabulary.Message, "Resolver not found for specified notification-type",
          LogVocabulary.NotificationId, item.getUserNotification().getLuid(),
          LogVocabulary.NotificationType, item.getUserNotification().getNotificationType(),
          LogKeys.HistoryItem, item
          );

      // return an empty resolved content.
      content = new UserNotificationResolvedContent(
        "", null, null, new HashMap<>());
    }

    // This can be null
    return content;
  }

  /**
   * Returns a token only when the page came back full. For example, a page size of 10 with 10
   * items whose last id is 482 gives "482", while 9 items gives null. A full page that happens to
   * be the last one still yields a token, and the following call then returns an empty page with a
   * null token.
   */
  private String getNextPageToken(
      final List<UserNotificationHistoryEntry> items,
      final int pageSize)
  {
    // last fetched notification id is the next page token,
    // return null token if content is empty or size returned is less that page size requested, as there are no more pages.
    if (items.size() != 0 && items.size() >= pageSize) {
      // Takes the id of the last element in the order the history service returned the items. That
      // id is then passed back to the service as its last fetched id on the next call.
      int lastFetchedId = items.get(items.size()-1).getId();
      return String.valueOf(lastFetchedId);
    }
    return null;
  }

  @Override
  public boolean hasUnseenNotifications(final IAuthenticatedUser user) {
    m_logger.debug("{}={} {}={} {}={}",
                   LogVocabulary.Message, "hasUnseenNotifications", LogVocabulary.UserId, user.getUserId(),
                   LogVocabulary.SiteId, user.getSiteId());
    // Uses the same resolver-filtered type set as getNotifications, so entries of types without a
    // resolver never count as unseen.
    Map<RecipientType, Set<String>> supportedTypes = getEnabledInAppTypes(user);
    return this.m_historyService.hasUnseenNotifications(
        user.getSiteId(), user.getUserId(),
        supportedTypes);
  }

  @VisibleForTesting
  Map<RecipientType, Set<String>> getEnabledInAppTypes(final IAuthenticatedUser user) {
    final Map<RecipientType, Set<String>> enabledTypesWithResolvers = Maps.newHashMap();

    final Map<RecipientType, Set<String>> enabledTypes;
    // UserNotificationException from the settings service is rethrown tagged with the System error
    // source. Other exceptions propagate as they are.
    try {
      enabledTypes = m_settingsService.getEnabledNotificationTypes(
          Constants.Channel.IN_APP, user.getSiteId(), user.getUserId());
    } catch (final UserNotificationException e) {
      throw e.withTableauErrorSource(TableauErrorSource.System);
    }

    // filter out types for which resolver is not found.
    for(Map.Entry<RecipientType, Set<String>> entry : enabledTypes.entrySet() ) {
      // Every recipient type from the settings is kept, even one whose set ends up empty. For
      // example, {DIRECT: {a, b}} with a resolver registered only for a becomes {DIRECT: {a}}.
      enabledTypesWithResolvers.put(
          entry.getKey(),
          entry.getValue().stream()
            .filter(m_resolvers::containsKey)
            .collect(Collectors.toSet())
          );
    }
    return enabledTypesWithResolvers;
  }

  @Override
  public void updateNotificationsReadStateForUser(
      final IAuthenticatedUser user, final List<UUID> notificationLuids, final boolean readState)
  {
    final int siteId = user.getSiteId();
    final int userId = user.getUserId();
    m_logger.info("{}={} {}={} {}={} {}={} {}={}",
        LogVocabulary.Message, "updateNotificationsReadStateForUser",
        LogVocabulary.UserId, userId, LogVocabulary.SiteId, siteId, LogVocabulary.NotificationId, notificationLuids,
        LogVocabulary.ReadState, readState
        );

    this.m_historyService.updateNotificationsReadStateForUser(
        siteId, userId, notificationLuids, readState);
  }

  @Override
  public void deleteNotificationForUser(final IAuthenticatedUser user, final UUID notificationLuid) {
    final int siteId = user.getSiteId();
    final int userId = user.getUserId();
    m_logger.info("{}={} {}={} {}={} {}={}",
        LogVocabulary.Message, "deleteNotificationForUser",
        LogVocabulary.UserId, userId, LogVocabulary.SiteId, siteId, LogVocabulary.NotificationId, notificationLuid
        );

    this.m_historyService.deleteNotificationForUser(siteId, userId, notificationLuid);
  }

  @Override
  public void updateLastSeenUserNotification(final IAuthenticatedUser user, final UUID notificationLuid) {
    m_logger.info("{}={} {}={} {}={} {}={}",
        LogVocabulary.Message, "updateLastSeenUserNotification",
        LogVocabulary.UserId, user.getUserId(), LogVocabulary.SiteId, user.getSiteId(),
        LogVocabulary.NotificationId, notificationLuid
        );
    this.m_historyService.updateLastSeenNotification(user.getSiteId(), user.getUserId(), notificationLuid);
  }

  /**
   * Log field names. toString returns the hyphenated key, which the "{}={}" placeholders print in
   * place of the constant name.
   */
  private enum LogKeys {
      Resolver("resolver"),
      NotificationCount("notification-count"),
      HistoryItem("history-item"),
      HistoryItemCount("history-item-count"),
      SelectionCriteria("selection-criteria"),
      ActionLoad("load-resolver");

      private final String m_key;
      private LogKeys(String key) {
          m_key = key;
      }
      @Override
      public String toString() {
          return m_key;
      }
  }

}
