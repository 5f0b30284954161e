/*
 * Serves customized-view requests for a viz session: listing, fetching, setting a default, saving,
 * updating and deleting saved states of a view. Most handlers first refuse service when the public
 * setting is on. Most then read the base view's id from the session through the internal command
 * service and load that view through the workbook service. Saves, updates and default changes fan
 * out over every view of the workbook when it shows tabs, and the copies of one customized view
 * are linked by a urlId shared per creator. Most failures come back as a response status and
 * localized message, and saves also report attributes and errors to monitoring.
 */
package com.elverel.model.vizql.service.customizedview;

import com.google.common.annotations.VisibleForTesting;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.CustomizedViewParams;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.exception.MissingViewException;
import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.exception.customizedview.CustomizedViewUnavailableException;
import com.elverel.model.vizql.service.command.IInternalCommandService;
import com.elverel.model.vizql.service.session.BaseResponse;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.session.UserVo;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.dll.VQLSessionPtr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
public class CustomizedViewService implements ICustomizedViewService {
    protected Logger m_logger = LoggerFactory.getLogger(CustomizedViewService.class);

    /**
     * Transaction name that saveCustomizedView gives the current monitoring transaction before it
     * reports the request attributes.
     */
    static final String NEWRELIC_TRANSACTION_NAME = "/saveCustomizedView";
    /**
     * Creating features whose hidden customized views still get a thumbnail;
     * saveSingleCustomizedView checks a hidden save's createdByFeature against this set, while
     * visible saves get one regardless.
     */
    private static Set<ICustomizedView.CreatedByFeature> s_hiddenButNeedThumbnailViews = Stream
        .of(ICustomizedView.CreatedByFeature.ByNamedSharing, ICustomizedView.CreatedByFeature.ByMetrics)
        .collect(Collectors.toCollection(HashSet::new));

    /**
     * Turns message codes into the text placed in each response's msg, and into the messages of
     * the exceptions thrown here.
     */
    @Autowired(required=false)
    MessageHelper m_messageHelper;

    /**
     * Supplies the public.enabled switch, the RemoveCustomViewsThumbnails feature flag and the
     * accessed-at timeout used below.
     */
    @Autowired
    IAppConfig m_app;

    @Autowired
    IUserService m_userService;

    @Autowired
    IWorkbookService m_workbookService;

    /**
     * Persistence for customized views: lookup by id, urlId and name, defaults, ownership, text
     * and thumbnail storage, and deletion.
     */
    @Autowired
    ICustomizedViewDataService m_customizedViewService;

    /**
     * Maps the user cookie carried in request params to a session in resolveUser.
     */
    @Autowired
    IVizqlSessionService m_sessionService;

    /**
     * Runs commands against the native viz session: reading sheet attributes, ensuring layouts,
     * serializing customized-view text and writing thumbnails.
     */
    @Autowired
    IInternalCommandService m_internalCommandService;

    @Autowired
    IAuthorizationService m_authorizationService;

    //
    // Utility functions //
    //

    private int getBaseViewId(VQLSessionPtr sessionPtr, String sessionId, String viewName) throws MissingViewException {
        // The session reports the base sheet's VIEW_ID attribute as a string; null or empty means
        // the session has no base view for viewName.
        String viewIdStr = m_internalCommandService.getBaseSheetAttribute(sessionPtr, sessionId, viewName, "VIEW_ID");

        if (viewIdStr == null || viewIdStr.isEmpty()) {
            m_logger.error("Session not setup correctly.");
            throw new MissingViewException();
        }
        // A non-numeric attribute makes parseInt throw NumberFormatException, which neither this
        // method nor callers catching only MissingViewException handle.
        return Integer.parseInt(viewIdStr);
    }

    private IView getBaseView(VQLSessionPtr sessionPtr, IAuthenticatedUser authUser, String sessionId, String viewName) throws MissingViewException {
        int baseViewId = getBaseViewId(sessionPtr, sessionId, viewName);

        // A null result from the lookup made as authUser is reported as MissingViewException, the
        // same way as a missing id.
        IView baseView = m_workbookService.findViewById(authUser, baseViewId);
        if (baseView == null) {
            m_logger.error("View not found in session: viewId=" + baseViewId);
            throw new MissingViewException();
        }

        return baseView;
    }

