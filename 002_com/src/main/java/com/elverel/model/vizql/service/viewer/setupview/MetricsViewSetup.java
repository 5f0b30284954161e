/*
 * Sets up a VizQL session for a metrics view and shapes the response for that kind of view.
 * setupView runs the common initialization, builds the session, and records its id in params and
 * State. It then runs the shared setup and finalization, and finally marks the response as a
 * metrics view with subscriptions and data alerts switched off. Unlike the customized, normal and
 * shared setups, it sets no URL-link sheet attributes and does not call setupUrlLinks.
 */
package com.elverel.model.vizql.service.viewer.setupview;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUserService;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.session.SetupForViewResponse;
import com.elverel.model.vizql.service.viewer.SetupForMetricsViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionBuilder;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.State;

/**
 * Setup strategy typed on SetupForMetricsViewParams; the constructor passes every collaborator
 * straight to SetupView.
 */
public class MetricsViewSetup extends SetupView<SetupForMetricsViewParams> {

    public MetricsViewSetup(IAppConfig appConfig,
                               IOnlineFeatureService featureService,
                               LinkUtils linkUtils,
                               IKeychainService keychainService,
                               IExtractStorageService extractStorageService,
                               IUserService userService,
                               IGroupService groupService,
                               IVizqlSessionService vizqlSessionService,
                               ISiteService siteService,
                               SetupForViewResponseFactory setupForViewResponseFactory,
                               IExtractOperationService extractOperationService,
                               IProjectService projectService,
                               IAuthorizationService authorizationService) {
        super(appConfig, featureService, linkUtils, keychainService,
                extractStorageService, userService, groupService,
                vizqlSessionService, siteService,
                setupForViewResponseFactory, extractOperationService,
                projectService, authorizationService);
    }


    /**
     * The whole flow lives in this one method, because apart from the three flags set at the end
     * it needs nothing beyond the steps shared with SetupView.
     */
    @Override
    public SetupForViewResponse setupView(IAuthenticatedUser authUser, ISite site, IVizqlSessionBuilder sessionBuilder,
            SetupForMetricsViewParams params, FetchViewResponse fvr) throws Exception {

        // initial all String objects that VizQL might need.
        initializeVqlSession(authUser, site, sessionBuilder, fvr, params);

        // initial session ID
        IImmutableVizqlSession session = sessionBuilder.build();
        // This has to be assigned before UpdateSessionParams is built from params below.
        params.sessionId = session.getSessionId();

        // Store the current vql-session id.
        State.setVqlSession(params.sessionId);

        UpdateSessionParams updateSessionParams = new UpdateSessionParams(params, fvr);
        UpdateSessionResponse updateSessionResponse = doSharedSetup(updateSessionParams);
        // doSharedSetup must come first, because finalizeSetup's result is stored on the response
        // object that doSharedSetup returned.
        updateSessionResponse.setupSessionResponse = finalizeSetup(session.getSessionId());
        SetupForViewResponse sfvp = getSetupViewResponse(params, fvr, updateSessionResponse);
        // These three assignments come after getSetupViewResponse, so they override whatever it
        // set for these fields.
        sfvp.isMetricsView = true;
        sfvp.allowSubscriptions = false;
        sfvp.allowDataAlert = false;
        return sfvp;
    }
}
