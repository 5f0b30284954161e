/*
 * Builds publish requests from multipart form fields and hands them to the datasource or workbook
 * publishing service, returning the service's response unchanged. Each of the three entry points
 * wraps the form in SimpleParams and seeds a params object with the session id, a request id and
 * the User-Agent header. It then fills optional fields by form key and records the request URL.
 * Missing fields fall back to the defaults given in each getter call.
 */
package com.elverel.controller.vizql.publishing;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.VizqlController;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.publishing.PublishDatasourceResponse;
import com.elverel.model.vizql.service.publishing.PublishEmbeddedDatasourceParams;
import com.elverel.model.vizql.service.publishing.PublishSessionParams;
import com.elverel.model.vizql.service.publishing.PublishSessionResponse;
import com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService;
import com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.web.utils.SimpleParams;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
public class PublishingController extends VizqlController {
    private final VizqlSessionDatasourcePublishingService m_vizqlSessionDatasourcePublishingService;
    private final VizqlSessionWorkbookPublishingService m_vizqlSessionWorkbookPublishingService;

    /**
     * This reads the header before the logging context, the reverse of the order the monitoring
     * interceptor uses. An absent header becomes "" through nullToEmpty and falls through to the
     * MDC, which may itself yield null.
     */
    private String getRequestId(final MultipartHttpServletRequest request) {
        // check header first
        final String requestId = Strings.nullToEmpty(request.getHeader("X-Request-Id"));
        if (!requestId.isEmpty()) {
            return requestId;
        }

        return MDC.get("requestId");
    }

    private String getUserAgent(final MultipartHttpServletRequest request) {
        return request.getHeader("User-Agent");
    }

    @Autowired
    public PublishingController(
            final IAppConfig app,
            final MessageHelper messageHelper,
            final ViewerLocalizationHelper viewerLocalizationHelper,
            final VizqlSessionDatasourcePublishingService vizqlSessionDatasourcePublishingService,
            final VizqlSessionWorkbookPublishingService vizqlSessionWorkbookPublishingService) {
        super(app, messageHelper, viewerLocalizationHelper);

        m_vizqlSessionDatasourcePublishingService = vizqlSessionDatasourcePublishingService;
        m_vizqlSessionWorkbookPublishingService = vizqlSessionWorkbookPublishingService;
    }

    /**
     * Publishes a datasource embedded in the given vizql session. Unlike the workbook paths,
     * no_overwrite defaults to true and save_db_passwords to false, so an empty form asks not to
     * overwrite and not to save passwords.
     */
    public PublishDatasourceResponse publishEmbeddedDatasource(IAuthenticatedUser authUser, String vqlSessionId,
            MultipartHttpServletRequest request, HttpServletResponse response) throws Exception {
        SimpleParams requestParams = new SimpleParams(request.getParameterMap());

        PublishEmbeddedDatasourceParams publishParams = new PublishEmbeddedDatasourceParams(
                vqlSessionId, getRequestId(request), getUserAgent(request));

        publishParams.projectId = requestParams.getInteger("project", null);
        publishParams.datasource = requestParams.getString("datasource", null);
        publishParams.publishedName = requestParams.getString("name", null);
        // getRequestURL excludes the query string, so only the scheme, host, port and path reach
        // the service.
        publishParams.requestUrl = request.getRequestURL().toString();
        publishParams.noOverwrite = requestParams.getBoolean("no_overwrite", true);
        publishParams.saveDbPasswords = requestParams.getBoolean("save_db_passwords", false);
        publishParams.oauthCredentialIds = requestParams.getArrayFromJsonString(int[].class, "oauth_credential_ids", null);

        return m_vizqlSessionDatasourcePublishingService.publishEmbeddedDataSource(publishParams);
    }

    /**
     * Republishes the session's workbook. Its boolean options default to null rather than false,
     * so an omitted display_tabs or save_db_passwords is passed on as null, which is distinct from
     * an explicit false.
     */
    public PublishSessionResponse publishSession(IAuthenticatedUser authUser, String vqlSessionId,
            MultipartHttpServletRequest request, HttpServletResponse response) throws Exception {
        SimpleParams requestParams = new SimpleParams(request.getParameterMap());
        PublishSessionParams publishParams = new PublishSessionParams(vqlSessionId, getRequestId(request), getUserAgent(request));

        publishParams.workbookName = requestParams.getString("name", null);
        publishParams.saveDbPasswords = requestParams.getBoolean("save_db_passwords", null);
        publishParams.displayTabs = requestParams.getBoolean("display_tabs", null);
        publishParams.requestUrl = request.getRequestURL().toString();
        publishParams.oauthCredentialIds = requestParams.getArrayFromJsonString(int[].class, "oauth_credential_ids", null);

        return m_vizqlSessionWorkbookPublishingService.publishSession(publishParams);
    }

    /**
     * Works like publishSession but also reads a target location (locationid, locationtype) and a
     * no_overwrite flag, then calls the new-workbook service method. Here no_overwrite defaults to
     * null, not to true as it does when publishing a datasource.
     */
    public PublishSessionResponse publishSessionAsNewWorkbook(IAuthenticatedUser authUser, String sessionId,
            MultipartHttpServletRequest request, HttpServletResponse response) throws Exception {
        SimpleParams requestParams = new SimpleParams(request.getParameterMap());

        PublishSessionParams publishParams = new PublishSessionParams(sessionId, getRequestId(request), getUserAgent(request));

        publishParams.locationId = requestParams.getString("locationid", null);
        publishParams.locationType = requestParams.getString("locationtype", null);
        publishParams.workbookName = requestParams.getString("name", null);
        publishParams.noOverwrite = requestParams.getBoolean("no_overwrite", null);
        publishParams.saveDbPasswords = requestParams.getBoolean("save_db_passwords", null);
        publishParams.displayTabs = requestParams.getBoolean("display_tabs", null);
        publishParams.oauthCredentialIds = requestParams.getArrayFromJsonString(int[].class, "oauth_credential_ids", null);
        publishParams.requestUrl = request.getRequestURL().toString();

        return m_vizqlSessionWorkbookPublishingService.publishSessionAsNewWorkbook(publishParams);
    }
}