    private UserVo createVo(IAuthenticatedUser authUser, IUser user) {
        // A null user, such as a creator the lookup did not return, yields a null owner rather
        // than an empty object.
        if (user == null) return null;

        UserVo userVo = new UserVo();
        userVo.id = user.getId();
        userVo.friendlyName = user.getSystemUser().getFriendlyName();
        // Because the username is not a site-visible property, we need to perform an operation-based authorization
        // check before we retrieve it.
        userVo.username = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getCustomizedViewUserName(authUser, user.getId()));
        return userVo;
    }

    /**
     * Builds one vo per customized view in list order, memoizing start-view sheet ids and owner
     * vos so each distinct startViewId and creatorId is resolved once. For example, five views by
     * two creators cost two user lookups, and the later views copy the cached owners. A stored
     * null reads the same as an absent key, so an id whose lookup gave null is resolved again when
     * it next appears.
     */
    private CustomizedViewVo[] createVos(IAuthenticatedUser authUser, List<ICustomizedView> customizedViews) {
        CustomizedViewVo[] vos = new CustomizedViewVo[customizedViews.size()];
        Map<Integer, String> startViewIdMap = new HashMap<>();
        Map<Integer, UserVo> userVoMap = new HashMap<>();

        for (int i = 0; i < vos.length; i++) {
            ICustomizedView cv = customizedViews.get(i);

            // generate a lazy start view id if necessary.
            boolean generateStartViewId = startViewIdMap.get(cv.getStartViewId()) == null;
            boolean generateOwner = userVoMap.get(cv.getCreatorId()) == null;

            // createVo fills startViewId and owner only when asked; otherwise they stay null until
            // copied from the maps just below.
            vos[i] = createVo(authUser, cv, generateStartViewId, generateOwner);

            if (generateStartViewId) {
                startViewIdMap.put(cv.getStartViewId(), vos[i].startViewId);
            } else {
                vos[i].startViewId = startViewIdMap.get(cv.getStartViewId());
            }

            if (generateOwner) {
                userVoMap.put(cv.getCreatorId(), vos[i].owner);
            } else {
                // The cached UserVo instance is shared by every vo with the same creator.
                vos[i].owner = userVoMap.get(cv.getCreatorId());
            }
        }

        return vos;
    }

    /**
     * Copies the plain fields of cv and, when the flags ask for it, resolves the start view to its
     * sheet id and the creator to a UserVo, both as authUser. A start view that the lookup does
     * not return leaves startViewId null.
     */
    private CustomizedViewVo createVo(IAuthenticatedUser authUser, ICustomizedView cv, boolean generateStartViewId,
                                      boolean generateOwner) {
        if (cv == null) return null;

        CustomizedViewVo vo = new CustomizedViewVo();
        vo.id = cv.getId();
        vo.isPublic = cv.getShared();
        // A null createdByFeature would throw NullPointerException here; the vo carries the enum's
        // getValue, not its name.
        vo.createdByFeature = cv.getCreatedByFeature().getValue();
        vo.name = cv.getName();
        vo.urlId = cv.getUrlId();

        if (generateStartViewId && cv.getStartViewId() != null) {
            IView startView = m_workbookService.findViewById(authUser, cv.getStartViewId());
            if (startView != null) {
                // The vo exposes the view's sheet id, not its repository id, as startViewId.
                vo.startViewId = startView.getSheetId();
            }
        }

        if (generateOwner) {
            // Because we are trying to retrieve information about another user, we need to ensure that the authorized
            // user has capabilities to perform this operation before we return the user information to the authorized
            // user.
            IUser creator = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, cv.getCreatorId()));
            vo.owner = createVo(authUser, creator);
        }

        vo.repoThumbnailDataId = cv.getRepositoryThumbnailDataId();
        vo.thumbnailId = cv.getThumbnailId();
        vo.luid = cv.getLuid();

        return vo;
    }

    /**
     * Guard called first by every request handler here except canUpdateAccessedAt: with
     * public.enabled set, the request fails with CustomizedViewUnavailableException instead of
     * producing a response.
     */
    private void ensureNotPublic() throws VizqlException {
        if (m_app.getBool("public.enabled")) {
            throw new CustomizedViewUnavailableException(m_messageHelper.getString(Code.SESSION_S_CUSTOMIZED_VIEWS_UNAVAIL));
        }
    }

    //
    // GetCustomizedViews //
    //

    /**
     * Returns the set of customized views available for the base view in the given user's site.  This includes shared
     * customized views and customized views owned by the given user.
     */
    @Override
    @WithSession
    public GetCustomizedViewsResponse getCustomizedViews(IAuthenticatedUser authUser, GetCustomizedViewsParams params)
            throws Exception {

        ensureNotPublic();
        GetCustomizedViewsResponse responseVo = new GetCustomizedViewsResponse();

        Integer baseViewId;
        try {
            baseViewId = getBaseViewId(params.session, params.getSessionIdString(), params.viewName);
        }  catch (MissingViewException mve) {
            // A missing base view id is reported as INTERNAL_SERVER_ERROR.
            setInternalServerError(Code.SESSION_S_INVALID_CV, responseVo);
            return responseVo;
        }

        int userId = authUser.getUserId();

        // The list is converted in the order the data service returns it.
        List<ICustomizedView> customizedViews = m_customizedViewService.getVisibleCustomizedViews(authUser, baseViewId);

        CustomizedViewVo[] vos = createVos(authUser, customizedViews);

        responseVo.customizedViews = vos;

        // The default is looked up per base view id and user; if there is none,
        // defaultCustomizedViewId stays null and the status is still 200.
        ICustomizedView defaultCv = m_customizedViewService.getDefault(baseViewId, userId);
        responseVo.defaultCustomizedViewId = defaultCv == null ? null : Integer.valueOf(defaultCv.getId());
        responseVo.status = HttpServletResponse.SC_OK;

        return responseVo;
    }

    //
    // GetCustomizedView //
    //

    @Override
    @WithSession
    public GetCustomizedViewResponse getCustomizedView(IAuthenticatedUser authUser, GetCustomizedViewParams params)
            throws Exception {

        // > Customized views are unavailable on public servers.
        ensureNotPublic();
        GetCustomizedViewResponse response = new GetCustomizedViewResponse();

        // The lookup is by cv id alone, so the base view in the session plays no part in this
        // request.
        ICustomizedView cv = m_customizedViewService.findCustomizedView(authUser, params.cvId);

        // > If the customized view does not exist return an 404 (NOT_FOUND) response.
        if (cv == null) {
            setStatusAndMessage(HttpServletResponse.SC_NOT_FOUND, Code.SESSION_S_CUSTOMIZED_VIEWS_UNKNOWN, response);
            return response;
        }

        // Read access is checked against the customized view's start view, so a view that was
        // found can still get a 403.
        boolean canSeeStartView = m_authorizationService.userHasCapabilityForContent(authUser, AuthorizableType.VIEW,
                        cv.getStartViewId(), Cap.read);

        // > If the user does not have permissions to see the customized view's original view, return an 403 (FORBIDDEN)
        // > response.
        if (!canSeeStartView) {
            setStatusAndMessage(HttpServletResponse.SC_FORBIDDEN, Code.SESSION_S_CUSTOMIZED_VIEWS_UNAVAIL, response);
            return response;
        }

        response.cv = createVo(authUser, cv, true, true);
        response.status = HttpServletResponse.SC_OK;
        return response;
    }

    //
    // SetDefaultCustomizedView //
    //

    @Override
    @WithSession
    public SetDefaultCustomizedViewResponse setDefaultCustomizedView(IAuthenticatedUser authUser, SetDefaultCustomizedViewParams params)
            throws Exception {
        ensureNotPublic();
        SetDefaultCustomizedViewResponse response = new SetDefaultCustomizedViewResponse();

        IView baseView = null;
        try {
            baseView = getBaseView(params.session, authUser, params.getSessionIdString(), params.viewName);
        } catch (MissingViewException e) {
            setInternalServerError(Code.SESSION_S_INVALID_CV, response);
            return response;
        }

        // The acting user comes from the user cookie in params, not from authUser. A missing
        // session resolves to the site's guest, which the next check rejects by throwing rather
        // than by setting a status.
        IUser user = resolveUser(params.userCookie);

        if (user.isGuest())
            throw new FailedAuthorizationException(m_messageHelper.getString(Code.SESSION_S_CUSTOMIZED_VIEWS_FEATURE_DENIED));

        // A null cvId and a customized view that cannot be found both lead to clearing the
        // default.
        ICustomizedView baseCv = null;
        if (params.cvId != null) {
            baseCv = m_customizedViewService.findCustomizedView(authUser, params.cvId);
        }

        Collection<IView> views = getViewsForCustomizedView(baseView);

        // For each view in the set, with no base view the user's default is cleared. Otherwise the
        // sibling that shares the base view's creator and urlId becomes the user's default, and a
        // view with no such sibling keeps its current default. For example, a three-view tabbed
        // workbook where the view was saved on two views gets two defaults set.
        for (IView view : views) {
            if (baseCv == null) {
                m_customizedViewService.clearDefault(view.getId(), user.getId());
            } else {
                ICustomizedView cv = m_customizedViewService.findCustomizedViewByUrlId(view.getId(),
                        baseCv.getCreatorId(), baseCv.getUrlId());
                if (cv != null) {
                    m_customizedViewService.setDefault(user.getId(), cv);
                }
            }
        }
        // Only the base view is returned, so clearing the default yields a 200 with defaultCv
        // null.
        if (baseCv != null) {
            response.defaultCv = createVo(authUser, baseCv, true, true);
        }
        response.status = HttpServletResponse.SC_OK;

        return response;
    }

    //
    // SaveCustomizedView //
    //

    private boolean validateSavePermissions(IUser user, ICustomizedView cv, SaveCustomizedViewResponse resp) {
        /*
         * Validate current user can save customized views in this site (site privilege) and
         * that we are not overwriting someone else's view (if the view already exists)
         */
        if (user.isUnlicensed() || user.isGuest()) {
            // Unlicensed and guest users are refused before ownership is checked. Each failure
            // sets a 500 with its own code on resp and returns false, and the caller returns resp
            // unchanged.
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_FEATURE_DENIED, resp);
            return false;
        }

        // An existing customized view may be overwritten only by its owner; a new save (cv null)
        // skips this check.
        if (cv != null && !m_customizedViewService.isUserCVOwner(user.getId(), cv)) {
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_NOT_OWNER, resp);
            return false;
        }

        return true;
    }

    /**
     * Checks three things in order: the share_view capability for authUser through the
     * authorization service, then the session's SHARE_VIEW capability but only for a shared save,
     * then ownership. Every failure sets a 500, and the first two share the FEATURE_DENIED code.
     */
    private boolean validateSavePermissions(IAuthenticatedUser authUser, SaveCustomizedViewParams params, ICustomizedView cv, SaveCustomizedViewResponse resp) {
        /*
         * Validate current user can save customized views in this site (site privilege),
         * may share the customized view if it is shared,
         * and that we are not overwriting someone else's view (if the view already exists)
         */
        if (!m_authorizationService.userHasCapability(authUser, authUser.getUserId(), Cap.share_view)) {
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_FEATURE_DENIED, resp);
            return false;
        }

        if (params.isShared != null && params.isShared &&
                !Capabilities.hasCapability(params.session, params.getSessionIdString(), Capabilities.SHARE_VIEW)) {
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_FEATURE_DENIED, resp);
            return false;
        }

        if (cv != null && !m_customizedViewService.isUserCVOwner(authUser.getUserId(), cv)) {
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_NOT_OWNER, resp);
            return false;
        }

        return true;
    }

    /**
     * A null name means no rename and passes without checks. A blank name fails only when it
     * differs from the current name, and a name already used by another of this user's views on
     * baseView fails as a duplicate. Example: renaming view 7 to its own name finds view 7 itself,
     * the ids match, and it passes; saving a new view named Q1 when view 9 is already Q1 fails.
     */
    private boolean validateCvName(Integer userId, IView baseView, ICustomizedView cv,
            SaveCustomizedViewParams params, BaseResponse resp) {
        if (params.name == null) {
            return true;
        }

        boolean nameChanged = cv == null || !cv.getName().equals(params.name);
        if (nameChanged && params.name.trim().isEmpty()) {
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_NAME_EMPTY, resp);
            return false;
        }

        ICustomizedView existingCv = m_customizedViewService.findCustomizedViewByName(baseView, userId, params.name);
        if (existingCv != null && (cv == null || cv.getId() != existingCv.getId())) {
            // Unlike setInternalServerError, this message is formatted with the rejected name as
            // an argument.
            resp.msg = m_messageHelper.getString(Code.SESSION_S_CUSTOMIZED_VIEWS_DUPLICATE_NAME, params.name);
            resp.status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            return false;
        }

        return true;
    }

    @Override
    @WithSession
    @Trace(dispatcher=true)
    public SaveCustomizedViewResponse saveCustomizedView(IAuthenticatedUser authUser, SaveCustomizedViewParams params) throws Exception {
        // The transaction is renamed and tagged with the request parameters before the helper
        // runs, so any error the helper records carries them.
        Monitoring.updateName(NEWRELIC_TRANSACTION_NAME);
        reportParametersToNewRelic(params);
        return saveCustomizedViewHelper(authUser, params);
    }

    /**
     * Only non-null parameters are reported, and the id and booleans are sent as strings.
     */
    private void reportParametersToNewRelic(SaveCustomizedViewParams params) {
        if (params.cvId != null) {
            Monitoring.setAttribute("CustomViewId", params.cvId.toString());
        }
        if (params.createdByFeature != null) {
            Monitoring.setAttribute("CreatedByFeature", params.createdByFeature.getName());
        }
        if (params.isHidden != null) {
            Monitoring.setAttribute("IsHidden", params.isHidden.toString());
        }
        if (params.isShared != null) {
            Monitoring.setAttribute("isShared", params.isShared.toString());
        }
        if (params.viewName != null) {
            Monitoring.setAttribute("ViewName", params.viewName);
        }
    }

    @VisibleForTesting
    public SaveCustomizedViewResponse saveCustomizedViewHelper(IAuthenticatedUser authUser, SaveCustomizedViewParams params) throws Exception {
        ensureNotPublic();
        SaveCustomizedViewResponse response = new SaveCustomizedViewResponse();

        IView baseView = null;
        try {
            baseView = getBaseView(params.session, authUser, params.getSessionIdString(), params.viewName);
        } catch (MissingViewException e) {
            setInternalServerError(Code.SESSION_S_INVALID_CV, response);
            noticeSaveCustomizedViewError("Invalid Session", e);
            return response;
        }

        ICustomizedView baseCv = null;
        if (params.cvId != null) {
            baseCv = m_customizedViewService.findCustomizedView(authUser, params.cvId);
        }

        // getBaseView ran as authUser, but the permission and name checks below use the
        // cookie-resolved user and its id.
        IUser user = resolveUser(params.userCookie);
        Integer userId = user.getId();

        if (!validateSavePermissions(user, baseCv, response)) {
            noticeSaveCustomizedViewError("Validate Save Permissions Failed");
            return response;
        }
        if (!validateCvName(userId, baseView, baseCv, params, response)) {
            noticeSaveCustomizedViewError("Validate CV Name Failed");
            return response;
        }

        // urlId links the copies of one customized view across the workbook's views. An existing
        // view keeps its urlId so the save overwrites it, a new hidden view gets a random one, and
        // a new named view derives it from the name.
        String urlId;
        if (baseCv != null) {
            urlId = baseCv.getUrlId();
        } else if (isViewHidden(params)) {
            // A new hidden customized view gets its urlId generated from a random UUID.
            urlId = m_customizedViewService.generateUrlId(baseView, userId, UUID.randomUUID().toString());
        } else if (params.name != null) {
            urlId = m_customizedViewService.generateUrlId(baseView, userId, params.name);
        } else {
            // A new visible customized view without a name is reported as a 'duplicate name' error.
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_DUPLICATE_NAME, response);
            noticeSaveCustomizedViewError("Duplicate Name");
            return response;
        }

        Collection<IView> views = getViewsForCustomizedView(baseView);
        // Holds the per-view timing sums and maxima gathered by the loop and reported once after
        // it.
        SaveCVPerformanceMetrics m = new SaveCVPerformanceMetrics();
        // saveSingleCustomizedView returns null on success. A non-null response for an unknown
        // layout ends the request at once: earlier views stay saved and metrics are not reported.
        // An IOException is recorded and then rethrown.
        for (IView view : views) {
            try {
                SaveCustomizedViewResponse singularSaveCustomizedViewResponse =
                    saveSingleCustomizedView(params, view, baseView, user, urlId, m);
                if (singularSaveCustomizedViewResponse == null) {
                    continue;
                } else {
                    return singularSaveCustomizedViewResponse;
                }
            } catch (IOException e) {
                noticeSaveCustomizedViewError("SaveSingleCustomizedView Failed", e);
                throw e;
            }
        }
        reportSaveMetricsToNewRelic(views.size(), m);

        // The view returned is the copy on the base view, read back after saving so the vo shows
        // stored values, and found by the resolved user's id and the urlId chosen above.
        ICustomizedView cv = m_customizedViewService.findCustomizedViewByUrlId(baseView.getId(), userId, urlId);
        setStatusAndMessage(HttpServletResponse.SC_OK, Code.SESSION_S_SUCCESSFUL_SAVE, response);

        response.cv = createVo(authUser, cv, true, true);

        // Make sure the saving user is a member of this site.
        m_userService.ensureSiteMembership(authUser);
        return response;
    }

    /**
     * Millisecond sums and maxima for each phase of one save request; the sums divided by the view
     * count become the averages.
     */
    private class SaveCVPerformanceMetrics {
        long m_totalDatabaseTime = 0;
        long m_maxDatabaseTime = 0;

        long m_totalSerializationTime = 0;
        long m_maxSerializationTime = 0;

        long m_totalTime = 0;
        long m_maxTime = 0;
    }

    /**
     * Averages use integer division; for example, 250 ms total over 3 views reports 83. With no
     * views the totals and maxima are still sent, but the averages are skipped to avoid dividing
     * by zero.
     */
    private void reportSaveMetricsToNewRelic(int numViews, SaveCVPerformanceMetrics m) {
        Monitoring.setAttribute("NumViews", numViews);

        Monitoring.setAttribute("TotalSaveTime", m.m_totalTime);
        Monitoring.setAttribute("MaxSaveTime", m.m_maxTime);

        Monitoring.setAttribute("MaxSerializeTime", m.m_maxSerializationTime);
        Monitoring.setAttribute("MaxDbTime", m.m_maxDatabaseTime);

        if (numViews > 0) {
            Monitoring.setAttribute("AvgDbTime", (m.m_totalDatabaseTime / numViews));
            Monitoring.setAttribute("AvgSerializeTime", (m.m_totalSerializationTime / numViews));
            Monitoring.setAttribute("AvgSaveTime", (m.m_totalTime / numViews));
        }
    }

    private void noticeSaveCustomizedViewError(String errorType) {
        noticeSaveCustomizedViewError(errorType, null);
    }

    /**
     * Records the exception tagged with ErrorType. Validation failures that have no exception get
     * a new one whose message is the error type.
     */
    private void noticeSaveCustomizedViewError(String errorType, Exception e) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("ErrorType", errorType);
        if (e != null) {
            Monitoring.recordException(e, attributes);
        } else {
            Monitoring.recordException(new Exception(errorType), attributes);
        }
    }

    private void setInternalServerError(Code errorCode, BaseResponse resp) {
        setStatusAndMessage(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCode, resp);
    }

    /**
     * Looks up the localized text for the code with no arguments and sets it together with the
     * status.
     */
    private void setStatusAndMessage(int status, Code msgCodeAsPerResponse, BaseResponse resp) {
        resp.msg = m_messageHelper.getString(msgCodeAsPerResponse);
        resp.status = status;
    }

    //
    // UpdateCustomizedView //
    //

    @Override
    @WithSession
    public SaveCustomizedViewResponse updateCustomizedView(IAuthenticatedUser authUser, SaveCustomizedViewParams params) throws Exception {
        return updateCustomizedViewHelper(authUser, params);
    }

    /**
     * Lets callers limit writes of a view's accessed-at time: true when it was never set or at
     * least the configured timeout has passed. Example: with a 60 s timeout, a last access 45 s
     * ago gives 45000 < 60000, so false; at exactly 60 s the result is true.
     */
    @Override
    public boolean canUpdateAccessedAt(ICustomizedView customizedView) {
        final int cvAccessedAtTimeoutSeconds = m_app.getInt("customized_views.accessed_at.timeout_in_seconds");
        final Date nowDateUTC = new Date();

        return customizedView.getAccessedAt() == null ||

                // otherwise only update when the last access is at least the timeout ago, so that simultaneous
                // requests for a single CV don't all write to the db.
                nowDateUTC.getTime() - customizedView.getAccessedAt().getTime() >= cvAccessedAtTimeoutSeconds * 1000;
    }

    /**
     * Unlike save, an update changes only the name and shared flag of existing copies and never
     * re-serializes the session or remakes thumbnails.
     */
    @VisibleForTesting
    public SaveCustomizedViewResponse updateCustomizedViewHelper(IAuthenticatedUser authUser, SaveCustomizedViewParams params) throws Exception {
        ensureNotPublic();
        SaveCustomizedViewResponse response = new SaveCustomizedViewResponse();

        IView baseView;
        try {
            baseView = getBaseView(params.session, authUser, params.getSessionIdString(), params.viewName);
        } catch (MissingViewException e) {
            setInternalServerError(Code.SESSION_S_INVALID_CV, response);
            return response;
        }

        IUser user = resolveUser(params.userCookie);

        ICustomizedView baseCv = null;
        if (params.cvId != null) {
            baseCv = m_customizedViewService.findCustomizedView(authUser, params.cvId);
        }

        // The customized view must exist and be owned by the cookie-resolved user before its name
        // is checked; each failure is a 500 with its own code.
        if (baseCv == null) {
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_UNKNOWN, response);
            return response;
        } else if (!m_customizedViewService.isUserCVOwner(user.getId(), baseCv)) {
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_NOT_OWNER, response);
            return response;
        } else if (!validateCvName(user.getId(), baseView, baseCv, params, response)) {
            // we don't need to check permissions here because we work on only customized views the creator owns (see above)
            return response;
        }

        Collection<IView> views = getViewsForCustomizedView(baseView);
        // Copies are matched by the resolved user's id and the base view's urlId, and views where
        // this user has no copy are skipped.
        for (IView view : views) {
            ICustomizedView cv = m_customizedViewService.findCustomizedViewByUrlId(view.getId(), user.getId(), baseCv.getUrlId());
            if (cv == null) {
                continue;
            }

            CustomizedViewParams customizedViewParams = new CustomizedViewParams(cv);
            if (params.name != null) {
                customizedViewParams.setName(params.name);
            }
            // Without the session's SHARE_VIEW capability the requested shared flag is ignored and
            // the copy keeps its current value, while the response still reports success.
            if (params.isShared != null) {
                if (Capabilities.hasCapability(params.session, params.getSessionIdString(), Capabilities.SHARE_VIEW)) {
                    customizedViewParams.setShared(params.isShared);
                }
            }

            m_customizedViewService.updateCustomizedView(customizedViewParams);
        }

        setStatusAndMessage(HttpServletResponse.SC_OK, Code.SESSION_S_SUCCESSFUL_SAVE, response);

        // Read again after the updates so the returned vo reflects the new name and shared flag.
        baseCv = m_customizedViewService.findCustomizedView(authUser, params.cvId);
        response.cv = createVo(authUser, baseCv, true, true);
        return response;
    }

    /**
     * Saves the session's current state of view v as this user's customized view with urlId,
     * creating it or overwriting the matching copy. Returns null on success and a 404 response
     * when v has no layout; on that path the timers are not stopped and m is left unchanged.
     * startView is the base view, and it becomes the start view of every copy.
     */
    private SaveCustomizedViewResponse saveSingleCustomizedView(SaveCustomizedViewParams params, IView v, IView startView, IUser user,
                                      String urlId, SaveCVPerformanceMetrics m) throws IOException {
        StopWatch totalTaskTimer = new StopWatch();
        totalTaskTimer.start();

        // Serialization time covers ensuring the layout and extracting the text; thumbnail work
        // counts only toward the total.
        StopWatch serializationTimer = new StopWatch();
        serializationTimer.start();
        // Extract and save the data for V
        String layoutId = m_internalCommandService.ensureLayoutExists(
            params.session, params.getSessionIdString(), v.getName());
        if (layoutId == null) {
            SaveCustomizedViewResponse response = new SaveCustomizedViewResponse();
            setStatusAndMessage(HttpServletResponse.SC_NOT_FOUND, Code.SESSION_S_UNKNOWN_LAYOUT, response);
            return response;
        }
        String text = m_internalCommandService.saveCustomizedView(
                params.session, params.getSessionIdString(), layoutId);
        serializationTimer.stop();

        File thumbnailFile = null;
        String thumbnailId = null;
        // Thumbnails are skipped when the feature flag is set. Otherwise visible saves get one,
        // and so do hidden saves from the features in s_hiddenButNeedThumbnailViews.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "RemoveCustomViewsThumbnails")) {
            if (!isViewHidden(params) || s_hiddenButNeedThumbnailViews.contains(params.createdByFeature)) {
                // write a thumbnail of v to a temp file and store it.
                thumbnailFile = File.createTempFile("thumbnail", "png");
                // The temp file only carries the image from the session to storage, and the
                // finally deletes it whether or not writing or storing throws.
                try {
                    m_internalCommandService.writeThumbnail(
                            params.session, params.getSessionIdString(), thumbnailFile.getAbsolutePath(), "image/png", layoutId);
                    thumbnailId = m_customizedViewService.saveCustomizedViewThumbnail(thumbnailFile);
                } finally {
                    thumbnailFile.delete();
                }
            }
        }

        CustomizedViewParams customizedViewParams;
        // A new customized view gets its creator, site, view, urlId and feature once; an existing
        // one keeps these, and only the fields below are overwritten.
        ICustomizedView cv = m_customizedViewService.findCustomizedViewByUrlId(v.getId(), user.getId(), urlId);
        if (cv == null) {
            customizedViewParams = new CustomizedViewParams();
            customizedViewParams.setCreatorId(user.getId());
            customizedViewParams.setSiteId(user.getSiteId());
            customizedViewParams.setViewId(v.getId());
            customizedViewParams.setUrlId(urlId);
            customizedViewParams.setCreatedByFeature(params.createdByFeature);
        }
        else {
            customizedViewParams = new CustomizedViewParams(cv);
        }

        if (params.name != null) {
            customizedViewParams.setName(params.name);
        }

        // Lacking SHARE_VIEW turns the request into an unshared save. Since params itself is
        // changed, later views in the same request and the caller also see false.
        if (params.isShared != null) {
            if (!Capabilities.hasCapability(params.session, params.getSessionIdString(), Capabilities.SHARE_VIEW)) {
                params.isShared = false;
            }

            customizedViewParams.setShared(params.isShared);
        }

        // This runs after the name is applied, so on hidden saves params.name is overwritten.
        if (isViewHidden(params)) {
            customizedViewParams.setHidden(params.isHidden);
            // A hidden view is named after its urlId.
            customizedViewParams.setName(urlId);
        }

        if (startView != null) {
            customizedViewParams.setStartViewId(startView.getId());
        }
        // thumbnailId is always set, so a save that made no thumbnail stores null on an existing
        // copy as well.
        customizedViewParams.setThumbnailId(thumbnailId);

        StopWatch dbOperationTimer = new StopWatch();
        dbOperationTimer.start();
        // The text is stored first to obtain its data id, then the view is saved with both values;
        // the database timer spans the two calls.
        String textDataId = m_customizedViewService.saveCustomizedViewText(text);
        m_customizedViewService.saveCustomizedView(customizedViewParams, text, textDataId);
        dbOperationTimer.stop();

        totalTaskTimer.stop();
        updateSaveSingleCustomizedViewMetrics(m, serializationTimer, dbOperationTimer, totalTaskTimer);

        m_logger.info("Customized view saved. Id: '{}'. SiteId: '{}'. CreatedByFeature: '{}'.",
            customizedViewParams.getId(), customizedViewParams.getSiteId(), customizedViewParams.getCreatedByFeature());
        return null;
    }

    /**
     * Folds one view's phase times into m; each stopwatch ran a single task, so
     * getLastTaskTimeMillis gives that interval.
     */
    private void updateSaveSingleCustomizedViewMetrics(SaveCVPerformanceMetrics m, StopWatch serializationTimer,
        StopWatch dbOperationTimer, StopWatch totalTaskTimer) {
        m.m_totalSerializationTime += serializationTimer.getLastTaskTimeMillis();
        if (serializationTimer.getLastTaskTimeMillis() > m.m_maxSerializationTime) {
            m.m_maxSerializationTime = serializationTimer.getLastTaskTimeMillis();
        }

        m.m_totalDatabaseTime += dbOperationTimer.getLastTaskTimeMillis();
        if (dbOperationTimer.getLastTaskTimeMillis() > m.m_maxDatabaseTime) {
            m.m_maxDatabaseTime = dbOperationTimer.getLastTaskTimeMillis();
        }

        m.m_totalTime += totalTaskTimer.getLastTaskTimeMillis();
        if (totalTaskTimer.getLastTaskTimeMillis() > m.m_maxTime) {
            m.m_maxTime = totalTaskTimer.getLastTaskTimeMillis();
        }
    }

    //
    // DestroyCustomizedView //
    //

    @Override
    public DestroyCustomizedViewResponse destroyCustomizedView(IAuthenticatedUser authUser, DestroyCustomizedViewParams params) throws Exception {
        ensureNotPublic();
        DestroyCustomizedViewResponse response = new DestroyCustomizedViewResponse();
        // A null cvId, an unknown view and a permission denial from the combined check-and-delete
        // each come back as a 500 with its own code; other exceptions propagate.
        try {
            if (params.cvId == null) {
                setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_UNKNOWN, response);
                return response;
            }
            m_customizedViewService.validateUserPermissionsAndDeleteCustomizedView(authUser, params.cvId);
            setStatusAndMessage(HttpServletResponse.SC_OK, Code.SESSION_S_SUCCESSFUL_REMOVAL, response);
        } catch (NotFoundException e) {
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_UNKNOWN, response);
        } catch (PermissionDeniedException e) {
            setInternalServerError(Code.SESSION_S_CUSTOMIZED_VIEWS_NOT_OWNER, response);
        }

        return response;
    }

    //
    // Utility //
    //

    private IUser resolveUser(String userKey) throws Exception {
        // Resolves the cookie value to a session; the guest fallback uses the site that
        // SessionSite holds for the current request.
        ISession session = m_sessionService.resolveUserAndSession(userKey);

        // Without a session, fall back to the guest user of the current site.
        if (session == null) {
            return m_userService.getGuestUser(SessionSite.getSiteId());
        }

        return session.getUser();
    }

    /**
     * This function takes the given IView starting point as an argument and outputs a list of views that the function
     * knows about. If the IView which is given is within a workbook that displays tabs, the returned list will be
     * for every view within it's workbook. If the given IView resides in a workbook that does not display tabs then
     * the given IView will be the only element within the returned set.
     */
    private Collection<IView> getViewsForCustomizedView(IView baseView) {
        // The workbook and its views are read as the site's service-process user rather than as
        // the requesting user.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(baseView.getSiteId());
        IWorkbook workbook = m_workbookService.getWorkbook(authUser, baseView.getWorkbookId());

        Collection<IView> views;
        if (workbook.getDisplayTabs()) {
            views = m_workbookService.getViewsForWorkbook(authUser, workbook.getId());
        } else {
            views = new ArrayList<>();
            views.add(baseView);
        }
        return views;
    }

    /**
     * A null isHidden and false both mean the view is visible.
     */
    private boolean isViewHidden(SaveCustomizedViewParams param) {
        return param.isHidden != null && param.isHidden;
    }
}
