/*
 * Decides whether a fetched view's response should carry a data alert's specification and view id
 * for the alert editing dialog. The entry point reads the site from SessionSite, loads the alert
 * and hands it to the overload. The overload first checks that the alert exists and that the
 * session user may edit it, then checks that the alert belongs to the view being opened. For
 * customized views, the alert's view is looked up as the alert's creator by impersonation. On a
 * mismatch both response fields are cleared.
 */
package com.elverel.model.vizql.service.dataalert;

import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.service.viewer.workbookpayload.NormalWorkbookPayloadParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.customizedview.CustomizedViewPayloadParams;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public final class DataAlertServiceImpl implements IDataAlertService {
    protected Logger m_logger = LoggerFactory.getLogger(getClass());

    private final IDataAlertDao m_dataAlertDao;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IFeatureFlagService m_featureFlagService;

    @Autowired
    public DataAlertServiceImpl(
            IDataAlertDao dataAlertDao,
            ICustomizedViewDataService customizedViewDataService,
            IAuthorizationService authorizationService,
            ISiteService siteService,
            IUserService userService,
            IFeatureFlagService featureFlagService) {
        m_dataAlertDao = dataAlertDao;
        m_customizedViewDataService = customizedViewDataService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_userService = userService;
        m_featureFlagService = featureFlagService;
    }

    @Override
    public void applyDataAlertsEditingDialog(NormalWorkbookPayloadParams params, FetchViewResponse response)
            throws Exception {
        Integer siteId = SessionSite.getSiteId();
        // With no alert id, or with alerts off for the site, the alert fields are cleared and
        // nothing is thrown. Short-circuiting skips the site lookup when the id is null.
        if (params.dataAlertId == null || !dataAlertsAreEnabledOnSite(siteId)) {
            clearOutDataAlertParams(response);
            return;
        }

        // May return null; the overload turns a null alert into MissingDataException.
        DataAlert alert = m_dataAlertDao.getDataAlert(siteId, params.dataAlertId);
        applyDataAlertsEditingDialog(alert, params, response);
    }

    /**
     * The checks throw before any response field is written, so a failed check leaves the response
     * unchanged.
     */
    public void applyDataAlertsEditingDialog(DataAlert alert, NormalWorkbookPayloadParams params, FetchViewResponse response) throws Exception {
        assertDataAlertExistsAndCanBeEdited(params, alert);

        boolean isDataAlertAssociatedWithThisView;
        // Java picks overloads by static type, so without this cast a customized-view request
        // would go to the plain-view overload.
        if (params instanceof CustomizedViewPayloadParams) {
            CustomizedViewPayloadParams customizedViewPayloadParams = (CustomizedViewPayloadParams) params;
            isDataAlertAssociatedWithThisView = isDataAlertAssociatedWithSameView(customizedViewPayloadParams, alert);
        } else {
            isDataAlertAssociatedWithThisView = isDataAlertAssociatedWithSameView(params, alert);
        }

        // Only a match copies the specification and view id; otherwise both are set to null so no
        // earlier values remain.
        if (isDataAlertAssociatedWithThisView) {
            response.dataAlertSpecification = alert.getDataSpecification();
            response.dataAlertViewId = alert.getViewId();
        } else {
            clearOutDataAlertParams(response);
        }
    }

    private void clearOutDataAlertParams(FetchViewResponse response) {
        response.dataAlertSpecification = null;
        response.dataAlertViewId = null;
    }

    /**
     * For a plain view, the alert matches only when it has no customized view id; the alert's view
     * id is not compared here.
     */
    private boolean isDataAlertAssociatedWithSameView(NormalWorkbookPayloadParams params, DataAlert alert) {
        if (alert.getCustomizedViewId() != null) {
            String message = String.format("dataAlertId: %1$s - The alert is associated with a custom view but user is trying to open original view.", params.dataAlertId.toString());
            m_logger.debug(message);
            return false;
        }

        return true;
    }

    /**
     * An alert on the original view matches only when the request names no customized view. An
     * alert on a customized view must match on URL id and on creator, tested through a luid in the
     * URL parameter when RemoveUsernamesFromCVURL is on, or through the creator's customized-view
     * user name.
     */
    private boolean isDataAlertAssociatedWithSameView(CustomizedViewPayloadParams params, DataAlert alert) throws Exception {
        if (alert.getCustomizedViewId() == null) {
            if (params.customizedViewName == null && params.customizedViewParam == null) {
                return true;
            }

            String message = String.format("dataAlertId: %1$s - The alert is associated with an original view but user is trying to open a custom view.", params.dataAlertId.toString());
            m_logger.debug(message);
            return false;
        }

        // The alert's customized view is fetched as its creator, reached through the site's
        // service process user, rather than as the session user.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(alert.getSiteId());
        IAuthenticatedUser impersonatedUser = m_authorizationService.impersonateUser(serviceProcessUser, alert.getCreatorId());
        ICustomizedView cv = m_customizedViewDataService.findCustomizedView(impersonatedUser, alert.getCustomizedViewId());
        if (cv != null) {
            if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null)) {
                // The URL parameter may be the luid of a customized view from the same creator
                ICustomizedView baseCV = m_customizedViewDataService.findCustomizedViewByLuid(impersonatedUser, params.customizedViewParam);
                // Example: the param is the luid of any view made by creator 7, customizedViewName
                // equals cv.getUrlId(), and cv was also made by creator 7, so the result is true.
                if(baseCV != null && Objects.equals(params.customizedViewName, cv.getUrlId()) && Objects.equals(baseCV.getCreatorId(), cv.getCreatorId())) {
                    return true;
                } else if (!m_featureFlagService.isEnabled("RedirectToCVUrlWithLuid",null)) {
                    return false;
                }
            }

            //We want to compare the URL name of the CV with the alert to the creds passed from the URL
            IAuthenticatedUser spUser = m_authorizationService.getAuthenticatedServiceProcessUser(impersonatedUser.getSiteId());
            // Only null is tested: this confirms that a user with this customized-view user name
            // exists on the session's site.
            IUser cvUser = m_userService.getUserByCustomizedViewUserNameAndSiteId(spUser, params.customizedViewParam, SessionSite.getSiteId());
            // Short-circuiting means the creator's customized-view user name is fetched only after
            // the user and URL id checks pass; the param must equal that name.
            if(cvUser != null && Objects.equals(params.customizedViewName, cv.getUrlId()) &&
                    Objects.equals(params.customizedViewParam, CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getCustomizedViewUserName(impersonatedUser, cv.getCreatorId())))) {
                return true;
            }
        }

        String message = String.format("dataAlertId: %1$s - The alert belongs to a different custom view.", params.dataAlertId.toString());
        m_logger.debug(message);
        return false;
    }

    /**
     * Reads the site's alert setting as the site's service process user, not as the session user.
     */
    private boolean dataAlertsAreEnabledOnSite(int siteId) {
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        ISite site = m_siteService.getSite(user, siteId);
        return site.isDataAlertsEnabled();
    }

    /**
     * Existence is checked first because the rights check reads the alert's creator id. Both
     * failures are logged at error level before the throw.
     */
    private void assertDataAlertExistsAndCanBeEdited(NormalWorkbookPayloadParams params, DataAlert alert) throws Exception {
        if (alert == null) {
            String message = String.format(
                    "DataAlertId: %1$s - The alert cannot be found.",
                    params.dataAlertId.toString());
            m_logger.error(message);

            throw new MissingDataException(message, new ServerStatusInfo(new TableauErrorCode(-1043327510),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        boolean canEdit = isUserAllowedToEditDataAlert(params, alert);
        if (!canEdit) {
            String message = String.format(
                    "DataAlertId: %1$s - Current user cannot edit the alert.",
                    params.dataAlertId.toString());
            m_logger.error(message);

            throw new FailedAuthorizationException(message);
        }
    }

    /**
     * Site admins, system admins and the alert's creator may edit. A missing session or user means
     * no.
     */
    private boolean isUserAllowedToEditDataAlert(NormalWorkbookPayloadParams params, DataAlert alert) {
        IUser user = params.wgsession != null ? params.wgsession.getUser() : null;
        return user != null && (user.isSiteAdmin() || user.isSystemAdmin() || user.getId() == alert.getCreatorId());
    }
}
