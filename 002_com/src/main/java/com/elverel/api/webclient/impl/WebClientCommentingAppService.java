/*
 * Provides remotely callable web-client endpoints that create, list and delete comments on
 * commentable objects and check whether a user may be mentioned. Each endpoint loads the caller's
 * site and rejects the call when commenting is off. When mentions are sent, creation also checks
 * the site's mention setting. It then takes a per-site rate-limit token through a retrying
 * Failsafe call and keeps the viz snapshot reference count balanced: it increments before the
 * write and decrements on failure or deletion. The listing endpoints resolve authors and mention
 * targets to users in one batch, then fetch thumbnail image ids by system user to build the user
 * view models returned alongside the comments.
 */
package com.elverel.api.webclient.impl;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.allegro.api.v1.model.ConsumedRateLimitQuota;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.Allegro;
import com.elverel.allegro.api.v2.client.AllegroInvalidTokenBucketIdException;
import com.elverel.allegro.api.v2.client.AuthMethodName;
import com.elverel.allegro.api.v2.client.IRateLimitService;
import com.elverel.api.clientxml.MobileApiVersion;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.remoting.MobileApiMethod;
import com.elverel.api.webclient.util.LocalizationHelper;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.commenting.MentionViewModel;
import com.elverel.api.webclient.viewmodels.commenting.NewCommentListViewModel;
import com.elverel.api.webclient.viewmodels.commenting.NewCommentViewModel;
import com.elverel.api.webclient.viewmodels.commenting.NewCommentViewModelBuilder;
import com.elverel.api.webclient.viewmodels.commenting.UserViewModelBuilder;
import com.elverel.api.webclient.viewmodels.commenting.VizSnapshotRequestViewModel;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.commenting.CommentAttachment;
import com.elverel.domain.commenting.CommentAttachmentType;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.commenting.service.CreateCommentParams;
import com.elverel.domain.commenting.service.GetCommentsParams;
import com.elverel.domain.commenting.service.ICommentingService;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.mentions.Mention;
import com.elverel.domain.mentions.MentionType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.domain.vizsnapshot.service.IVizSnapshotDataService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * AppService exposing commenting related functionality to web clients.
 */
@ApiRegistry(teamAlias = "collaboration")
@WebClientApiMethodCollection
public class WebClientCommentingAppService
{
    /**
     * Reads, writes and deletes comments and answers permission questions; every endpoint that
     * touches comments goes through it.
     */
    private final ICommentingService m_commentingService;

    /**
     * Server configuration, read on each create for the rate-limit flag and retry count, and on
     * delete for the delete flag.
     */
    private final IAppConfig m_app;

    private final IUserManagementService m_userManagementService;

    private final IUserService m_userService;

    /**
     * Holds reference counts for viz snapshots attached to comments; every increment made here
     * must be matched by a decrement when the create fails or the comment is later deleted.
     */
    private final IVizSnapshotDataService m_vizSnapshotDataService;

    private final ILocalizedStrings m_localizedStrings;

    /**
     * The overload taking the user is used for feature checks made as the caller; the
     * single-argument form only reads the site LUID for the rate-limit bucket.
     */
    private final ISiteService m_siteService;

    /**
     * Null unless rate limiting was enabled when this service was constructed; left non-final and
     * package-visible so tests can inject a stub through setRateLimitService.
     */
    @VisibleForTesting
    IRateLimitService m_rateLimitService;

    private final Logger m_logger = LoggerFactory.getLogger(WebClientCommentingAppService.class);

    /**
     * Checked both at construction and on each create, so turning it off later skips rate limiting
     * on the next call, while turning it on later leaves the client unbuilt.
     */
    static final String RATE_LIMIT_ENABLED = "vizportal.commenting.rate_limiting_enabled";
    /**
     * Name part of the token bucket id; combined with the site LUID it gives one bucket per site,
     * so all users on a site share the quota.
     */
    static final String TOKEN_BUCKET_NAME = "commenting_daily_rate_limit";

