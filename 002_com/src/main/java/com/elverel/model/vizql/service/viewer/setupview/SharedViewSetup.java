/*
 * Sets up a VizQL session for a shared view and fills the response with the shared view's details.
 * setupView names the session cache from the shared view's guid and update time, and loads the
 * shared view's stored text as the CV_DATA of the view's sheet. It also enables customized views,
 * sets the stateful URL guid from params, and turns off the static-image update before building.
 * finishSetupView then runs the shared setup, the URL-link step and finalization. After that it
 * fills in the primary content URL when it is missing, puts the shared view's guid on every ensure
 * response, and sets the parent id, with tabs hidden.
 */
package com.elverel.model.vizql.service.viewer.setupview;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUserService;
import com.elverel.model.vizql.service.session.EnsureResponse;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.session.SetupForViewResponse;
import com.elverel.model.vizql.service.viewer.SetupForSharedViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.CacheKeyGenerator;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionBuilder;
import com.elverel.model.vizql.session.SheetAttributeNames;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.session.VqlSessionId;

/**
 * Setup strategy typed on SetupForSharedViewParams; the constructor passes every collaborator
 * straight to SetupView.
 */
public class SharedViewSetup extends SetupView<SetupForSharedViewParams> {

    public SharedViewSetup(IAppConfig appConfig,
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
     * Called only after the session is built. fvr.sharedView must be non-null, because its URL,
     * guid and id are all read below.
     */
    private SetupForViewResponse finishSetupView(ISite site,
                                                 VqlSessionId sessionId,
                                                 SetupForSharedViewParams params,
                                                 FetchViewResponse fvr)
            throws Exception {
        final UpdateSessionParams updateSessionParams = new UpdateSessionParams(params, fvr);
        // The UpdateSessionResponse returned here is filled in by setupUrlLinks and finalizeSetup
        // and then read for its ensure responses.
        final UpdateSessionResponse updateSessionResponse = doSharedSetup(updateSessionParams);
        final SharedView sharedView = fvr.sharedView;
        
        setupUrlLinks(updateSessionParams, updateSessionResponse);
        updateSessionResponse.setupSessionResponse = finalizeSetup(sessionId);
        SetupForViewResponse sfvr = getSetupViewResponse(params, fvr, updateSessionResponse);
        // The shared view's URL is used only when the computed one is null or "", so a non-empty
        // computed URL is kept.
        if (Strings.isNullOrEmpty(sfvr.primaryContentUrl)) {
            sfvr.primaryContentUrl = sharedView.getPrimaryContentUrl();
        }
        final String guid = sharedView.getGuid();

        // Every ensure response gets the same guid; when the map is empty, nothing changes.
        for (EnsureResponse e : updateSessionResponse.ensureResponseMap.values()) {
            e.guid = guid;
        }

        // The parent id is the shared view's id as a string, and showtabs is forced to false
        // whatever getSetupViewResponse produced.
        sfvr.parentId = sharedView.getId().toString();
        sfvr.showtabs = false;
        
        return sfvr;
    }
    
    /**
     * The cache name depends only on the guid and, when present, the update time in milliseconds,
     * so updating the shared view gives the session a new name.
     */
    private void setupSharedView(IVizqlSessionBuilder sessionBuilder,
            SharedView sharedView) {
        CacheKeyGenerator<Object> cvKey = CacheKeyGenerator.newGenerator();
        cvKey.add("guid", sharedView.getGuid());     
        if (sharedView.getUpdatedAt() != null) {
            cvKey.add("updatedAt", sharedView.getUpdatedAt().getTime());
        }
        sessionBuilder.setCvName(cvKey.toKey());
    }    
    
    @Override
    public SetupForViewResponse setupView(IAuthenticatedUser authUser, 
                                          ISite site, 
                                          IVizqlSessionBuilder sessionBuilder,
                                          SetupForSharedViewParams params,
                                          FetchViewResponse fvr) throws Exception {

        // initialize all String objects that VizQL might need.
        initializeVqlSession(authUser, site, sessionBuilder, fvr, params);
        // fvr.sharedView must be non-null here, and again below where its text is read.
        setupSharedView(sessionBuilder, fvr.sharedView);
        View view = fvr.view;
        // The shared view's stored text is attached as CV_DATA to the sheet named after fvr.view,
        // so fvr.view must be non-null.
        setSheetAttrIfNotNull(sessionBuilder, null, view.getName(), SheetAttributeNames.CV_DATA,
                fvr.sharedView.getBigText().getTxt());

        setSheetAttrForUrlLinks(sessionBuilder, fvr);
        // This is turned on without condition, unlike the customized-view path, which turns it on
        // only when a base customized view exists.
        sessionBuilder.setApplyCustomizedViews(true);
        // insert stateful url guid
        sessionBuilder.setStatefulUrlGuid(params.guid);
        // This is set false on every shared-view setup.
        sessionBuilder.setShouldUpdateSharedViewForStaticImage(false);

        // Every setter above has to run before build(), which produces an immutable session.
        IImmutableVizqlSession session = sessionBuilder.build();
        // This has to be assigned before finishSetupView builds UpdateSessionParams from params.
        params.sessionId = session.getSessionId();
        // Store the current vql-session id.
        State.setVqlSession(params.sessionId);

        return finishSetupView(site, session.getSessionId(), params, fvr);
    }

}
