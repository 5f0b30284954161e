/*
 * Sets up an admin view on a newly built session and returns a response flagged as an admin view.
 * initializeVqlSession prepares the builder and build() creates the session. The new session's id
 * is written back into params and recorded via State before doSharedSetup runs, because the shared
 * setup receives params through UpdateSessionParams. After shared setup the session is finalized
 * and the standard response is built. The admin flag is then set and subscriptions and data alerts
 * are switched off, whatever getSetupViewResponse returned for those fields.
 */
package com.elverel.model.vizql.service.viewer.setupview.adminview;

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
import com.elverel.model.vizql.service.viewer.setupview.SetupForViewResponseFactory;
import com.elverel.model.vizql.service.viewer.setupview.SetupView;
import com.elverel.model.vizql.service.viewer.setupview.UpdateSessionParams;
import com.elverel.model.vizql.service.viewer.setupview.UpdateSessionResponse;
import com.elverel.model.vizql.service.viewer.setupviewparams.adminview.SetupForAdminViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionBuilder;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.State;

/**
 * Contains logic for constructing a SetupForViewResponse for admin view requests.
 */
public class AdminViewSetup extends SetupView<SetupForAdminViewParams>
{
  public AdminViewSetup(final IAppConfig app
                  , IOnlineFeatureService featureService
                  , LinkUtils linkUtils
                  , IKeychainService keychainService
                  , IExtractStorageService extractStorageService
                  , IUserService userService
                  , IGroupService groupService
                  , IVizqlSessionService iVizqlSessionService
                  , ISiteService siteService
                  , SetupForViewResponseFactory setupForViewResponseFactory
                  , IExtractOperationService extractOperationService
                  , IProjectService projectService
                  , IAuthorizationService authorizationService
                  )
  {
    super(app, featureService, linkUtils, keychainService, extractStorageService,
        userService, groupService, iVizqlSessionService, siteService,
        setupForViewResponseFactory, extractOperationService, projectService, authorizationService);

  }

  @Override
  public SetupForViewResponse setupView(
      final IAuthenticatedUser authUser,
      final ISite site,
      IVizqlSessionBuilder iSessionBuilder,
      final SetupForAdminViewParams params,
      final FetchViewResponse fvr
  ) throws Exception
  {
    // Must run before build(), since it prepares the builder that build() turns into the session.
    initializeVqlSession(authUser, site, iSessionBuilder, fvr, params);
    IImmutableVizqlSession session = iSessionBuilder.build();
    // The caller's session id is overwritten with the new session's id, so the later steps, which
    // read params, all refer to this session.
    params.sessionId = session.getSessionId();

    // Records the new id through State before shared setup starts, keeping the order: build,
    // assign, record, then setup.
    State.setVqlSession(params.sessionId);

    final UpdateSessionParams updateSessionParams = new UpdateSessionParams(params, fvr);
    final UpdateSessionResponse updateSessionResponse = doSharedSetup(updateSessionParams);
    // Finalize uses the id taken straight from the built session, which equals params.sessionId
    // after the assignment above.
    updateSessionResponse.setupSessionResponse = finalizeSetup(session.getSessionId());

    SetupForViewResponse sfvp = getSetupViewResponse(params, fvr, updateSessionResponse);

    // Admin views are marked as such and allow no subscriptions or data alerts.
    sfvp.isAdminView = true;
    sfvp.allowSubscriptions = false;
    sfvp.allowDataAlert = false;

    return sfvp;
  }
}
