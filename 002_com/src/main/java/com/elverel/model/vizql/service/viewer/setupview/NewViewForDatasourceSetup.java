/*
 * Sets up a VizQL session for a new view authored against a data source. It runs the common
 * initialization, sets the new-workbook flag from the view's name, and builds the session. It then
 * records the session id in params and State and runs the shared setup and finalization. No
 * customized-view data and no URL links are applied on this path.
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
import com.elverel.model.vizql.service.viewer.SetupForViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionBuilder;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.State;

/**
 * Setup strategy that takes plain SetupForViewParams and passes every collaborator straight to
 * SetupView.
 */
public class NewViewForDatasourceSetup extends SetupView<SetupForViewParams> {
    
    public NewViewForDatasourceSetup(IAppConfig appConfig,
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
     * The flag passed to setIsNewWorkbook is true only when the view name is non-empty. A view
     * named "" yields false, and fvr.view and its name must be non-null or the call throws.
     */
    @Override
    public SetupForViewResponse setupView(IAuthenticatedUser authUser, ISite site, IVizqlSessionBuilder sessionBuilder,
            SetupForViewParams params, FetchViewResponse fvr) throws Exception {

        // initial all String objects that VizQL might need.
        initializeVqlSession(authUser, site, sessionBuilder, fvr, params);

        // set isNewWorkbook from whether the view has a name.
        sessionBuilder.setIsNewWorkbook(!fvr.view.getName().isEmpty());
        // initial session ID
        IImmutableVizqlSession session = sessionBuilder.build();
        // This is assigned after build() so it holds the id the builder produced, and before
        // UpdateSessionParams copies params.
        params.sessionId = session.getSessionId();

        // Store the current vql-session id.
        State.setVqlSession(params.sessionId);

        UpdateSessionParams updateSessionParams = new UpdateSessionParams(params, fvr);
        UpdateSessionResponse updateSessionResponse = doSharedSetup(updateSessionParams);
        // Finalization runs last, once the shared setup has produced the response object that
        // holds its result.
        updateSessionResponse.setupSessionResponse = finalizeSetup(session.getSessionId());
        return getSetupViewResponse(params, fvr, updateSessionResponse);
    }
}
