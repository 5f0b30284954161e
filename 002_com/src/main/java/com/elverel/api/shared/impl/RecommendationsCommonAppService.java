package com.elverel.api.shared.impl;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.channels.IManagedChannelPairFactory;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.support.LocalHostPreferredServiceDiscovery;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.impl.IRemoteVizRecDismissalService;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class provides methods to communicate with VizRecService
 */
@Component
public class RecommendationsCommonAppService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendationsCommonAppService.class);

    /**
     * Compared exactly and case-sensitively, so "View" is not treated as a view.
     */
    private static final String VIEW_OBJECT_TYPE = "view";

    private final IAppConfig m_app;
    private final IManagedChannelPairFactory m_managedChannelPairFactory;
    private final LocalHostPreferredServiceDiscovery m_serviceDiscovery;
    private final IOnlineFeatureService m_featuresService;
    private final ISiteService m_siteService;

    private final IWorkbookService m_workbookService;

    private final IRemoteVizRecDismissalService m_vizRecDismissalService;

    @Autowired
    public RecommendationsCommonAppService(IAppConfig appConfig,
                                           IServiceDiscovery defaultServiceDiscovery,
                                           IWorkerIdentityService workerIdentityService,
                                           IManagedChannelPairFactory managedChannelPairFactory,
                                           IOnlineFeatureService featuresService,
                                           ISiteService siteService,
                                           IWorkbookService workbookService) {
        m_app = appConfig;
        m_featuresService = featuresService;
        m_siteService = siteService;
        m_managedChannelPairFactory = managedChannelPairFactory;
        m_workbookService = workbookService;
        // Discovery must be assigned before createProxyClientFactory runs, because that method
        // reads it and the channel factory. Moving these lines below the factory call would pass
        // nulls into ChannelCache.
        m_serviceDiscovery = new LocalHostPreferredServiceDiscovery(m_app, defaultServiceDiscovery, workerIdentityService, m_managedChannelPairFactory);

        ProxyClientFactory vizRecClientFactory = createProxyClientFactory();
        m_vizRecDismissalService = vizRecClientFactory.createClient(IRemoteVizRecDismissalService.class);
    }

    /**
     * Test constructor: the channel factory and discovery stay null, so createProxyClientFactory
     * must not be called on such an instance. The dismissal client is supplied directly.
     */
    @VisibleForTesting
    RecommendationsCommonAppService(IAppConfig appConfig,
                                    IOnlineFeatureService featuresService,
                                    ISiteService siteService,
                                    IWorkbookService workbookService,
                                    IRemoteVizRecDismissalService vizRecDismissalService) {
        m_app = appConfig;
        m_featuresService = featuresService;
        m_siteService = siteService;
        m_workbookService = workbookService;
        m_managedChannelPairFactory = null;
        m_serviceDiscovery = null;
        m_vizRecDismissalService = vizRecDismissalService;
    }

    /**
     * This method is to hide a Viz Recommendation for a user
     * @param objectType       Must be 'view' for now
     * @param objectId         id of object to be hidden
     */
    public void hideRecommendation(IAuthenticatedUser user, String objectType, String objectId) throws Exception {

        // Only views are handled; other object types are ignored
        ProtobufActor actor = ProtobufActor.newBuilder()
                .setUserId(user.getUserId())
                .setSiteId(user.getSiteId())
                .setUsername(user.getName()) // username is the tableau username for the user
                .setSessionId(user.getSessionId())
                .build();

        // Other object types return silently, with no remote call and no error. The actor is built
        // before this check, so user fields are read even then.
        if (isViewType(objectType)) {
            int viewIdAsInt = UtilMethods.fromString(objectId);
            // The lambda returns null only because call expects a value-returning callable.
            ActorV1Context.with(actor)
                    .call(() -> {
                        m_vizRecDismissalService.createVizRecDismissal(viewIdAsInt);
                        return null;
                    });
        }
    }

    /**
     * Throws a {@link FeatureDisabledException} if the View Recommendations feature
     * is not enabled for the user's site
     * @param user current tableau user information
     */
    public void assertViewRecommendationsIsEnabled(IAuthenticatedUser user) {
        // The same text is logged at debug and carried by the exception.
        if (!ClientAppUtils.isVizRecommendationsEnabledForUserSite(m_app, m_featuresService, m_siteService, user)) {
            String msg = "View Recommendations feature is not enabled";
            LOGGER.debug("View Recommendations feature is not enabled");
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "View Recommendations feature is not enabled");
        }
    }

    /**
     * This method is to unhide a Viz Recommendation for a user
     * @param objectType       Must be 'view' for now
     * @param objectId         id of object to be unhidden
     */
    public void unhideRecommendation(IAuthenticatedUser user, String objectType, String objectId) throws Exception {

        // Only views are handled; other object types are ignored
        ProtobufActor actor = ProtobufActor.newBuilder()
                .setUserId(user.getUserId())
                .setSiteId(user.getSiteId())
                .setUsername(user.getName()) // username is the tableau username for the user
                .setSessionId(user.getSessionId())
                .build();

        // As in hideRecommendation, non-view types are ignored without error.
        if (isViewType(objectType)) {
            int viewIdAsInt = UtilMethods.fromString(objectId);
            ActorV1Context.with(actor)
                    .call(() -> {
                        m_vizRecDismissalService.deleteVizRecDismissal(viewIdAsInt);
                        return null;
                    });
        }
    }

    /**
     * Takes a list of view ids and returns a list of IView objects
     * @param user             current tableau user
     * @param viewIds          list of view ids
     */
    public List<IView> convertViewIdsToIViews(IAuthenticatedUser user, List<String> viewIds) {
        // "id" matches DomainObjects.FIELD_ID.
        FilterClause filterClause = new FilterClause("id", FilterClause.Operator.IN, viewIds);
        // singletonList is immutable, so the DomainObjects add helpers cannot be used on these
        // params.
        FilterParams filterParams = new FilterParams(true, Collections.singletonList(filterClause));

        // Only the page described by a default PagingParams is returned. No sort clause is passed,
        // so the result order need not follow viewIds.
        return m_workbookService.getViewsForUserSite(user, filterParams, Collections.emptyList(), new PagingParams()).itemsInPage;
    }

    /**
     * Removes the views owned by the given user from a list of views
     * @param user             current tableau user
     * @param views            list of views to filter
     */
    public List<IView> filterViewsOwnedByUser(IAuthenticatedUser user, List<IView> views) {
        // Keeps only views the user does not own. A new list is returned and the input is left
        // unchanged.
        return views.stream().filter(v -> user.getUserId() != v.getOwnerId()).collect(Collectors.toList());
    }

    /**
     * Creates a ProxyClientFactory with a ChannelCache with local host preferred service discovery
     * @return ProxyClientFactory
     */
    public ProxyClientFactory createProxyClientFactory() {
        // Each call builds a new ChannelCache. Both constructor-held channel fields are null for
        // test-constructor instances.
        return new ProxyClientFactory(new ChannelCache(m_managedChannelPairFactory, m_serviceDiscovery), m_app.getAllProperties());
    }

    /**
     * Whether the given object type refers to a view.
     */
    private static Boolean isViewType(String objectType) {
        // Exact, case-sensitive match. A null objectType throws NullPointerException. The Boolean
        // result is unboxed where it is used.
        return objectType.equals(VIEW_OBJECT_TYPE);
    }
}