    /**
     * Maximum number of retries after the first consume attempt, so the attempts total this value
     * plus one.
     */
    static final String RATE_LIMIT_RETRIES = "vizportal.commenting.rate_limit_retries";
    /**
     * Connection settings for the secure rate-limit client, read only when the constructor builds
     * it.
     */
    static final String ALLEGRO_NAMESPACE = "allegro.namespace";
    static final String ALLEGRO_SERVER_URL = "allegro.server_url";
    static final String ALLEGRO_SERVER_PORT = "allegro.server_port";
    static final String ALLEGRO_API_KEY = "allegro.api_key";


    @Autowired
    public WebClientCommentingAppService(
        ICommentingService commentingService,
        IAppConfig app,
        IUserManagementService userManagementService,
        IUserService userService,
        IVizSnapshotDataService vizSnapshotDataService,
        ILocalizedStrings localizedStrings,
        ISiteService siteService
    )
    {
        m_app = app;
        m_commentingService = commentingService;
        m_userManagementService = userManagementService;
        m_userService = userService;
        m_vizSnapshotDataService = vizSnapshotDataService;
        m_localizedStrings = localizedStrings;
        m_siteService = siteService;

        // The remote client is built once, only when the flag is on at construction time;
        // otherwise m_rateLimitService stays null and tryConsumingRateLimitQuota returns early.
        if (m_app.getBool(RATE_LIMIT_ENABLED)) {
            IRateLimitService rateLimitService =
                    Allegro.getSecureRateLimitService(m_app.getString(ALLEGRO_NAMESPACE), m_app.getString(ALLEGRO_SERVER_URL),
                            m_app.getInt(ALLEGRO_SERVER_PORT), m_app.getString(ALLEGRO_API_KEY), AuthMethodName.API_KEY);
            setRateLimitService(rateLimitService);
        }
    }

    @VisibleForTesting
    void setRateLimitService(IRateLimitService rateLimitService)
    {
        m_rateLimitService = rateLimitService;
    }

