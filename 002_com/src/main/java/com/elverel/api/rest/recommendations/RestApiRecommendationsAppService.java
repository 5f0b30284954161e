/*
 * Serves the REST recommendation endpoints by checking the view-recommendations feature and
 * validating input. It then bridges to the remote viz recommendation service and to local user,
 * workbook and site services. getRecommendations fetches recommendations under the caller's actor
 * context and resolves their ids to view objects for the caller. It drops views the caller owns
 * unless the explanation is data monitoring, then passes LUID-keyed results and a user id to LUID
 * map to RecommendationsViewModelFactory. The dismissal methods turn a view LUID into its numeric
 * id and ask the common service to hide or unhide that recommendation. Every public method checks
 * the feature first, so a disabled feature gives a forbidden error before any input is read.
 */
package com.elverel.api.rest.recommendations;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.impl.RecommendationsCommonAppService;
import com.elverel.api.webclient.impl.IRemoteVizRecService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiRecommendationsAppService implements IRestApiRecommendationsAppService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestApiRecommendationsAppService.class);
    private static final String VIEW_CONTENT_TYPE = "view";
    /**
     * Only "view" is in this set. Both the list request and dismissal deletion are checked against
     * it, with exact, case-sensitive matching.
     */
    private static final Set<String> SUPPORTED_CONTENT_TYPES = Sets.newHashSet(VIEW_CONTENT_TYPE);

    private final IAppConfig m_app;
    private final IRemoteVizRecService m_vizRecService;
    private final RecommendationsCommonAppService m_recommendationsCommonAppService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final ISiteService m_siteService;

    @Autowired
    public RestApiRecommendationsAppService(IAppConfig app,
                                            final RecommendationsCommonAppService recommendationsCommonAppService,
                                            final IUserService userService,
                                            IWorkbookService workbookService,
                                            ISiteService siteService) {
        m_app = app;
        m_recommendationsCommonAppService = recommendationsCommonAppService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_siteService = siteService;
        // The production remote client is built by the common service's proxy factory, so the
        // common service field must be assigned before this line reads it.
        m_vizRecService = m_recommendationsCommonAppService
                .createProxyClientFactory()
                .createClient(IRemoteVizRecService.class);
    }

    // This constructor allows a spring-free instantiation of RestApiRecommendationsAppService for testing
    @VisibleForTesting
    RestApiRecommendationsAppService(IAppConfig app,
                                     RecommendationsCommonAppService recommendationsCommonAppService,
                                     IUserService userService,
                                     IWorkbookService workbookService,
                                     ISiteService siteService,
                                     IRemoteVizRecService vizRecService) {
        m_app = app;
        m_recommendationsCommonAppService = recommendationsCommonAppService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_siteService = siteService;
        // Here the remote client is injected as given, and no proxy factory is involved.
        m_vizRecService = vizRecService;
    }

    @Override
    public TsResponse getRecommendations(RestApiVersion restApiVersion, IAuthenticatedUser authUser, String contentTypes) {
        try {
            m_recommendationsCommonAppService.assertViewRecommendationsIsEnabled(authUser);
        } catch (FeatureDisabledException e) {
            throw new ForbiddenRestException(
                    e.getMessage(),
                    RestApiErrorResponseCode.VIEW_RECOMMENDATIONS_DISABLED,
                    "errors.forbidden.detail.recommendations.view_rec_disabled");
        }
        // This rejects the request when no requested type is supported, before any remote work;
        // unsupported extras are only logged.
        validateContentTypes(parseContentTypesStrings(contentTypes));
        // The actor carries the caller's user, site, name and session ids into the context under
        // which the remote call runs.
        final ProtobufActor actor = ProtobufActor.newBuilder()
                .setUserId(authUser.getUserId())
                .setSiteId(authUser.getSiteId())
                .setUsername(authUser.getName())
                .setSessionId(authUser.getSessionId())
                .build();
        // Any exception in this block is reported as a bad request carrying that exception's
        // message. That includes the site lookup, a remote failure, an unsupported explanation, or
        // a duplicate-key clash while building maps.
        try {
            // The site's username-visibility setting decides whether similar-users explanations
            // list user LUIDs in the response.
            boolean showUsers = m_siteService.getSite(authUser).isVizRecUsernameVisibilityEnabled();
            // The remote fetch and all mapping below run within the actor context.
            return ActorV1Context.with(actor).call(() -> {
                final VizRecServiceOuterClass.GetVizRecsResponse vizRecsResponse = m_vizRecService.getVizRecs();
                final List<VizRecServiceOuterClass.Viz> vizRecs = vizRecsResponse.getVizzesList();
                // First check recommended views and find their view ids.
                final List<String> vizIds = vizRecs.stream()
                        .map(field -> String.valueOf(field.getVizId()))
                        .collect(Collectors.toList());
                // Create views from ids where possible
                final List<IView> allViews = m_recommendationsCommonAppService.convertViewIdsToIViews(authUser, vizIds);

                // If the viz recommendation's explanation is data change, then it should be included, even if the wb is owned by the user.
                final List<Integer> dataChangeVizIds = vizRecs.stream()
                        .filter(field -> field.hasDataMonitoringExplanation())
                        .map(field -> field.getVizId())
                        .collect(Collectors.toList());

                // Example: the caller has user id 7 and owns view 12. View 12 is dropped when its
                // recommendation is popular, but kept when it has a data-monitoring explanation.
                // Views owned by others always pass.
                final List<IView> filteredViews = allViews.stream()
                                                    .filter(v -> (authUser.getUserId() != v.getOwnerId() || dataChangeVizIds.contains(v.getId())))
                                                    .collect(Collectors.toList());
                //given a list of Views and a list of recommendation objects from the green-rec-service,
                //filter the list of recommendations down to just those recommendations whose recommended views
                //are in the list of Views and return a MAP of LUID -> viz recomendations.
                //the luid will be exposed in the REST API response
                final Map<String, VizRecServiceOuterClass.Viz> luidVizRecMap = createLuidToVizRecMap(filteredViews, vizRecs);

                //given a list of viz recommendation objects from the green-rec-service,
                //create a map of user ids to user luids
                final Map<Integer, String> userIdToLuidMap = createUserIdToLuidMap(authUser, vizRecs);

                // Only luidVizRecMap limits which recommendations appear. The user map is built
                // from every fetched recommendation, including those filtered out above.
                return RecommendationsViewModelFactory.createGetRecommendationsResponse(luidVizRecMap, userIdToLuidMap, showUsers);
            });
        } catch (Exception e) {
            throw new BadRequestRestException(e.getMessage(), RestApiErrorResponseCode.BAD_REQUEST, e.getMessage(), e);
        }

    }

    @Override
    public void createRecommendationDismissal(RestApiVersion restApiVersion, IAuthenticatedUser authUser, TsRequest request) {
        try {
            m_recommendationsCommonAppService.assertViewRecommendationsIsEnabled(authUser);
        } catch (FeatureDisabledException e) {
            throw new ForbiddenRestException(
                    e.getMessage(),
                    RestApiErrorResponseCode.VIEW_RECOMMENDATIONS_DISABLED,
                    "errors.forbidden.detail.recommendations.view_rec_disabled");
        }
        // The content type is inferred from which element the dismissal body carries; only a view
        // element is accepted.
        String contentType = getContentTypeFromDismissalRequest(request);
        String contentLuid = getContentLuidFromDismissalRequest(request, contentType);
        // The LUID lookup sits outside the try below, so an unknown LUID surfaces as a not-found
        // error rather than the generic dismissal error.
        final String contentId = getViewIdFromLuid(authUser, contentLuid).toString();
        try {
            // Any failure while hiding is logged and reported under the generic create-dismissal
            // error code, with the cause attached.
            m_recommendationsCommonAppService.hideRecommendation(authUser, contentType, contentId);
        } catch (Exception e) {
            LOGGER.error("Creating recommendation dismissal failed", e);
            throw new RestException(
                    RestApiErrorResponseCode.GENERIC_CREATE_VIEW_RECOMMENDATIONS_DISMISSAL_ERROR, null, null, e);
        }
    }

    @Override
    public void deleteRecommendationDismissal(RestApiVersion restApiVersion, IAuthenticatedUser authUser, String contentType, String luid) {
        try {
            m_recommendationsCommonAppService.assertViewRecommendationsIsEnabled(authUser);
        } catch (FeatureDisabledException e) {
            throw new ForbiddenRestException(
                    e.getMessage(),
                    RestApiErrorResponseCode.VIEW_RECOMMENDATIONS_DISABLED,
                    "errors.forbidden.detail.recommendations.view_rec_disabled");
        }
        // Unlike the list endpoint, which ignores extra types, the type here must be exactly
        // "view" or the request is rejected.
        validateContentType(contentType);
        final String viewId = getViewIdFromLuid(authUser, luid).toString();
        try {
            m_recommendationsCommonAppService.unhideRecommendation(authUser, contentType, viewId);
        } catch (RemoteResourceNotFoundException notFoundException) {
            String msg = String.format("Dismissal of view with luid %s not found.", luid);
            LOGGER.warn(msg, notFoundException);
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.RECOMMENDATION_NOT_FOUND,
                    "errors.resource_not_found.detail.recommendation_dismissal",
                    notFoundException, luid, authUser.getUser().getLuid());
        } catch (Exception e) {
            LOGGER.error("Deleting recommendation dismissal failed", e);
            throw new RestException(
                    RestApiErrorResponseCode.GENERIC_DELETE_VIEW_RECOMMENDATIONS_DISMISSAL_ERROR, null, null, e);
        }
    }

    private Set<String> parseContentTypesStrings(String rawContentTypes) {
        // Tokens are kept as given, with no trimming. For example, "view,view" becomes {"view"},
        // while " view" with a leading space, or an empty string, stays an unsupported token.
        return new HashSet<>(Arrays.asList(rawContentTypes.split(",")));
    }

    /**
     * Given a set of viz recommendation objects, create a map of user ids to user luids
     *
     * @param authUser authenticated user
     * @param vizRecs Viz Recommendations
     * @return a map of userIds (recommendation service) -> userLuids (REST-API service)
     */
    private Map<Integer, String> createUserIdToLuidMap(IAuthenticatedUser authUser, List<VizRecServiceOuterClass.Viz> vizRecs)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The ids go into a set, so a user named in several recommendations is looked up only
        // once.
        Set<Integer> userIds = vizRecs.stream()
                .filter(viz -> viz.hasSimilarUsersExplanation())
                            .map(viz -> viz.getSimilarUsersExplanation())
                            .flatMap(x -> x.getUsersList().stream())
                            .collect(Collectors.toSet());

        // Any user missing from the returned collection has no map entry, and the factory then
        // emits a null id for that user.
        Collection<IUser> users = m_userService.getUsersForIds(authUser, userIds);

        // Collectors.toMap throws IllegalStateException if two returned users share an id.
        return users.stream()
                    .collect(Collectors.toMap(ISearchServiceItem::getId,
                                              IUser::getLuid));
    }

    /**
     * Given a list of View objects and a list of viz recommendation objects,
     * return a map of view LUID strings -> viz recommendation objects.
     * This method trims the viz recommendation objects list down to just those
     * that are in the given views list.
     */
    private Map<String, VizRecServiceOuterClass.Viz> createLuidToVizRecMap(List<IView> views,
                                                                           List<VizRecServiceOuterClass.Viz> vizRecs) {
        // create a map of view ids to view LUIDs for all filteredViews.
        // we are going to trim the list of recommendation objects down to just those recommendations for which
        // we have a view meta-data record.
        // a missing view meta-data record means that the requesting user no longer has access to see the view
        final Map<Integer, String> filteredViewIdToLuidMap = views.stream()
                                                                  .collect(Collectors.toMap(ISearchServiceItem::getId,
                                                                                            IContentItem::getLuid));
        // Recommendations whose view did not survive filtering are dropped. Two recommendations
        // for the same view id would collide in toMap and throw IllegalStateException.
        return vizRecs.stream()
                      .filter(vizRec -> filteredViewIdToLuidMap.containsKey(vizRec.getVizId()))
                      .collect(Collectors.toMap(vr -> filteredViewIdToLuidMap.get(vr.getVizId()),
                                                vr -> vr));
    }

    private Integer getViewIdFromLuid(IAuthenticatedUser authUser, String viewLuid) {
        try {
            // Both dismissal methods call this before any hide or unhide is attempted. A
            // NotFoundException becomes a content-not-found REST error.
            return m_workbookService.getViewByLuid(authUser, viewLuid).getId();
        } catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONTENT_NOT_FOUND,
                    "errors.resource_not_found.summary", e);
        }
    }

    private Set<String> validateContentTypes(Set<String> contentTypes) {
        Set<String> intersection = new HashSet<>(contentTypes);
        // retainAll returns true only when it removed something, that is, when at least one
        // requested type is unsupported. Example: {"view","workbook"} leaves {"view"} and logs
        // "workbook". {"workbook"} leaves nothing, logs it, then fails below.
        if (intersection.retainAll(SUPPORTED_CONTENT_TYPES)) {
            Set<String> difference = new HashSet<>(contentTypes);
            difference.removeAll(intersection);
            String unsupportedTypes = String.join(",", difference);
            String message = "Ignoring requested unsupported recommendation types: " + unsupportedTypes + ".";
            LOGGER.warn(message);
        }

        // An empty intersection means nothing requested can be served, so the whole request is
        // rejected.
        if (intersection.isEmpty()) {
            String message = "All requested recommendation types are unsupported.";
            LOGGER.error(message);
            throw new BadRequestRestException(message);
        }

        return intersection;
    }

    private void validateContentType(String contentType) {
        if (!SUPPORTED_CONTENT_TYPES.contains(contentType)) {
            String message = "Unknown recommendation type '" + contentType + "'";
            LOGGER.error(message);
            throw new BadRequestRestException(message);
        }
    }

    private String getContentTypeFromDismissalRequest(TsRequest request) {
        // A dismissal body without a view element is treated as a bad request.
        if (request.getRecommendationDismissal().getView() != null) {
            return VIEW_CONTENT_TYPE;
        }

        String message = "Dismissal request does not contain expected content information";
        LOGGER.error(message);
        throw new BadRequestRestException(message);
    }

    private String getContentLuidFromDismissalRequest(TsRequest request,
                                                      final String contentType) {
        if (VIEW_CONTENT_TYPE.equals(contentType)) {
            // The view's id field holds the LUID, which the caller later resolves to a numeric
            // view id.
            return request.getRecommendationDismissal().getView().getId();
        }

        String message = "Dismissal request does not contain expected id of content";
        LOGGER.error(message);
        throw new BadRequestRestException(message);
    }
}
