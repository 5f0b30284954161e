/*
 * Builds one notification helper per mentioned user for a comment on a view. The mention target
 * ids are collected, resolved to users, and used to turn the comment text into readable text. The
 * site and the comment author's friendly name are looked up once per call. A params object is then
 * built for each resolved user and wrapped in a CommentingMentionsNotificationHelper. The returned
 * map is keyed by user id, and MentionEmailSender uses each entry to send one email.
 */
package com.elverel.domain.mentions.notifications;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.mentions.Mention;
import com.elverel.domain.mentions.utils.UserMentionsHelper;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentingMentionsNotificationHelperFactory {
    private final Logger m_logger = LoggerFactory.getLogger(CommentingMentionsNotificationHelperFactory.class);

    private final IAppConfig m_appConfig;
    private final ILocalizedStrings m_localizedStrings;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final UserMentionsHelper m_mentionsHelper;

    /**
     * Package-visible so tests can compare against the value passed as the replacement argument of
     * replaceMentionIdsWithFriendlyNames.
     */
    @VisibleForTesting
    static final String USER_REMOVED_REPLACEMENT_STRING = "";

    public CommentingMentionsNotificationHelperFactory(final IAppConfig appConfig,
            final ILocalizedStrings localizedStrings, final ISiteService siteService,
            final IUserService userService, final UserMentionsHelper mentionsHelper) {
        m_appConfig = appConfig;
        m_localizedStrings = localizedStrings;
        m_siteService = siteService;
        m_userService = userService;
        m_mentionsHelper = mentionsHelper;
    }

    /**
     * Returns a Map of {userId - CommentingMentionsNotificationHelper}.
     */
    public Map<Integer, INotificationHelper> getCommentingMentionNotificationHelpersForView(
        final IAuthenticatedUser authUser, final IComment comment, final String workbookName,
        final String workbookUrl, final String viewName, final String sheetId,
        final File sheetThumbnail, final File snapshotImage) {

        m_logger.debug("Request to get CommentingMentionNotificationHelper: commentId={}",
                       comment.getId());
        Map<Integer, INotificationHelper> notificationHelpers = new HashMap<>();

        // A Set is used, so a user mentioned several times in one comment is looked up once and
        // gets one helper.
        Set<Integer> userMentionIds = comment.getMentions().stream()
                                         .map(Mention::getMentionTargetId)
                                         .collect(Collectors.toSet());

        // The user lookup runs as authUser inside
        // CheckedExceptionHandler.wrapUserVisibilityException. Only the users present in the
        // returned map get a helper in the loop below, so a mention id the service does not return
        // produces no notification.
        Map<Integer, IUser> userMentionIdsToUsersMap =
                CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUsersForIdsMap(authUser, userMentionIds));

        // The text is rewritten once and the same string is shared by every recipient's helper.
        final String textWithMentions = m_mentionsHelper.replaceMentionIdsWithFriendlyNames(
                comment.getText(), userMentionIds, userMentionIdsToUsersMap,
                USER_REMOVED_REPLACEMENT_STRING);

        // The site and the author name are fetched before the loop because they are the same for
        // every recipient.
        final ISite site = m_siteService.getSite(authUser);

        // load the comment author's name
        final IUser authorOfComment = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserForId(authUser, comment.getAuthorId()));
        // This name is passed as the params' callingUserFriendlyName, so recipients see the
        // comment's author, not necessarily authUser.
        final String authorOfCommentFriendlyName = authorOfComment.getSystemUser()
                                                                  .getFriendlyName();

        // For example, mentions of users 5, 7 and 5 give userMentionIds {5, 7}. If both resolve,
        // the map gets two entries, 5 and 7.
        for (IUser user : userMentionIdsToUsersMap.values()) {
            CommentingMentionsNotificationHelperParams notificationParams =
                    new CommentingMentionsNotificationHelperParams(
                            authorOfCommentFriendlyName, m_localizedStrings,
                            m_appConfig, m_userService, user, site,
                            viewName, sheetId, workbookName, workbookUrl, textWithMentions,
                            comment.getCreatedAt(), sheetThumbnail, snapshotImage
                    );
            INotificationHelper mentionHelper =
                    new CommentingMentionsNotificationHelper(notificationParams);
            notificationHelpers.put(user.getId(), mentionHelper);
        }
        // The map is empty when the comment has no mentions or none of them resolve to a user.
        return notificationHelpers;
    }
}
