/*
 * Builds the workbook payload for a customized view on top of the normal workbook payload. It
 * first delegates the plain fetch to NormalWorkbookPayloadService, then resolves the base
 * customized view, either by LUID or by the username carried in the URL parameter. It then
 * collects the same creator's customized views with the same name across every view in the
 * workbook. Lookups that find no base view end in a MissingDataException with NOT_FOUND status.
 * Keychain and sticky-session keys reuse the normal service's logic, and the session key also
 * records the customized view's identity and last update.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload.customizedview;

import com.google.common.base.Strings;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.vizql.service.viewer.workbookpayload.AbstractWorkbookPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.CacheKeyGenerator;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.service.viewer.workbookpayload.NormalWorkbookPayloadService;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for fetching a workbook payload for customized views.
 */
@Service
public class CustomizedViewPayloadService extends AbstractWorkbookPayloadService<CustomizedViewPayloadParams>
{
    /**
     * The normal payload service performs the underlying fetch and supplies the base keychain and
     * session key this class extends.
     */
    private NormalWorkbookPayloadService m_normalWorkbookPayloadService;
    private IUserService m_userService;
    private ICustomizedViewDataService m_customizedViewService;
    private IAuthorizationService m_authorizationService;
    private IFeatureFlagService m_featureFlagService;

    @Autowired
    public CustomizedViewPayloadService(NormalWorkbookPayloadService normalWorkbookPayloadService, IUserService userService,
                                        ICustomizedViewDataService customizedViewService, IAuthorizationService authorizationService,
                                        IFeatureFlagService featureFlagService)
    {
        m_normalWorkbookPayloadService = normalWorkbookPayloadService;
        m_userService = userService;
        m_customizedViewService = customizedViewService;
        m_authorizationService = authorizationService;
        m_featureFlagService = featureFlagService;
    }

