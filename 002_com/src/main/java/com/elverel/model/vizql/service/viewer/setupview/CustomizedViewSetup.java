/*
 * Prepares a VizQL session for a view opened through a customized view, and builds the response
 * returned to the caller. setupView runs the common initialization first, then pushes the
 * customized-view data and a cache name into the session builder, then adds the URL-link sheet
 * attributes. After that it builds the session, stores the new session id in params and in State,
 * and passes control to finishSetupView. finishSetupView runs the shared setup, the URL-link step
 * and finalization, then stamps the current custom view's id, feature and name onto the response.
 */
package com.elverel.model.vizql.service.viewer.setupview;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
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
import com.elverel.model.vizql.service.viewer.workbookpayload.CacheKeyGenerator;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionBuilder;
import com.elverel.model.vizql.session.SheetAttributeNames;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.session.VqlSessionId;

import java.util.Map;

/**
 * Setup strategy that takes plain SetupForViewParams and passes every collaborator straight to
 * SetupView.
 */
public class CustomizedViewSetup extends SetupView<SetupForViewParams> {
    
    public CustomizedViewSetup(IAppConfig appConfig,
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
     * Called only after the session is built. doSharedSetup produces the UpdateSessionResponse
     * that setupUrlLinks and finalizeSetup then fill in, so these steps must run in this order
     * before getSetupViewResponse merges everything.
     */
    private SetupForViewResponse finishSetupView(ISite site,
                                                 VqlSessionId sessionId,
                                                 SetupForViewParams params,
                                                 FetchViewResponse fvr)
            throws Exception {
        UpdateSessionParams updateSessionParams = new UpdateSessionParams(params, fvr);
        UpdateSessionResponse updateSessionResponse = doSharedSetup(updateSessionParams);
        setupUrlLinks(updateSessionParams, updateSessionResponse);
        // Finalization is keyed by the id of the session that was just built, not by anything read
        // from params.
        updateSessionResponse.setupSessionResponse = finalizeSetup(sessionId);
        SetupForViewResponse sfvr = getSetupViewResponse(params, fvr, updateSessionResponse);
        // Without a base customized view the response carries no current-custom-view fields, and
        // the caller sees a plain view.
        if (fvr.baseCV != null) {
            sfvr.currentCustomViewId = fvr.baseCV.getId();
            sfvr.currentCustomViewCreatedByFeature = fvr.baseCV.getCreatedByFeature();
            // Hidden customized views don't expose their name
            if (!fvr.baseCV.isHidden()) {
              sfvr.currentCustomViewName = fvr.baseCV.getName();
            }
        }
        return sfvr;

    }

    /**
     * Does nothing when fvr.baseCV is null. Otherwise it writes two per-sheet attributes: the
     * serialized custom view data as CV_DATA, and each sheet's custom view id as
     * CURRENT_CUSTOM_VIEW_ID. It then sets a cache name and turns on applying customized views.
     */
    void setupCustomizedView(IVizqlSessionBuilder sessionBuilder,
                                       FetchViewResponse fvr) {
        ICustomizedView baseCV = fvr.baseCV;
        if (baseCV == null) { return; }
    
        // Pass the serialized custom views to VizQL
        for (Map.Entry<String, String> e : fvr.cvDatas.entrySet()) {
            setSheetAttrIfNotNull(sessionBuilder, null, e.getKey(), SheetAttributeNames.CV_DATA, e.getValue());
        }
    
        for (Map.Entry<String, ICustomizedView> e : fvr.cvs.entrySet()) {
            // Each value in fvr.cvs must be non-null, because getId is called on it before the
            // value is turned into a string.
            setSheetAttrIfNotNull(sessionBuilder, null, e.getKey(), SheetAttributeNames.CURRENT_CUSTOM_VIEW_ID, String.valueOf(e.getValue().getId()));
        }
    
        // The key is made from the creator id and URL id, the view id when tabs are hidden, and
        // the update time in milliseconds when there is one. For example, creator 7 with URL id
        // abc, tabs shown and no update time gives a key built from only those two parts, so every
        // view of that workbook gets the same name. Saving the customized view again changes its
        // update time and so gives a new name.
        CacheKeyGenerator<Object> cvKey = CacheKeyGenerator.newGenerator();
        cvKey.add("user", baseCV.getCreatorId()).add("name", baseCV.getUrlId());
        // When tabs are displayed the key spans the whole workbook; when they are hidden it is
        // distinct for each view.
        if (!fvr.workbook.getDisplayTabs()) {
            cvKey.add("view", baseCV.getViewId());
        }
        
        if (baseCV.getUpdatedAt() != null) {
        	cvKey.add("updatedAt", baseCV.getUpdatedAt().getTime());
        }
    
        sessionBuilder.setCvName(cvKey.toKey());
        // This flag is set only on the path where a base customized view exists, because the
        // method returns early otherwise.
        sessionBuilder.setApplyCustomizedViews(true);
    }

    /**
     * Every builder setter has to run before build(), because the built session is immutable.
     */
    @Override
    public SetupForViewResponse setupView(IAuthenticatedUser authUser, 
                                          ISite site, 
                                          IVizqlSessionBuilder sessionBuilder,
                                          SetupForViewParams params,
                                          FetchViewResponse fvr) throws Exception {
        // initial all String objects that VizQL might need.
        initializeVqlSession(authUser, site, sessionBuilder, fvr, params);
    
        setupCustomizedView(sessionBuilder, fvr);
    
        setSheetAttrForUrlLinks(sessionBuilder, fvr);
    
        // initial session ID 
        IImmutableVizqlSession session = sessionBuilder.build();
        // params.sessionId has to be set before finishSetupView, since it builds
        // UpdateSessionParams from these same params.
        params.sessionId = session.getSessionId();
    
        // Store the current vql-session id.
        State.setVqlSession(params.sessionId);

        return finishSetupView(site, session.getSessionId(), params, fvr);
    }

}
