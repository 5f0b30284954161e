/*
 * Turns HTTP requests about customized views into parameter objects for ICustomizedViewService and
 * returns the service's response object to the caller. Each public method wraps the request
 * parameter map in SimpleParams and takes the session cookie from State rather than from the
 * request. It then fills one params object, calls one service method and copies that response's
 * status onto the servlet response. Save and update build their params through the same private
 * helper, so both read the same request fields with the same defaults. A missing cvId or sheet_id
 * is passed on as null rather than rejected here, which leaves validation to the service.
 */
package com.elverel.controller.vizql.customizedview;

import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.VizqlController;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.customizedview.DestroyCustomizedViewParams;
import com.elverel.model.vizql.service.customizedview.DestroyCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewParams;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewsParams;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewsResponse;
import com.elverel.model.vizql.service.customizedview.ICustomizedViewService;
import com.elverel.model.vizql.service.customizedview.SaveCustomizedViewParams;
import com.elverel.model.vizql.service.customizedview.SaveCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.SetDefaultCustomizedViewParams;
import com.elverel.model.vizql.service.customizedview.SetDefaultCustomizedViewResponse;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.web.utils.SimpleParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomizedViewController extends VizqlController {

    /**
     * Set once by the constructor; every public method forwards exactly one call to it and never
     * replaces it.
     */
    private final ICustomizedViewService m_customizedViewService;

    @Autowired
    public CustomizedViewController(IAppConfig app,
                                    MessageHelper messageHelper,
                                    ViewerLocalizationHelper viewerLocalizationHelper,
                                    ICustomizedViewService customizedViewService) {

        // The base class keeps the config and the two helpers; the m_logger used by
        // saveCustomizedView is inherited from it rather than declared here.
        super(app,
              messageHelper,
              viewerLocalizationHelper);

        m_customizedViewService = customizedViewService;
    }

    public SetDefaultCustomizedViewResponse setDefaultCustomizedView(IAuthenticatedUser authUser,
                                                                     String sessionId,
                                                                     HttpServletRequest request,
                                                                     HttpServletResponse response) throws Exception {

        SimpleParams requestParams = new SimpleParams(request.getParameterMap());
        // The cookie comes from State, not from this request's parameters, so a client cannot
        // supply it as a query or form field.
        String cookie = State.getWgSessionCookie();
        String sheetId = requestParams.getString("sheet_id", null);
        // getInteger with a null default keeps an absent cvId as null instead of 0, so the service
        // can tell "no id" apart from an id of 0.
        Integer cvId = requestParams.getInteger("cvId", null);

        SetDefaultCustomizedViewParams p = new SetDefaultCustomizedViewParams(sessionId, sheetId, cookie, cvId);
        SetDefaultCustomizedViewResponse res = m_customizedViewService.setDefaultCustomizedView(authUser, p);
        // The HTTP status always mirrors the service result, so a service-level failure that
        // returns normally still reaches the client as that status while the body object is
        // returned to the caller.
        response.setStatus(res.status);

        return res;
    }

    public GetCustomizedViewsResponse getCustomizedViews(IAuthenticatedUser authUser,
                                                         String sessionId,
                                                         HttpServletRequest request,
                                                         HttpServletResponse response) throws Exception {

        SimpleParams requestParams = new SimpleParams(request.getParameterMap());
        String sheetId = requestParams.getString("sheet_id", null);
        String cookie = State.getWgSessionCookie();

        // Only the sheet, session and cookie are passed, with no cvId, because this call lists the
        // views for a sheet rather than fetching one.
        GetCustomizedViewsParams p = new GetCustomizedViewsParams(sessionId, sheetId, cookie);
        GetCustomizedViewsResponse res = m_customizedViewService.getCustomizedViews(authUser, p);
        response.setStatus(res.status);

        return res;
    }

    public GetCustomizedViewResponse getCustomizedView(IAuthenticatedUser authUser,
                                                       String sessionId,
                                                       HttpServletRequest request,
                                                       HttpServletResponse response) throws Exception {

        SimpleParams requestParams = new SimpleParams(request.getParameterMap());
        Integer customizedViewId = requestParams.getInteger("cvId", null);
        String cookie = State.getWgSessionCookie();

        // This constructor takes the cookie before the id and has no sheet id, unlike the
        // set-default params, so the view is looked up by cvId alone.
        GetCustomizedViewParams params = new GetCustomizedViewParams(sessionId, cookie, customizedViewId);
        GetCustomizedViewResponse res = m_customizedViewService.getCustomizedView(authUser, params);
        response.setStatus(res.status);

        return res;
    }

    private SaveCustomizedViewParams createSaveCustomizedViewParams(String sessionId,
                                                                    HttpServletRequest request,
                                                                    HttpServletResponse response) throws Exception {

        SimpleParams requestParams = new SimpleParams(request.getParameterMap());
        String cookie = State.getWgSessionCookie();
        String sheetId = requestParams.getString("sheet_id", null);
        Integer cvId = requestParams.getInteger("cvId", null);

        // Create, save, and update share same params, except name and is shared, which may have null
        // values if update is being performed without them
        SaveCustomizedViewParams params = new SaveCustomizedViewParams(sessionId, sheetId, cookie, cvId);
        params.name = requestParams.getString("name", null);
        params.isShared = requestParams.getBoolean("shared", null);
        // Unlike name and shared, an omitted hidden flag becomes false rather than null, so an
        // update without it still sends an explicit false.
        params.isHidden = requestParams.getBoolean("hidden", false);
        // The default is the int value of ByUserManually mapped back through fromIntValue; for
        // example a request with no createdByFeature yields ByUserManually.
        params.createdByFeature = ICustomizedView.CreatedByFeature.fromIntValue(
                requestParams.getInteger("createdByFeature", ICustomizedView.CreatedByFeature.ByUserManually.getValue()));

        return params;
    }

    public SaveCustomizedViewResponse saveCustomizedView(IAuthenticatedUser authUser,
                                                         String sessionId,
                                                         HttpServletRequest request,
                                                         HttpServletResponse response) throws Exception {

        SaveCustomizedViewParams params = createSaveCustomizedViewParams(sessionId, request, response);

        // viewName is not set by the helper above, so this logs whatever the params constructor
        // leaves in it.
        m_logger.info("Customized view saving requested. Id: '{}'. Name: '{}'. CreatedByFeature: '{}'. View name: '{}'.",
                params.cvId, params.name, params.createdByFeature, params.viewName);

        try {
            SaveCustomizedViewResponse res = m_customizedViewService.saveCustomizedView(authUser, params);
            response.setStatus(res.status);
            return res;
        } catch (Exception e) {
            // Only failures of views created by named sharing are logged at error level here; for
            // other features the exception passes up unlogged by this method.
            if (params.createdByFeature == ICustomizedView.CreatedByFeature.ByNamedSharing) {
                m_logger.error("saveCustomizedView failed (createdByFeature: 'ByNamedSharing'). ", e);
            }
            // The exception is rethrown unchanged, so no status is set on the response along this
            // path and the caller's error handling decides the outcome.
            throw e;
        }
    }

    public SaveCustomizedViewResponse updateCustomizedView(IAuthenticatedUser authUser,
                                                           String sessionId,
                                                           HttpServletRequest request,
                                                           HttpServletResponse response) throws Exception {

        SaveCustomizedViewParams params = createSaveCustomizedViewParams(sessionId, request, response);

        // Update receives the same params as save, so an omitted name or shared arrives at the
        // service as null and an omitted hidden as false.
        SaveCustomizedViewResponse res = m_customizedViewService.updateCustomizedView(authUser, params);
        response.setStatus(res.status);

        return res;
    }

    public DestroyCustomizedViewResponse destroyCustomizedView(IAuthenticatedUser authUser,
                                                               HttpServletRequest request,
                                                               HttpServletResponse response) throws Exception {

        SimpleParams requestParams = new SimpleParams(request.getParameterMap());
        String cookie = State.getWgSessionCookie();
        Integer cvId = requestParams.getInteger("cvId", null);

        // Destroy takes no session or sheet id; the params hold only the cookie and the possibly
        // null cvId.
        DestroyCustomizedViewParams params = new DestroyCustomizedViewParams(cookie, cvId);

        DestroyCustomizedViewResponse res = m_customizedViewService.destroyCustomizedView(authUser, params);
        response.setStatus(res.status);

        return res;
    }

}
