/*
 * Creates, reads, pages and deletes comments attached to a commentable item identified by type and
 * id, and checks and emails user mentions inside them. Creation runs from createComment into
 * doCreateComment, which checks the caller's rights, validates the text, narrows the mentions to
 * permitted users and strips the rest from the text. It then hands off to persistComment, which
 * writes the comment, its attachments and its mentions before flushing and refreshing. Reads and
 * deletes check permissions first and then query the DAOs. The mention and permission helpers are
 * built in postConstruct because they need the field-injected user service, so every method that
 * uses them depends on that step having run.
 */
package com.elverel.domain.commenting.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.commenting.CommentAttachment;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.commenting.dao.ICommentAttachmentDao;
import com.elverel.domain.commenting.dao.ICommentingDao;
import com.elverel.domain.commenting.entity.CommentAttachmentEntity;
import com.elverel.domain.commenting.entity.CommentEntity;
import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.commenting.utils.CommentEntityUtil;
import com.elverel.domain.commenting.utils.FilterAndSortUtil;
import com.elverel.domain.commenting.utils.PermissionsHelper;
import com.elverel.domain.commenting.utils.ValidationUtil;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.mentions.Mention;
import com.elverel.domain.mentions.dao.IMentionDao;
import com.elverel.domain.mentions.entity.MentionEntity;
import com.elverel.domain.mentions.notifications.CommentingMentionsNotificationHelperFactory;
import com.elverel.domain.mentions.notifications.MentionNotifierFactory;
import com.elverel.domain.mentions.notifications.messagebus.MentionEmailSender;
import com.elverel.domain.mentions.utils.UserMentionsHelper;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.vizsnapshot.service.IVizSnapshotDataService;
import com.elverel.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommentingService implements ICommentingService {

    // == Static and Instance Fields ===================================================================================
    private static final int MAX_COMMENT_TEXT_LENGTH = 1000;

    /**
     * Instance logger; messages mix SLF4J placeholders with String.format, and both end up in the
     * same log.
     */
    private final Logger m_logger = LoggerFactory.getLogger(CommentingService.class);

    private final IAppConfig m_appConfig;
    private final IAuthorizationService m_authorizationService;
    private final ICommentAttachmentDao m_commentAttachmentDao;
    private final ICommentingDao m_commentingDao;
    private final ILocalizedStrings m_localizedStrings;
    private final IMentionDao m_mentionDao;
    private final ISiteService m_siteService;
    private final ISendEmailService m_sendEmailService;
    private final IVizSnapshotDataService m_vizSnapshotDataService;
    private final IWorkbookService m_workbookService;

    /**
     * Injected by field rather than through the constructor, so it is still unset while the
     * constructor body runs; postConstruct is the first place it can be read.
     */
    @Autowired
    private IUserService m_userService;

    /**
     * These four helpers are not final because postConstruct creates them after injection; until
     * then they are null, and any call that reaches them would fail.
     */
    private PermissionsHelper m_permissionsHelper;
    private UserMentionsHelper m_mentionsHelper;
    private CommentingMentionsNotificationHelperFactory m_commentingMentionsNotificationHelperFactory;
    private MentionEmailSender m_mentionEmailSender;

    // == Constructors =================================================================================================

    /**
     * Note: ILocalizedStrings is used for notifications.
     */

    @Autowired
    public CommentingService(
            IAppConfig appConfig,
            IAuthorizationService authorizationService,
            ICommentAttachmentDao commentAttachmentDao,
            ICommentingDao commentingDao,
            ILocalizedStrings localizedStrings,
            IMentionDao mentionDao,
            ISiteService siteService,
            ISendEmailService sendEmailService,
            IVizSnapshotDataService vizSnapshotDataService,
            IWorkbookService workbookService) {

        // The constructor only stores its collaborators; no helper is built here because
        // m_userService has not been injected yet.
        m_appConfig = appConfig;
        m_authorizationService = authorizationService;
        m_commentAttachmentDao = commentAttachmentDao;
        m_commentingDao = commentingDao;
        m_localizedStrings = localizedStrings;
        m_mentionDao = mentionDao;
        m_siteService = siteService;
        m_sendEmailService = sendEmailService;
        m_vizSnapshotDataService = vizSnapshotDataService;
        m_workbookService = workbookService;
    }

    // == Life Cycle Methods ===========================================================================================

    /**
     * This needs to happen after the UserService dep has been injected.
     */
    @PostConstruct
    void postConstruct() {

        // Order matters: the mentions helper is created first because the notification helper
        // factory takes it. The factory is then handed to the email sender, so each step needs the
        // one before it.
        m_mentionsHelper = new UserMentionsHelper(m_userService);

        // Wraps the authorization service; every permission check in this class goes through this
        // helper rather than calling the service directly.
        m_permissionsHelper = new PermissionsHelper(m_authorizationService);

        m_commentingMentionsNotificationHelperFactory = new CommentingMentionsNotificationHelperFactory(
                m_appConfig, m_localizedStrings, m_siteService, m_userService, m_mentionsHelper);

        m_mentionEmailSender = new MentionEmailSender(
                m_commentingMentionsNotificationHelperFactory,
                m_sendEmailService,
                m_vizSnapshotDataService,
                m_workbookService);
    }

    // == Public Methods ===============================================================================================

    /**
     * Creates a comment and notifies the mentioned users.
     * @param createCommentParams
     * @return the created {@link IComment}
     */

    @Instrumented("service.commenting.createComment")
    public IComment createComment(CreateCommentParams createCommentParams) {

        // Unpacks the request object so doCreateComment gets plain arguments; mentions and
        // attachments may be null here and are handled downstream.
        IAuthenticatedUser authUser = createCommentParams.getAuthenticatedUser();
        int commentableId = createCommentParams.getCommentableId();
        CommentableType commentableType = createCommentParams.getCommentableType();
        String text = createCommentParams.getCommentText();
        List<CommentAttachment> commentAttachments = createCommentParams.getCommentAttachments();
        List<Mention> mentions = createCommentParams.getMentions();

        // All checks and writes happen inside this call; if it throws, the notification below is
        // never reached.
        IComment comment = doCreateComment(
                authUser, commentableId, commentableType, text, commentAttachments, mentions);

        // Notification runs only after the comment has been persisted and converted, so the
        // notifier receives the comment built from the refreshed entity rather than the raw
        // request.
        MentionNotifierFactory.getInstance().notify(authUser, comment);

        return comment;
    }

    /**
     * Does the work of creating a comment in a fixed order: permission check, emptiness and length
     * checks, mention narrowing, then persistence. Mentions are filtered in two stages, first by
     * validity for the author and then by the target's permission on the commentable, and the
     * surviving id set drives both the stored text and the stored mentions.
     */
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    private IComment doCreateComment(IAuthenticatedUser authUser, int commentableId, CommentableType commentableType,
            String text, List<CommentAttachment> commentAttachments, List<Mention> mentions) {

        // Logs the requested mention count before any filtering; a null mention list is logged as
        // 0 through the Optional fallback.
        m_logger.info(
                "Request to create comment. userId={} | commentableId={} | commentableType=\"{}\" | mentions={}",
                authUser.getUserId(),
                commentableId,
                commentableType,
                Optional.ofNullable(mentions).orElseGet(Collections::emptyList).size());

        // Verify user permissions before any modifications to data.
        // This also verifies that the user can view the comments, which prevents the below steps
        // from doing work or revealing userids that they shouldn't.
        m_permissionsHelper.verifyUserHasPermissionsToAddComment(
                authUser.getUserId(), commentableId, commentableType);

        // Make sure we have a text or commentAttachments before persisting.
        ValidationUtil.checkIfCommentIsEmpty(text, commentAttachments);
        // Runs after the emptiness check, so a comment with neither text nor attachments is
        // rejected by that check first.
        ValidationUtil.checkCommentTextLength(text, MAX_COMMENT_TEXT_LENGTH);

        // Called even when mentions is null or empty, so the helper sees the text and mention list
        // exactly as the caller sent them.
        m_mentionsHelper.verifyTextContainsMentions(text, mentions);

        // Defaults for a comment without mentions: an empty list is persisted and the text is
        // stored unchanged.
        List<Mention> validMentionsWithPermissions = new ArrayList<>();
        String sanitizedText = text;

        // Narrowing chain: the helper's valid ids go to the permission helper, which keeps those
        // users allowed on this commentable. The resulting set is then used for both the text and
        // the mention list. Example: if 5, 7 and 9 are requested and only 5 survives both stages,
        // only 5 is passed on.
        if (mentions != null && !mentions.isEmpty()) {
            Set<Integer> validMentionIds =
                    m_mentionsHelper.findValidMentions(authUser, mentions);

            Set<Integer> validMentionIdsWithPermissions =
                    m_permissionsHelper.getUsersWithPermissionsForMentions(
                            authUser,
                            commentableId,
                            commentableType,
                            validMentionIds);

            // The lambda captures text and mentions, which must stay effectively final; that is
            // why the result goes into the separate sanitizedText variable. The wrapper exists
            // because removeInvalidMentions declares a checked Exception.
            sanitizedText =
                    CheckedExceptionHandler.wrapUserVisibilityException(
                            () -> removeInvalidMentions(authUser, text, mentions, validMentionIdsWithPermissions));

            // Uses the same id set as the text cleanup, so the persisted mention rows and the
            // stored text agree on which users are mentioned.
            validMentionsWithPermissions =
                    m_mentionsHelper.filterMentionsById(mentions, validMentionIdsWithPermissions);
        }

        // Persist updated text with database
        CommentEntity commentEntity =
                persistComment(
                    authUser,
                    commentableId,
                    commentableType,
                    commentAttachments,
                    validMentionsWithPermissions,
                    sanitizedText);

        // Only log at Info level the main action's basic details.
        m_logger.info(
                "User created comment. userId={} | commentableType=\"{}\" | commentableId={} | mentions={}",
                authUser.getUserId(),
                commentableType.name(),
                commentableId,
                validMentionsWithPermissions.size());

        // Converts the refreshed entity, so the returned comment carries the state read back from
        // the database after the flush.
        return CommentEntityUtil.getICommentFromCommentEntity(commentEntity);
    }

    /**
     * The comment row is written first because its id is read for every attachment and mention
     * row. The child rows are persisted next, and then the whole unit is flushed and refreshed.
     */
    private CommentEntity persistComment(IAuthenticatedUser authUser,
                                         int commentableId,
                                         CommentableType commentableType,
                                         List<CommentAttachment> commentAttachments,
                                         List<Mention> validMentionsWithPermissions,
                                         String sanitizedText) {
        CommentEntity commentEntity =
                new CommentEntity(
                        commentableType,
                        commentableId,
                        authUser.getUserId(),
                        sanitizedText,
                        authUser.getSiteId());

        // Must come before getId is read on the next lines; the child rows use that id as their
        // foreign key to the comment.
        m_commentingDao.persist(commentEntity);

        // The site id of the author is stamped on every attachment row, just as it is on the
        // comment and mention rows.
        persistCommentAttachments(commentAttachments, commentEntity.getId(), authUser.getSiteId());

        persistMentions(commentEntity.getId(), validMentionsWithPermissions, authUser.getSiteId());

        //Flush the changes made on the persisted entities so we can refresh.
        m_commentingDao.flush();

        // Now that we flushed the changes, refresh so that the comment entity is up to date
        m_commentingDao.refresh(commentEntity);
        return commentEntity;
    }

    /**
     * Writes one attachment row per list element. A null or empty list writes nothing, which is
     * allowed because the emptiness check accepts text-only comments.
     */
    private void persistCommentAttachments(
            List<CommentAttachment> commentAttachments, int commentEntityId, Integer siteId) {
        if (commentAttachments != null) {
            for (CommentAttachment commentAttachment : commentAttachments) {
                CommentAttachmentEntity commentAttachmentEntity =
                    new CommentAttachmentEntity(
                        commentEntityId,
                        commentAttachment.getAttachmentType(),
                        commentAttachment.getAttachmentId(),
                        siteId);

                m_commentAttachmentDao.persist(commentAttachmentEntity);
            }
        }
    }

    /**
     * Writes one mention row per already-filtered mention. doCreateComment always passes a
     * non-null list, starting as an empty ArrayList, so a comment without mentions writes no rows.
     */
    private void persistMentions(int commentEntityId, @Nonnull List<Mention> mentions, Integer siteId) {

        if (mentions != null) {
            for (Mention mention : mentions) {
                MentionEntity mentionEntity =
                    new MentionEntity(
                        commentEntityId,
                        mention.getMentionTargetType(),
                        mention.getMentionTargetId(),
                        siteId);

                m_mentionDao.persist(mentionEntity);
            }
        }
    }

    /**
     * Returns one page of comments on a commentable item. The view permission is checked first,
     * then filters, sort clauses and paging are validated. Two queries follow: one for the page
     * rows and one for the total matching count. Both use the same type, id and filter, so the
     * count matches the filtered set regardless of paging.
     */
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    @Instrumented("service.commenting.getCommentsForCommentableTypeAndId")
    public PageOfItems<IComment> getCommentsForCommentableTypeAndId(
            GetCommentsParams getCommentsParams) {

        IAuthenticatedUser authenticatedUser = getCommentsParams.getAuthenticatedUser();
        int commentableId = getCommentsParams.getCommentableId();
        CommentableType commentableType = getCommentsParams.getCommentableType();
        FilterParams filterParams = getCommentsParams.getFilterParams();
        // Raw List because the sort clause element type is not fixed by GetCommentsParams here; it
        // is passed through to the DAO as is.
        List sortOrderClauses = getCommentsParams.getSortOrderClauses();
        PagingParams pagingParams = getCommentsParams.getPagingParams();

        m_logger.info(
                "Request for get comments. userId={} | commentableId={} | commentableType={}",
                authenticatedUser.getUserId(), commentableId, commentableType);

        // Verify user permissions before accessing data.
        m_permissionsHelper.verifyUserHasPermissionsToViewComments(
                authenticatedUser, commentableId, commentableType);

        // A null or empty sort list falls back to FilterAndSortUtil's default clauses, so the DAO
        // always receives some ordering.
        List sortOrders = (sortOrderClauses == null || sortOrderClauses.isEmpty())
                ? FilterAndSortUtil.getDefaultSortOrderClauses()
                : sortOrderClauses;

        // Validation runs after the permission check, so a caller without view rights gets a
        // permission error before any parameter error.
        ValidationUtil.validateFilterParams(filterParams);
        ValidationUtil.validateSortOrderClauses(sortOrderClauses);
        // Null paging is wrapped in an Optional and handed to the sanitizer. The sanitized
        // startIndex is used both for the query and for computing moreItems.
        PagingParams sanitizedPagingParams =
                ValidationUtil.sanitizePagingParams(Optional.ofNullable(pagingParams));

        // Execute query for page of comments
        List<CommentEntity> commentEntityObjects =
                m_commentingDao.getCommentsByCommentableTypeAndId(
                        commentableType, commentableId, filterParams, sortOrders, sanitizedPagingParams);

        // Getting the overall count
        int totalCount =
                m_commentingDao.getCountByCommentableTypeAndId(
                        commentableType, commentableId, filterParams);

        // Uses the sanitized start index, not the caller's raw value, so moreItems reflects the
        // page the DAO actually returned.
        PageOfItems<IComment> pageOfComments =
                createPageOfComments(
                        commentEntityObjects, totalCount, sanitizedPagingParams.startIndex);

        m_logger.info(
                "Get comments completed." +
                        " commentableId={} | commentableType={} | pageOfCommentsSize={} | totalCount={} | hasMoreItems={}",
                commentableId,
                commentableType,
                pageOfComments.itemsInPage.size(),
                totalCount,
                pageOfComments.moreItems);

        return pageOfComments;
    }

    /**
     * Converts each entity to IComment in query order and decides whether further pages exist.
     */
    private PageOfItems<IComment> createPageOfComments(
            List<CommentEntity> commentEntityObjects,
            int totalCount,
            int startIndex) {

        List<IComment> comments = new ArrayList<>();

        for (CommentEntity commentEntity : commentEntityObjects) {
            comments.add(CommentEntityUtil.getICommentFromCommentEntity(commentEntity));
        }

        // Example: startIndex 20, 10 comments returned, totalCount 35 gives 30 < 35, so moreItems
        // is true. With totalCount 30 it gives 30 < 30, so moreItems is false, and an empty page
        // at or past the end also yields false.
        boolean moreItems = startIndex + comments.size() < totalCount;

        return new PageOfItems<>(comments, totalCount, moreItems);
    }

    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    @Instrumented("service.commenting.getComment")
    public IComment getComment(IAuthenticatedUser authenticatedUser, int commentId) {

        m_logger.info(
                String.format("Request for get comment. userId=%s | commentId=%s", authenticatedUser.getUserId(), commentId));

        // throws NotFoundException if not found
        CommentEntity commentEntity = m_commentingDao.findById(commentId);
        // A missing id becomes a NotFoundException with COMMENT_NOT_FOUND before any permission
        // check, so the permission helper always receives real commentable and author values.
        if (commentEntity == null) {
            throw new NotFoundException(
                    CommentingErrorCode.COMMENT_NOT_FOUND,
                    String.format("Comment Id was not found. commentId=%s", commentId));
        }

        // verify user permissions
        m_permissionsHelper.verifyUserHasPermissionsToViewComment(
                authenticatedUser, commentEntity.getCommentableId(), commentEntity.getCommentableType(), commentEntity.getUserId());

        // Conversion happens only after the permission check has returned, so no comment data is
        // built for a caller who fails it.
        IComment comment = CommentEntityUtil.getICommentFromCommentEntity(commentEntity);

        m_logger.info(String.format("Get comment completed. commentId=%s", commentId));

        return comment;
    }

    /**
     * Removes every comment on one commentable item in a single DAO call. The permission check
     * receives only the user; the commentable type and id are not passed to it.
     */
    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    @Instrumented("service.commenting.deleteCommentsByCommentableTypeAndId")
    public void deleteCommentsByCommentableTypeAndId(IAuthenticatedUser authenticatedUser,
                                                     CommentableType commentableType, int commentableId) {

        m_logger.info(
                "Request to delete all comments. userId={} | commentableType={} | commentableId={}",
                authenticatedUser.getUserId(), commentableType, commentableId);

        // Runs before the delete, so a caller who fails the check changes no rows.
        m_permissionsHelper.verifyIfUserCanDeleteAllComments(authenticatedUser);

        // perform delete operations for all associated comment objects
        m_commentingDao.deleteCommentsByCommentableTypeAndId(commentableType, commentableId);

        m_logger.info(
                "Comments Deleted. userId={} | commentableType={} | commentableId={}",
                authenticatedUser.getUserId(), commentableType, commentableId);
    }

    /**
     * Deletes a single comment. It loads the entity first because the permission check needs the
     * commentable id, type and author id stored on it; a missing id throws NotFoundException.
     */
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    @Instrumented("service.commenting.deleteComment")
    public void deleteComment(IAuthenticatedUser authenticatedUser, int commentId) {

        m_logger.info(
                String.format("Request to delete comment. userId=%s | commentId=%s", authenticatedUser.getUserId(), commentId));

        // throws NotFoundException if not found
        CommentEntity commentEntity = m_commentingDao.findById(commentId);
        if (commentEntity == null) {
            throw new NotFoundException(
                    CommentingErrorCode.COMMENT_NOT_FOUND,
                    String.format("Comment Id was not found. commentId=%s", commentId));
        }

        // verify user permissions
        m_permissionsHelper.verifyUserHasPermissionsToDeleteComment(
                authenticatedUser, commentEntity.getCommentableId(), commentEntity.getCommentableType(), commentEntity.getUserId());

        // perform delete operations
        m_commentingDao.deleteCommentById(commentId);

        m_logger.info(
                String.format("Comment Deleted. userId=%s | commentId=%s", authenticatedUser.getUserId(), commentId));
    }

    /**
     * Determine if a user can delete all comments on a commented item.
     *
     * @param authenticatedUser to perform operation
     * @param commentableId associated to comment
     * @param commentableType commentable type
     * @return {@code true} - user can delete all comments on the commented object
     *         {@code false} user can not delete all comments on the commented object
     */
    @Instrumented("service.commenting.canUserDeleteAllComments")
    public boolean canUserDeleteAllComments(IAuthenticatedUser authenticatedUser, int commentableId, CommentableType commentableType) {

        // A ContentNotFoundException from the helper becomes false instead of an error, so a
        // missing commentable item simply reads as no permission; any other exception still
        // propagates.
        try {
            return m_permissionsHelper.doesUserHaveAllPermissionsForComments(authenticatedUser, commentableId, commentableType);
        }
        catch (ContentNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Checks three things in order: the caller may add comments to the item, the caller may
     * mention the target user, and the target user may view comments on that item. The debug line
     * logs the target's id, not the caller's.
     */
    @Instrumented("service.commenting.verifyMentionAllowedOnUser")
    public void verifyMentionAllowedOnUser(
            IAuthenticatedUser authenticatedUser,
            CommentableType commentableType,
            int commentableId,
            int userId) {
        m_logger.debug(
                "Request to verify if mention is allowed on user. userId={} | commentableId={} | commentableType=\"{}\"",
                userId,
                commentableId,
                commentableType);

        m_permissionsHelper.verifyUserHasPermissionsToAddComment(
                authenticatedUser.getUserId(), commentableId, commentableType);

        m_mentionsHelper.verifyMentionIsAllowedOnTarget(authenticatedUser, userId);

        m_permissionsHelper.verifyUserHasPermissionsToViewComments(userId, commentableId, commentableType);
    }

    /**
     * Thin pass-through to the notification helper factory for the view case; the returned map
     * comes straight from the factory without further filtering.
     */
    public Map<Integer, INotificationHelper> getCommentingMentionNotificationHelpers(
            IAuthenticatedUser authUser,
            IComment comment,
            String workbookName,
            String workbookUrl,
            String viewName,
            String sheetId,
            File sheetThumbnail,
            File snapshotImage) {
        return
            m_commentingMentionsNotificationHelperFactory.getCommentingMentionNotificationHelpersForView(
                authUser,
                comment,
                workbookName,
                workbookUrl,
                viewName,
                sheetId,
                sheetThumbnail,
                snapshotImage);
    }

    /**
     * Sends the mention email for an existing comment. Both arguments are null-checked first,
     * which throws NullPointerException with the given message. Then only the service process user
     * may continue; anyone else gets a PermissionDeniedException with
     * CALLING_USER_INSUFFICIENT_PERMISSIONS before any email work begins.
     */
    public void sendMentionEmail(IAuthenticatedUser authUser, IComment comment) {
        Objects.requireNonNull(authUser, "authUser param is null");
        Objects.requireNonNull(comment, "comment param is null");

        // Only the Service Process User may send mention emails.
        boolean authorizedUser = m_authorizationService.isAuthenticatedServiceProcessUser(authUser);

        if (!authorizedUser) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only the Service Process User is allowed to call this method.");
        }

        m_logger.info("Sending mention email for commentId = {}", comment.getId());

        // Delegates to the sender built in postConstruct, which combines the notification factory,
        // email service, snapshot data service and workbook service.
        m_mentionEmailSender.send(authUser, comment);
    }

    // == Private Methods ==============================================================================================

    private String removeInvalidMentions(
            IAuthenticatedUser authUser,
            String text,
            List<Mention> mentions,
            Set<Integer> validMentionIdsWithPermissions) throws Exception {
        // Wrapper that exists so doCreateComment can call the helper through a lambda that
        // declares a checked exception. It receives the permitted id set, and everything else is
        // decided by the mentions helper.
        return m_mentionsHelper.removeInvalidMentions(
                authUser, text, mentions, validMentionIdsWithPermissions);
    }
}