    @Override
    protected FetchViewResponse fetchPayloadImpl(IAuthenticatedUser authenticatedUser, CustomizedViewPayloadParams fetchParams) throws Exception
    {
        // Must run first, because response.view and response.views, which drive every lookup
        // below, come from this fetch; fetchParams can be passed directly since it extends
        // NormalWorkbookPayloadParams.
        final FetchViewResponse normalWorkbookResponse = m_normalWorkbookPayloadService.fetchPayload(authenticatedUser, fetchParams);
        // A null name becomes "", so the lookups and error messages never receive null.
        final String customizedViewNamespace = Strings.nullToEmpty(fetchParams.customizedViewName);
        FetchViewResponse response = normalWorkbookResponse;

        // When this flag is on, customizedViewParam is read as a customized view LUID; when it is
        // off, it is read as the owner's username.
        if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null))
        {
            String cvLuid = fetchParams.customizedViewParam;
            ICustomizedView baseCV = m_customizedViewService.findCustomizedViewByLuid(authenticatedUser, cvLuid);
            if (baseCV != null)
            {
                response = populateResponseWithCVDetails(normalWorkbookResponse, baseCV, customizedViewNamespace);
            }
            else if (m_featureFlagService.isEnabled("RedirectToCVUrlWithLuid", null))
            {
                ICustomizedView cvWithUserName = getBaseCVWithUsername(authenticatedUser, customizedViewNamespace, fetchParams, normalWorkbookResponse);
                response = populateResponseWithCVDetails(normalWorkbookResponse, cvWithUserName, customizedViewNamespace);
            }
            else
            {
                throw new MissingDataException("Customized view not found: " + cvLuid + "/" + customizedViewNamespace,
                                               new ServerStatusInfo(new TableauErrorCode(-1724473310), TableauErrorSource.System, TableauStatusCode.NOT_FOUND));
            }
        }
        else
        {
            ICustomizedView cvWithUserName = getBaseCVWithUsername(authenticatedUser, customizedViewNamespace, fetchParams, normalWorkbookResponse);
            response = populateResponseWithCVDetails(normalWorkbookResponse, cvWithUserName, customizedViewNamespace);
        }

        // Rejects any response that would leave without a base customized view, using the same
        // not-found status as the lookups.
        if (response.baseCV == null)
        {
            throw new MissingDataException("Customized view not found: " + fetchParams.customizedViewParam + "/" + customizedViewNamespace,
                                           new ServerStatusInfo(new TableauErrorCode(-1724473310), TableauErrorSource.System, TableauStatusCode.NOT_FOUND));
        }
        return response;
    }

    private ICustomizedView getBaseCVWithUsername(IAuthenticatedUser authenticatedUser, String customizedViewNamespace, CustomizedViewPayloadParams fetchParams, FetchViewResponse response) throws Exception
    {
        // The user lookup runs as the site's service-process user rather than the caller.
        IAuthenticatedUser adminUser = m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
        // Resolves the owner from the URL parameter within the current session site.
        IUser customizedViewUser = m_userService.getUserByCustomizedViewUserNameAndSiteId(adminUser, fetchParams.customizedViewParam, SessionSite.getSiteId());

        // If customized view username is invalid, we throw exception
        if (customizedViewUser == null)
        {
            throw new MissingDataException("Customized view not found: " + fetchParams.customizedViewParam + "/" + customizedViewNamespace,
                                           new ServerStatusInfo(new TableauErrorCode(-1724473310), TableauErrorSource.System, TableauStatusCode.NOT_FOUND));
        }

        // The base view comes from the normal payload, and it is wrapped in the domain IView to
        // obtain the id used in the lookup.
        View baseView = response.view;
        IView baseIView = new com.elverel.domain.content.views.View(baseView);

        // A customized view is identified by the base view id, the owner id and the name together.
        ICustomizedView baseCV =
            m_customizedViewService.findCustomizedViewByUrlId(baseIView.getId(), customizedViewUser.getId(), customizedViewNamespace);

        if (baseCV == null)
        {
            throw new MissingDataException("Customized view not found: " + fetchParams.customizedViewParam + "/" + customizedViewNamespace,
                                           new ServerStatusInfo(new TableauErrorCode(-1724473310), TableauErrorSource.System, TableauStatusCode.NOT_FOUND));
        }
        return baseCV;
    }

    /**
     * Adds customized view data to the response, changing it in place. For each workbook view, it
     * looks up a customized view with the base view's creator and the same name; views without one
     * are skipped. Both maps are keyed by view name. Text is stored only when it is non-null, so
     * cvs can hold entries that cvDatas lacks. For example, if three views exist, two have matches
     * and one of those has null text, cvs gets two entries and cvDatas gets one.
     */
    private FetchViewResponse populateResponseWithCVDetails(FetchViewResponse resposne, final ICustomizedView baseCV, String customizedViewNamespace)
    {
        Map<String, ICustomizedView> cvs = new HashMap<>();
        Map<String, String> cvDatas = new HashMap<>();
        // Get the respective customized views for every view in the workbook
        for (View view : resposne.views)
        {
            IView iView = new com.elverel.domain.content.views.View(view);
            ICustomizedView cv = m_customizedViewService.findCustomizedViewByUrlId(
                iView.getId(),
                baseCV.getCreatorId(),
                customizedViewNamespace);
            if (cv == null)
            {
                continue;
            }
            String data = m_customizedViewService.getCustomizedViewText(cv);
            if (data != null) {
                cvDatas.put(view.getName(), data);
            }
            cvs.put(view.getName(), cv);
        }
        // The base customized view is set on the response even if no workbook view produced an
        // entry.
        resposne.baseCV = baseCV;
        resposne.cvDatas = cvDatas;
        resposne.cvs = cvs;
        return resposne;
    }

    /**
     * The keychain is identical to the normal workbook flow's.
     */
    @Override
    protected String getKeychain(IAuthenticatedUser authenticatedUser, CustomizedViewPayloadParams fetchParams, FetchViewResponse response)
    {
        return m_normalWorkbookPayloadService.getKeychain(authenticatedUser, fetchParams, response);
    }

    /**
     * Starts from the normal session key and adds the customized view's name and parameter, so
     * different customized views never share a sticky session.
     */
    @Override
    protected CacheKeyGenerator<Object> getStickyVqlSessionKey(IAuthenticatedUser authenticatedUser, CustomizedViewPayloadParams fetchParams,
                                                               FetchViewResponse response)
    {
        CacheKeyGenerator<Object> key = m_normalWorkbookPayloadService.getStickyVqlSessionKey(authenticatedUser, fetchParams, response)
                .add("customizedViewName", fetchParams.customizedViewName)
                .add("customizedViewParam", fetchParams.customizedViewParam);

        // The update time is added in milliseconds when it is known, so saving the customized view
        // changes the key and the next fetch does not reuse the old session.
        if (response.baseCV != null && response.baseCV.getUpdatedAt() != null)
        {
            key.add("customizedViewUpdatedAt", response.baseCV.getUpdatedAt().getTime());
        }
        return key;
    }
}
