/*
 * Sets up a VizQL session for an ordinary view and returns the setup response. It runs the common
 * initialization, adds the URL-link sheet attributes, and builds the session. It then records the
 * session id in params and State, and runs the shared setup, the URL-link step and finalization in
 * that order. The whole sequence runs inside a Spring transaction.
 */
package com.elverel.model.vizql.service.viewer.setupview;

import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.RequestMetrics;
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
import com.elverel.model.vizql.service.viewer.SetupForViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionBuilder;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.State;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Setup strategy that takes plain SetupForViewParams and passes every collaborator straight to
 * SetupView.
 */
public class NormalViewSetup extends SetupView<SetupForViewParams> {

    public NormalViewSetup(final IAppConfig appConfig,
                               final IOnlineFeatureService featureService,
                               final LinkUtils linkUtils,
                               final IKeychainService keychainService,
                               final IExtractStorageService extractStorageService,
                               final IUserService userService,
                               final IGroupService groupService,
                               final IVizqlSessionService vizqlSessionService,
                               final ISiteService siteService,
                               final SetupForViewResponseFactory setupForViewResponseFactory,
                               final IExtractOperationService extractOperationService,
                               final IProjectService projectService,
                               final IAuthorizationService authorizationService) {
        super(appConfig, featureService, linkUtils, keychainService,
                extractStorageService, userService, groupService,
                vizqlSessionService, siteService,
                setupForViewResponseFactory, extractOperationService,
                projectService, authorizationService);
    }


    /**
     * When called through a Spring proxy, REQUIRED joins the caller's transaction or starts a new
     * one. rollbackFor Exception.class makes checked exceptions roll it back as well, not only
     * runtime ones.
     */
    @RequestMetrics
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    @Override
    public SetupForViewResponse setupView(IAuthenticatedUser authUser, ISite site, IVizqlSessionBuilder sessionBuilder,
            SetupForViewParams params, FetchViewResponse fvr) throws Exception {
        // initialize all String objects that VizQL might need.
        initializeVqlSession(authUser, site, sessionBuilder, fvr, params);

        // Link attributes go onto the builder here, before build(), while setupUrlLinks below
        // works on the shared-setup result afterwards.
        setSheetAttrForUrlLinks(sessionBuilder, fvr);

        // initial session ID
        IImmutableVizqlSession session = sessionBuilder.build();
        // This must be set before UpdateSessionParams is constructed from params.
        params.sessionId = session.getSessionId();

        // Store the current vql-session id.
        State.setVqlSession(params.sessionId);

        final UpdateSessionParams updateSessionParams = new UpdateSessionParams(params, fvr);
        final UpdateSessionResponse updateSessionResp = doSharedSetup(updateSessionParams);

        // Needs both the params and the response from doSharedSetup, so it cannot move ahead of
        // that call.
        setupUrlLinks(updateSessionParams, updateSessionResp);

        // Finalization uses the built session's id and must come after the link step so that the
        // response it fills is complete.
        updateSessionResp.setupSessionResponse = finalizeSetup(session.getSessionId());
        return getSetupViewResponse(params, fvr, updateSessionResp);
    }

}
