/*
 * Resolves the in-app content for "sharing" notifications. getAggregatedContent reads the
 * notification's subject entity and its stored string fields, collects the share message and the
 * content name into a parameter map, and asks getShareUrl for a relative link. getShareUrl builds
 * view, customized-view and collection links from fields stored on the notification, and for other
 * types it falls back to the sharing service. Both failure paths call printErrorLog, which logs
 * the same identifying keys as the info log before the exception propagates.
 */
package com.elverel.domain.content.sharing.notifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.service.IUserNotificationContentResolver;
import com.elverel.domain.usernotifications.service.UserNotificationResolvedContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SharingUserNotificationContentResolver implements IUserNotificationContentResolver {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Source of the link for any type not built locally, and for a collection whose stored LUID is
     * missing.
     */
    private final ISharingService m_sharingService;
    /**
     * Used here only to read the acting user's site URL namespace for the links built locally.
     */
    private final ISiteService m_siteService;
    /**
     * Consulted only in the customized-view branch, where it chooses between an owner-name link
     * and a LUID link.
     */
    private final IFeatureFlagService m_featureFlagService;

    @Autowired
    SharingUserNotificationContentResolver(final ISharingService sharingService,
                                           final ISiteService siteService,
                                           IFeatureFlagService featureFlagService) {
        m_sharingService = sharingService;
        m_siteService = siteService;
        m_featureFlagService = featureFlagService;
    }

    /**
     * Declares the single type "sharing" as the one this resolver handles.
     */
    @Override
    public Set<String> getNotificationTypes() {
        return ImmutableSet.of("sharing");
    }

    /**
     * Returns the link, the subject's type and id, and a map holding "shareMessage" (only if
     * stored, even when empty) and "contentName". The content name is required: without it an
     * error is logged, a NOT_FOUND TableauRuntimeException is thrown, and no URL is built.
     */
    @Override
    public UserNotificationResolvedContent getAggregatedContent(IAuthenticatedUser actingAuthorizedUser, UserNotificationHistoryEntry userNotificationHistoryEntry) {
        final UserNotification notification = userNotificationHistoryEntry.getUserNotification();
        // Records the user, site, notification and subject before any lookup; printErrorLog
        // repeats the same keys on failure.
        m_logger.info("{}={} {}={} {}={} {}={} {}={}",
                LogVocabulary.UserId, actingAuthorizedUser.getUserId(),
                LogVocabulary.SiteId, actingAuthorizedUser.getSiteId(),
                LogVocabulary.NotificationId, notification.getLuid(),
                LogVocabulary.SubjectType, notification.getSubject().getType().getName(),
                LogVocabulary.SubjectId, notification.getSubject().getId());

        TableauEntity tableauEntity = notification.getSubject();
        Integer contentId = tableauEntity.getId();
        // Maps the entity type to the sharing type string that getShareUrl compares
        // case-insensitively against "view", "customizedview" and "collection".
        String shareContentType = SharingUserNotificationUtils.getShareContentType(tableauEntity.getType());

        // The Guava builder keeps insertion order and rejects duplicate keys at build(); each key
        // is put at most once here.
        ImmutableMap.Builder<String, Object> contentParams = ImmutableMap.builder();


        Map<String, String> stringFields = notification.getContent().getStringFields();
        if (stringFields.containsKey("shareMessage")) {
            contentParams.put("shareMessage", stringFields.get("shareMessage"));
        }

        if (stringFields.containsKey("contentName")) {
            contentParams.put("contentName", stringFields.get("contentName"));
            // The link is computed only after the name check passes, so a missing name never
            // triggers site or sharing lookups.
            final String relativeShareUrl = getShareUrl(actingAuthorizedUser, notification, contentId, shareContentType);
            return new UserNotificationResolvedContent(relativeShareUrl, tableauEntity.getType(), contentId, contentParams.build());
        } else {
            printErrorLog(actingAuthorizedUser, notification, "Unable to get Shared ContentName.");
            throw new TableauRuntimeException(new ServerStatusInfo(
                    new TableauErrorCode(1223121787),
                    TableauErrorSource.System,
                    TableauStatusCode.NOT_FOUND));
        }
    }

    /**
     * Builds a relative link. "view" uses sheetId and repositoryUrl; "customizedview" adds cvUrlId
     * plus either cvLuid or cvOwnerUserName; "collection" uses collectionLuid. Each of these
     * passes "" as the first UrlHelper argument. Any other type, or a collection with no LUID,
     * goes to the sharing service with null context params and true.
     */
    private String getShareUrl(IAuthenticatedUser actingAuthorizedUser, UserNotification notification, Integer contentId, String shareContentType) {
        try {
            Map<String, String> stringFields = notification.getContent().getStringFields();
            if (shareContentType.equalsIgnoreCase("view")) {
                String sheetId = stringFields.get("sheetId");
                String repositoryUrl = stringFields.get("repositoryUrl");
                return UrlHelper.getViewUrl("", m_siteService.getSite(actingAuthorizedUser).getUrlNamespace(), sheetId, repositoryUrl);
            } else if (shareContentType.equalsIgnoreCase("customizedview")) {
                String sheetId = stringFields.get("sheetId");
                String repositoryUrl = stringFields.get("repositoryUrl");
                String cvOwnerUserName = stringFields.get("cvOwnerUserName");
                String cvUrlId = stringFields.get("cvUrlId");
                // With RemoveUsernamesFromCVURL enabled, the link carries cvLuid in place of the
                // owner's user name.
                if(m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null)) {
                    String cvLuid = stringFields.get("cvLuid");
                    return UrlHelper.getCustomizedViewUrlWithLuid("", m_siteService.getSite(actingAuthorizedUser).getUrlNamespace(), sheetId, repositoryUrl, cvLuid, cvUrlId);
                }
                return UrlHelper.getCustomizedViewUrl("", m_siteService.getSite(actingAuthorizedUser).getUrlNamespace(), sheetId, repositoryUrl, cvOwnerUserName, cvUrlId);
            } else if (shareContentType.equalsIgnoreCase("collection")) {
                String collectionLuid = stringFields.get("collectionLuid");
                // A null LUID skips the collection link and drops through to the sharing service
                // call below.
                if (collectionLuid != null) {
                    return UrlHelper.getCollectionUrl("", m_siteService.getSite(actingAuthorizedUser).getUrlNamespace(), collectionLuid);
                }
            }
            return m_sharingService.getShareUrl(actingAuthorizedUser, shareContentType, contentId, null, true);
        } catch (Exception ex) {
            printErrorLog(actingAuthorizedUser, notification, "Unable to get Share URL.");
            throw ex;
        }
    }

    /**
     * Error counterpart of the info log in getAggregatedContent, with the message placed first;
     * both failure paths use it.
     */
    private void printErrorLog(IAuthenticatedUser actingAuthorizedUser, UserNotification notification, String errorMessage) {
        m_logger.error("{}={} {}={} {}={} {}={} {}={} {}={}",
                LogVocabulary.Message, errorMessage,
                LogVocabulary.UserId, actingAuthorizedUser.getUserId(),
                LogVocabulary.SiteId, actingAuthorizedUser.getSiteId(),
                LogVocabulary.NotificationId, notification.getLuid(),
                LogVocabulary.SubjectType, notification.getSubject().getType().getName(),
                LogVocabulary.SubjectId, notification.getSubject().getId());
    }
}