    /**
     * Creates a comment on the given commentable object and returns its view model, with user view
     * models attached only when the saved comment has mentions.
     */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "Postgres",
            supports = "Comments")
    @MobileApiMethod(startVersion = MobileApiVersion.V2_40)
    @RemotedMethod
    @Instrumented("api.webClient.newCreateComment")
    public NewCommentViewModel newCreateComment(
        IAuthenticatedUser authUser,
        @PayloadParameter(value = "commentableId") int commentableId,
        @PayloadParameter(value = "commentableType") String commentableTypeStr,
        @PayloadParameter(value = "text") String text,
        @PayloadParameter(value = "vizSnapshot", required = false) VizSnapshotRequestViewModel vizSnapshotRequest,
        @PayloadParameter(value = "mentions", required = false) List<MentionViewModel> mentionsRequest
    )
    {
        // Validation runs before anything with side effects, so a disabled site or unknown type
        // fails without touching snapshot reference counts or the rate-limit quota.
        final CommentableType commentableType =
            validateRequestToCreateOrGetComments(authUser, commentableTypeStr);

        // Throws when mentions are sent but the site has them disabled; because this precedes the
        // attachment step, no snapshot reference has been taken yet.
        List<Mention> mentions = getMentions(authUser, mentionsRequest);

        // Increments the snapshot reference count outside the try block; the catch below undoes it
        // when anything after this point fails.
        List<CommentAttachment> commentAttachments = getCommentAttachments(vizSnapshotRequest);

        try
        {
            CreateCommentParams createCommentParams = new CreateCommentParams(
                authUser, commentableId, commentableType, text, commentAttachments, mentions);

            // The token is taken before the write, so a request without quota never reaches the
            // commenting service.
            tryConsumingRateLimitQuota(authUser);

            IComment comment = m_commentingService.createComment(createCommentParams);

            List<UserViewModel> userViewModels = null;
            // Users are looked up from the mentions on the saved comment rather than from the
            // request, so only mentions the service stored are resolved.
            if (!comment.getMentions().isEmpty())
            {
                // The Set drops duplicate targets, so two mentions of user 7 give a single lookup
                // id.
                Set<Integer> userIds = comment.getMentions().stream().map(Mention::getMentionTargetId).collect(Collectors.toSet());
                Map<Integer, IUser> userIdToUsersMap =
                        CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsersForIdsMap(authUser, userIds));

                userViewModels = buildUserViewModels(authUser, userIdToUsersMap);

                // An empty result becomes null, so the caller sees the same null as when the
                // comment had no mentions at all.
                userViewModels = (userViewModels == null || userViewModels.isEmpty()) ? null : userViewModels;
            }

            return NewCommentViewModelBuilder.build(comment, userViewModels);
        }
        catch (Exception e)
        {
            // Balances the increment made in getCommentAttachments; the original exception is then
            // rethrown unchanged.
            if (vizSnapshotRequest != null)
            {
                m_vizSnapshotDataService.decrementReferenceCount(vizSnapshotRequest.id);
            }
            throw e;
        }
    }

    /**
     * Takes one token from the caller's site bucket, retrying while the quota comes back zero or a
     * socket timeout occurs, and throws a resource-exhausted error when no token is acquired.
     * Returns without contacting the service when the flag is off or the client was never built.
     */
    @VisibleForTesting
    void tryConsumingRateLimitQuota(IAuthenticatedUser authUser)
    {
        if (!m_app.getBool(RATE_LIMIT_ENABLED)) {
            return; // rate limiting is disabled
        }

        if (m_rateLimitService == null) {
            return; // rate limiting is enabled, but service is not configured
        }

        // The bucket key value is the site LUID, fetched through the site lookup that takes no
        // user.
        String siteLuid = m_siteService.getSite(authUser.getSiteId()).getLuid();
        TokenBucketId bucketId = new TokenBucketId(TOKEN_BUCKET_NAME, "siteLuid", siteLuid);
        // Delays start at 333 ms and grow by a factor of 3, capped at 4000 ms: 333, 999, 2997,
        // then 4000 for each later retry. An invalid bucket id aborts at once instead of being
        // retried.
        RetryPolicy retryPolicy = new RetryPolicy()
                .retryIf((ConsumedRateLimitQuota quota) -> quota.getQuotaAcquired() <= 0)
                .retryOn(SocketTimeoutException.class)
                .withMaxRetries(m_app.getInt(RATE_LIMIT_RETRIES))
                .withBackoff(333, 4000, TimeUnit.MILLISECONDS, 3)
                .abortOn(AllegroInvalidTokenBucketIdException.class);

        // Attempts run synchronously on the request thread; the abort listener maps an invalid
        // bucket id to a NOT_FOUND system error, and the failure listener maps a failed execution
        // to a RESOURCE_EXHAUSTED client error.
        ConsumedRateLimitQuota consumedQuota = Failsafe.with(retryPolicy)
                .onAbort((failure) -> { throw new TableauRuntimeException(
                        new ServerStatusInfo(
                                new TableauErrorCode(-889410023),
                                TableauErrorSource.System,
                                TableauStatusCode.NOT_FOUND),
                        failure);
                })
                .onFailure((failure) -> { throw new TableauRuntimeException("Failed to get rate limit quota for newCreateComment",
                        new ServerStatusInfo(
                            new TableauErrorCode(-846654275),
                            TableauErrorSource.Client,
                            TableauStatusCode.RESOURCE_EXHAUSTED));
                })
                .onFailedAttempt((failure) -> m_logger.warn("newCreateComent failed to aquire rate limit permission. Retrying. Msg:{}", failure.getMessage()))
                .get(() -> {
                    m_logger.info("Trying to consume rate limit quota for newCreateComment on site {} bucket {}", siteLuid, bucketId);
                    // Blocks on the future, so the request thread waits for each attempt. The
                    // cause is rethrown so the retry and abort rules see the original exception.
                    try {
                        // Asks for exactly one token per comment.
                        return m_rateLimitService.consumeQuotaIfAvailable(bucketId, 1L).get();
                    } catch (ExecutionException e) {
                        if (e.getCause() instanceof Exception) {
                            throw (Exception) e.getCause();
                        }
                        // When the cause is not an Exception, such as an Error or null, the
                        // ExecutionException itself is rethrown.
                        throw e;
                    }
                });
        // Makes sure a final result with no quota acquired fails the request with the same
        // resource-exhausted error the failure listener uses, whatever the retry outcome.
        if (consumedQuota.getQuotaAcquired() <= 0) {
            throw new TableauRuntimeException("Failed to get rate limit quota for newCreateComment",
                    new ServerStatusInfo(
                        new TableauErrorCode(-846654275),
                        TableauErrorSource.Client,
                        TableauStatusCode.RESOURCE_EXHAUSTED));
        }
    }

    /**
     * Builds at most one attachment, of snapshot type, from the request; a null request gives an
     * empty list. Takes a snapshot reference as a side effect, which the caller must release if
     * the create fails.
     */
    private List<CommentAttachment> getCommentAttachments(
        VizSnapshotRequestViewModel vizSnapshotRequest
    )
    {
        List<CommentAttachment> commentAttachments = new ArrayList<>();
        if (vizSnapshotRequest != null)
        {
            commentAttachments.add(new CommentAttachment(CommentAttachmentType.VIZ_SNAPSHOT, vizSnapshotRequest.id));
            m_vizSnapshotDataService.incrementReferenceCount(vizSnapshotRequest.id);
        }

        return commentAttachments;
    }

    /**
     * Converts requested mentions into domain mentions, keeping duplicates. The site's mention
     * setting is checked only when at least one mention is sent, so a null or empty list never
     * fails on it.
     */
    private List<Mention> getMentions(
            IAuthenticatedUser authUser,
            List<MentionViewModel> mentionsRequest
    )
    {
        List<Mention> mentions = new ArrayList<>();

        if (mentionsRequest!=null && !mentionsRequest.isEmpty())
        {
            verifyCommentingMentionsEnabled(authUser);

            for (MentionViewModel mentionViewModelRequest : mentionsRequest)
            {
                // Compares enum constants, so a target type that parses to anything other than
                // USER is skipped without error.
                if (MentionType.USER == MentionType.fromDbString(mentionViewModelRequest.getTargetType()))
                {
                    mentions.add(new Mention(MentionType.USER, mentionViewModelRequest.getTargetId()));
                }
            }
        }

        return mentions;
    }

    /**
     * Throws a feature-disabled error when the caller's site has commenting mentions off; this is
     * separate from the general commenting setting.
     */
    private void verifyCommentingMentionsEnabled(IAuthenticatedUser authUser)
    {
        ISite site = m_siteService.getSite(authUser, authUser.getSiteId());
        if (!site.isCommentingMentionsEnabled())
        {
            throw new FeatureDisabledException(CommentingErrorCode.COMMENTING_MENTIONS_SITE_SETTING_DISABLED,
                    "Site does not have commenting mentions enabled. site id: " + authUser.getSiteId());
        }
    }

    /**
     * Returns a page of comments plus the users behind them, with comment text built to include
     * mention text localized for the caller.
     */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "Postgres",
            supports = "Comments")
    @MobileApiMethod(startVersion = MobileApiVersion.V2_40)
    @RemotedMethod
    @Instrumented("api.webClient.newGetComments")
    @Deprecated // use getCommentsWithMentions instead
    public NewCommentListViewModel newGetComments(
        IAuthenticatedUser authUser,
        LocalizationInfo localizationInfo,
        @PayloadParameter(value = "commentableId") int commentableId,
        @PayloadParameter(value = "commentableType") String commentableTypeStr,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams)
    {
        final CommentableType commentableType = validateRequestToCreateOrGetComments(authUser, commentableTypeStr);

        PageOfItems<IComment> commentPage = getPageOfComments(
            authUser,
            commentableId,
            commentableType,
            filterParams,
            sortOrderClauses,
            pagingParams
        );
        // Permission is computed once for the whole object and returned with the list, not per
        // comment.
        boolean canUserDeleteAllComments = m_commentingService.canUserDeleteAllComments(
            authUser,
            commentableId,
            commentableType
        );

        // The map covers both authors and mention targets on the page, so one user lookup serves
        // both the user list and the mention text.
        Map<Integer, IUser> userIdToUsersMap = CheckedExceptionHandler.wrapUserVisibilityException(() -> buildUserIdToUsersMap(authUser, commentPage.itemsInPage));

        List<UserViewModel> userViewModels = buildUserViewModels(authUser, userIdToUsersMap);

        LocalizationHelper localizationHelper = new LocalizationHelper(m_localizedStrings, localizationInfo);

        // Unlike getCommentsWithMentions, the comment view models receive the users map and
        // localization helper here.
        List<NewCommentViewModel> commentViewModels =
            NewCommentViewModelBuilder.buildListWithMentionsText(commentPage.itemsInPage, userIdToUsersMap, localizationHelper);
        return new NewCommentListViewModel(
            commentPage.totalCount,
            commentPage.moreItems,
            commentViewModels,
            userViewModels,
            canUserDeleteAllComments
        );
    }

    /**
     * Same page, permission and user lookups as newGetComments, but comment view models are built
     * without the users map or localization; users are returned only in the separate user list.
     */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "Postgres",
            supports = "Comments")
    @RemotedMethod
    @Instrumented("api.webClient.getCommentsWithMentions")
    public NewCommentListViewModel getCommentsWithMentions(
            IAuthenticatedUser authUser,
            @PayloadParameter(value = "commentableId") int commentableId,
            @PayloadParameter(value = "commentableType") String commentableTypeStr,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams)
    {
        final CommentableType commentableType = validateRequestToCreateOrGetComments(authUser, commentableTypeStr);

        PageOfItems<IComment> commentPage = getPageOfComments(
                authUser,
                commentableId,
                commentableType,
                filterParams,
                sortOrderClauses,
                pagingParams
        );
        boolean canUserDeleteAllComments = m_commentingService.canUserDeleteAllComments(
                authUser,
                commentableId,
                commentableType
        );

        Map<Integer, IUser> userIdToUsersMap = CheckedExceptionHandler.wrapUserVisibilityException(() -> buildUserIdToUsersMap(authUser, commentPage.itemsInPage));

        List<UserViewModel> userViewModels = buildUserViewModels(authUser, userIdToUsersMap);

        List<NewCommentViewModel> commentViewModels =
                NewCommentViewModelBuilder.buildList(commentPage.itemsInPage);
        return new NewCommentListViewModel(
                commentPage.totalCount,
                commentPage.moreItems,
                commentViewModels,
                userViewModels,
                canUserDeleteAllComments
        );
    }

    /**
     * Maps the optional filter, sort and paging parameters into service parameters and fetches one
     * page for the commentable object; the page carries the total count and whether more items
     * follow.
     */
    private PageOfItems<IComment> getPageOfComments(
            IAuthenticatedUser authUser,
            int commentableId,
            CommentableType commentableType,
            FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams) {

        GetCommentsParams getCommentsParams = new GetCommentsParams(
                authUser,
                commentableId,
                commentableType,
                ObjectMapper.mapFilterParams(filterParams),
                ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                ObjectMapper.mapPagingParams(pagingParams)
        );

        return m_commentingService.getCommentsForCommentableTypeAndId(getCommentsParams);
    }

    /**
     * Pairs the users with thumbnail image ids fetched in one batch call keyed by system user id.
     */
    private List<UserViewModel> buildUserViewModels(
            IAuthenticatedUser authUser,
            Map<Integer, IUser> userIdToUsersMap) {
        Map<SystemUserId, Integer> systemUserIdsToUserImageIds = constructSystemUserIdToUserImageIdMap(authUser,
                userIdToUsersMap.values());

        return UserViewModelBuilder.build(userIdToUsersMap.values(), systemUserIdsToUserImageIds);
    }

    /**
     * Shared gate for the create, list and mention-check endpoints: rejects a site with commenting
     * off, then a type string that CommentableType.fromString maps to null. The site check comes
     * first, so a disabled site reports that error even when the type is also invalid.
     */
    private CommentableType validateRequestToCreateOrGetComments(IAuthenticatedUser authUser, String commentableTypeStr) {
        ISite site = m_siteService.getSite(authUser, authUser.getSiteId());
        if (!site.isCommentingEnabled())
        {
            throw new FeatureDisabledException(CommentingErrorCode.COMMENTING_SITE_SETTING_DISABLED,
                    String.format("Site does not have commenting enabled. siteName=\"%s\"", site.getName()));
        }

        final CommentableType commentableType = CommentableType.fromString(commentableTypeStr);
        if (commentableType == null)
        {
            throw new InvalidParameterException(CommentingErrorCode.COMMENTABLE_TYPE_NULL_OR_INVALID,
                    String.format("Not a valid Commentable Type. commentableType=\"%s\"", commentableTypeStr));
        }

        return commentableType;
    }

    /**
     * Collects distinct ids of authors and mentioned users across the comments so the user service
     * is called once per page; a comment with a null author adds only its mention targets, and an
     * empty page gives an empty set.
     */
    private Map<Integer, IUser> buildUserIdToUsersMap(IAuthenticatedUser authUser, List<IComment> comments)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        Set<Integer> userIds = new HashSet<>();
        for (IComment comment : comments) {
            if (comment.getAuthorId() != null) {
                userIds.add(comment.getAuthorId());
            }
            for (Mention m : comment.getMentions()) {
                userIds.add(m.getMentionTargetId());
            }
        }
        return m_userService.getUsersForIdsMap(authUser, userIds);
    }

    /**
     * Users that share a system user collapse to one id in the set, so the returned map has at
     * most one image id per system user.
     */
    private Map<SystemUserId, Integer> constructSystemUserIdToUserImageIdMap(IAuthenticatedUser authUser, Collection<IUser> users)
    {
        Set<SystemUserId> systemUserIds = new HashSet<>();
        for (IUser user : users)
        {
            systemUserIds.add(user.getSystemUser().getSystemUserId());
        }

        IUser.ImageType userImageType = IUser.ImageType.THUMBNAIL;

        return CheckedExceptionHandler.wrapUserVisibilityException(() ->
            m_userManagementService.getUserImageIdsForSystemUserIds(authUser, systemUserIds, userImageType)
        );
    }

    /**
     * Deletes a comment when commenting is on for the site and the server-wide delete flag is set,
     * then releases the reference its viz snapshot held.
     */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "Postgres",
            supports = "Comments")
    @MobileApiMethod(startVersion = MobileApiVersion.V2_40)
    @RemotedMethod
    @Instrumented("api.webClient.newDeleteComment")
    public void newDeleteComment(
        IAuthenticatedUser user,
        @PayloadParameter(value = "commentId") int commentId)
    {
        ISite site = m_siteService.getSite(user, user.getSiteId());
        if (!site.isCommentingEnabled())
        {
            throw new FeatureDisabledException(CommentingErrorCode.COMMENTING_SITE_SETTING_DISABLED,
                    String.format("Site does not have commenting enabled. siteName=\"%s\"", site.getName()));
        }

        // Server-level switch, checked after the site setting, so a site with commenting off
        // reports that error first.
        if (!m_app.getBool("vizportal.commenting.delete_enabled"))
        {
            throw new FeatureDisabledException(CommentingErrorCode.DELETE_COMMENT_DISABLED,
                    "Server does not have delete comment enabled.");
        }

        // The comment is read before deletion so its attachments are still available for the
        // reference count release afterwards.
        IComment comment = m_commentingService.getComment(user, commentId);
        m_commentingService.deleteComment(user, commentId);

        // Decrement reference count for the attached viz snapshot, if any
        List<CommentAttachment> oldAttachments = comment.getAttachments();

        CommentAttachment oldVizSnapshot = getVizSnapShot(comment);
        if (oldVizSnapshot != null)
        {
            m_vizSnapshotDataService.decrementReferenceCount(oldVizSnapshot.getAttachmentId());
        }
    }

    /**
     * Returns null for a null or empty attachment list, so deleting a comment without attachments
     * causes no decrement.
     */
    private CommentAttachment getVizSnapShot(IComment comment)
    {
        List<CommentAttachment> commentAttachments = comment.getAttachments();

        if (commentAttachments == null || commentAttachments.size() == 0)
        {
            return null;
        }

        // Only the first attachment is treated as the viz snapshot
        return commentAttachments.get(0);
    }

    /**
     * Checks, without creating anything, whether the caller may mention the given user on the
     * given object. The mentions setting is checked before the commenting setting and the type, so
     * a site with mentions off reports that error first.
     */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "Postgres",
            supports = "Comments")
    @RemotedMethod
    @Instrumented("api.webClient.verifyMentionAllowedOnUser")
    public void verifyMentionAllowedOnUser(
            IAuthenticatedUser authUser,
            @PayloadParameter(value = "commentableId") int commentableId,
            @PayloadParameter(value = "commentableType") String commentableTypeStr,
            @PayloadParameter(value = "userId") int userId)
    {
        verifyCommentingMentionsEnabled(authUser);

        final CommentableType commentableType = validateRequestToCreateOrGetComments(authUser, commentableTypeStr);
        m_commentingService.verifyMentionAllowedOnUser(authUser, commentableType, commentableId, userId);
    }

}
