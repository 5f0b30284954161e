/*
 * Turns one commenting-mention bus message into a single user-notification request.
 * getNotifications unpacks the Envelope payload into a CommentingMentionMessage inside a read-only
 * transaction. getUserNotifications then resolves the site, loads the comment as that site's
 * service-process user, and builds a request aimed at every mentioned user.
 * generateUserNotificationContent and getCommentText fill the request's display strings and view
 * entity from the commented view and from the comment text, with mention ids replaced by user
 * names. getTopic and getScalingGroup return fixed values from Constants.
 */
package com.elverel.domain.mentions.notifications.usernotifications;

import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.COMMENT_ID;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.COMMENT_TEXT;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.REPOSITORY_URL;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.SHEET_ID;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.VIEW_ENTITY;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.VIEW_NAME;
import static com.elverel.domain.mentions.notifications.usernotifications.CommentingMentionUserNotificationKeys.WORKBOOK_NAME;
import static com.elverel.domain.mentions.notifications.usernotifications.Constants.NOTIFICATION_TYPE;
import static com.elverel.domain.mentions.notifications.usernotifications.Constants.SCALING_GROUP;
import static com.elverel.domain.mentions.notifications.usernotifications.Constants.TOPIC;
import static com.elverel.domain.usernotifications.models.RecipientType.TARGETED;
import static com.elverel.domain.usernotifications.models.TableauEntityType.COMMENT;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.messagebus.commenting.v1.CommentingMentionMessage;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.commenting.service.ICommentingService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.mentions.Mention;
import com.elverel.domain.mentions.MentionType;
import com.elverel.domain.mentions.utils.UserMentionsHelper;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import java.time.Instant;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Generate UserNotification request when a commenting_mention message is received.
 *
 */
@Component
class CommentingMentionUserNotificationGenerator implements IUserNotificationGenerator {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final IAuthorizationService m_authorizationService;
    private final ICommentingService m_commentingService;
    private final ISiteService m_siteService;
    private final IFeatureActivationService m_featureActivationService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final UserMentionsHelper m_mentionsHelper;
    /**
     * Used to run the comment lookup scoped to one site id.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    CommentingMentionUserNotificationGenerator(final IAuthorizationService authorizationService, final ICommentingService commentingService,
            final ISiteService siteService, final IFeatureActivationService featureActivationService, final IUserService userService,
            final IWorkbookService workbookService, final UserMentionsHelper mentionsHelper, final ISingleSiteQueryHandler singleSiteQueryHandle) {
        m_authorizationService = authorizationService;
        m_commentingService = commentingService;
        m_siteService = siteService;
        m_featureActivationService = featureActivationService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_mentionsHelper = mentionsHelper;
        m_singleSiteQueryHandler = singleSiteQueryHandle;
    }

    /**
     * The transaction is read-only and joins one already in progress. noRollbackFor =
     * Exception.class means an exception thrown here does not mark the transaction for rollback.
     * The work is delegated to a static method so the around closure can run the same body.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Collection<CreateUserNotificationRequest> getNotifications(final Envelope envelope) {
        return getNotifications_aroundBody0(this, envelope);
    }

    // Body of getNotifications, also run by the transaction advice closure
    static final Collection<CreateUserNotificationRequest> getNotifications_aroundBody0(final CommentingMentionUserNotificationGenerator generator,
            final Envelope envelope) {
        try {
            // A payload that cannot be parsed as CommentingMentionMessage makes unpack throw
            // InvalidProtocolBufferException. It is rethrown as UserNotificationException with the
            // original kept as the cause.
            final CommentingMentionMessage commentReceived = envelope.getPayload().unpack(CommentingMentionMessage.class);
            return generator.getUserNotifications(commentReceived);
        } catch (final InvalidProtocolBufferException e) {
            throw new UserNotificationException("Unable to parse payload into CommentingMentionMessage.", e);
        }
    }

    /**
     * Always returns a list of exactly one request, or throws. The site luid is mapped to the
     * numeric site id first, because the service-process user, the comment query and the request's
     * target site all use that id.
     */
    Collection<CreateUserNotificationRequest> getUserNotifications(final CommentingMentionMessage message) {
        final int commentId = message.getCommentId();
        final String siteLuid = message.getSiteLuid();
        final int siteId = m_siteService.getSiteByLuid(siteLuid).getId();

        // The comment is read as the site's service-process user, not as its author or any
        // recipient.
        final IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        final IComment comment = m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> m_commentingService.getComment(authUser, commentId));

