/*
 * Prepares a view on a session that already exists, whose id arrives in params.sessionId, rather
 * than building a new one as AdminViewSetup does. One option table is passed through the steps:
 * setSheetAttrForDoSharedSetup and setupUrlLinks both receive it, and the native update then takes
 * it together with the capability bitmask. doSharedSetup runs between those two calls. Its
 * response feeds the link setup, receives the finalize result and is handed to the final response
 * builder. The native update comes after both calls that receive the table and before
 * finalizeSetup.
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
import com.elverel.model.vizql.session.IVizqlSessionBuilder;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.StringToStringOptionTable;
import com.elverel.nativeapi.session.VqlSessionId;

public class TransitionSessionSetup extends SetupView<SetupForViewParams>
{
  public TransitionSessionSetup(final IAppConfig app
                         , IOnlineFeatureService featureService
                         , LinkUtils linkUtils
                         , IKeychainService keychainService
                         , IExtractStorageService extractStorageService
                         , IUserService userService
                         , IGroupService groupService
                         , IVizqlSessionService sessionService
                         , ISiteService siteService
                         , SetupForViewResponseFactory setupForViewResponseFactory
                         , IExtractOperationService extractOperationService
                         , IProjectService projectService
                         , IAuthorizationService authorizationService
                         )
  {
    super(app, featureService, linkUtils, keychainService, extractStorageService,
        userService, groupService, sessionService, siteService,
        setupForViewResponseFactory, extractOperationService, projectService, authorizationService);
  }

  @Override
  public SetupForViewResponse setupView(
      final IAuthenticatedUser authUser,
      final ISite site,
      IVizqlSessionBuilder iSessionBuilder,
      final SetupForViewParams params,
      final FetchViewResponse fvr
  ) throws Exception
  {
    // Created empty here and shared by reference, so every later step that takes it works on this
    // same instance.
    final StringToStringOptionTable openTabServer3dRouting = new StringToStringOptionTable();
    // Passes null as the first argument, with the shared table and the fetched payload alongside
    // it.
    setSheetAttrForDoSharedSetup(null, openTabServer3dRouting, fvr);

    final UpdateSessionParams updateSessionParams = new UpdateSessionParams(params, fvr);
    // Shared setup runs on the bundled params and payload. Its response object is reused by
    // setupUrlLinks, gets the finalize result and is passed to getSetupViewResponse.
    final UpdateSessionResponse updateSessionResp = doSharedSetup(updateSessionParams);

    // The id is read from the caller-supplied params and is not created here, so the caller must
    // have set it before calling setupView.
    final VqlSessionId sessionId = updateSessionParams.setupViewParams.sessionId;
    setupUrlLinks(updateSessionParams, updateSessionResp, openTabServer3dRouting);

    // We dont want capabilities from parameters as those are client provided.
    final Capabilities.SetOfCapabilities capabilitiesToSet = Capabilities.getEnumCapabilities(fvr.allowedCapabilities);
    // Capabilities reach native code as a bitmask built from the fetched payload. The option table
    // handed to the preceding steps goes with them.
    NativeApi.UpdateVQLSessionDuringTransitionSessionSetup(sessionId.toString(),
            capabilitiesToSet.getBitMask(), openTabServer3dRouting);

    // Finalize runs last on the same session id. Its result is stored on the shared response
    // before that response is turned into the view response.
    updateSessionResp.setupSessionResponse = finalizeSetup(sessionId);

    return getSetupViewResponse(params, fvr, updateSessionResp);
  }

}