        // Every mention must target a user. A single mention of any other type aborts the whole
        // message, so nobody is notified. A comment with no mentions passes this check.
        if (comment.getMentions().stream().anyMatch(m -> m.getMentionTargetType() != MentionType.USER)) {
            throw new UserNotificationException("Comment " + commentId + " has mentions of unknown type");
        }

        // The Set removes duplicate mentions. For example, mentions of ids 7, 7 and 9 give the
        // recipients {7, 9}. With no mentions the set is empty, and a request is still built.
        final Set<Integer> recipientUserIds = comment.getMentions().stream().map(Mention::getMentionTargetId).collect(Collectors.toSet());
        // Event time comes from the comment's creation time in epoch millis. The subject is the
        // comment itself, and all recipients are filed under TARGETED. A null author id becomes an
        // empty sender Optional.
        final CreateUserNotificationRequest notification = CreateUserNotificationRequest.builder()
                .withEventTime(Instant.ofEpochMilli(comment.getCreatedAt()))
                .withTargetSiteId(siteId)
                .withNotificationType(NOTIFICATION_TYPE)
                .withSubject(TableauEntity.of(COMMENT, commentId))
                .withSenderUserId(Optional.ofNullable(comment.getAuthorId()))
                .withRecipientUserIds(ImmutableMap.of(TARGETED, recipientUserIds))
                .withContent(generateUserNotificationContent(authUser, comment))
                .build();

        // The key constants are reused here as log labels for the comment id and its commentable
        // id.
        m_logger.info("{}={} {}={}", COMMENT_ID, comment.getId(), VIEW_ENTITY, comment.getCommentableId());
        return ImmutableList.of(notification);
    }

    /**
     * The comment's commentable id is treated as a view id, both for the view lookup and for the
     * VIEW_ENTITY entry. The comment must therefore belong to a view for the lookup to succeed.
     */
    private UserNotificationContent generateUserNotificationContent(final IAuthenticatedUser authUser, final IComment comment) {
        final IView view = m_workbookService.getView(authUser, comment.getCommentableId());

        final Map<String, String> strings = Maps.newHashMap();
        strings.put(COMMENT_TEXT, getCommentText(authUser, comment));
        strings.put(VIEW_NAME, view.getName());
        strings.put(WORKBOOK_NAME, view.getWorkbook().getName());
        strings.put(SHEET_ID, view.getSheetId());
        strings.put(REPOSITORY_URL, view.getWorkbook().getRepositoryUrl());

        final Map<String, TableauEntity> entities = Maps.newHashMap();
        entities.put(VIEW_ENTITY, TableauEntity.view(comment.getCommentableId()));

        return UserNotificationContent.builder()
                .withStringFields(strings)
                .withTableauEntityFields(entities)
                .build();
    }

    /**
     * Rebuilds the same mentioned-id set as the recipients and loads those users in one call,
     * wrapped by CheckedExceptionHandler.wrapUserVisibilityException. The mentions helper then
     * swaps the ids in the raw comment text using that map.
     */
    private String getCommentText(final IAuthenticatedUser authUser, final IComment comment) {
        final Set<Integer> userMentionIds = comment.getMentions().stream().map(Mention::getMentionTargetId).collect(Collectors.toSet());
        final Map<Integer, IUser> userMentionIdsToUsersMap = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUsersForIdsMap(authUser, userMentionIds)
        );
        return m_mentionsHelper.replaceMentionIdsWithFriendlyNames(comment.getText(), userMentionIds, userMentionIdsToUsersMap, "");
    }

    /**
     * This is the bus topic this generator reports, a constant from Constants.
     */
    @Override
    public String getTopic() {
        return TOPIC;
    }

    /**
     * This is the scaling group reported for this generator, also from Constants.
     */
    @Override
    public String getScalingGroup() {
        return SCALING_GROUP;
    }

}
