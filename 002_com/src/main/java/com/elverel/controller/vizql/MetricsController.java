/*
 * Handles the metrics actions of a viz session: saving the session's metrics data and then showing
 * it, and downloading the metrics view as a file. saveMetricsData passes the session params, the
 * vizportal session id found from the user's cookie and the user to IMetricsService, then
 * redirects the browser to the page for the saved data. downloadMetricsView fetches a file and its
 * filename from the service and writes them to the response.
 */
package com.elverel.controller.vizql;

import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.model.vizql.service.metrics.DownloadMetricsViewResponse;
import com.elverel.model.vizql.service.metrics.IMetricsService;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.MessageHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class MetricsController extends VizqlController {

  private final IMetricsService m_metricsService;
  private final ISessionService m_sessionService;

  @Autowired
  public MetricsController(final IAppConfig app,
                           final MessageHelper messageHelper,
                           final ViewerLocalizationHelper viewerLocalizationHelper,
                           final IMetricsService metricsService,
                           final ISessionService sessionService) {
    super(app, messageHelper, viewerLocalizationHelper);
    m_metricsService = metricsService;
    m_sessionService = sessionService;
  }

  public void saveMetricsData(final IAuthenticatedUser authUser,
                              final String sessionId,
                              final HttpServletRequest request,
                              final HttpServletResponse response)
          throws Exception {
    final VizqlParams vizqlParams = new VizqlParams(sessionId);

    final String vizportalSessionId = m_sessionService.getSessionId(getUserCookie(request));

    // The redirect path joins the configured URL prefix and the id of the saved data, so prefix
    // vizql and id 42 give /vizql/show_metrics_view/42; the save itself runs inside this
    // expression, before any redirect is sent.
    final String showMetricsViewUrl = String.format("/%s/show_metrics_view/%d",
            m_app.getString("vizqlserver.urlprefix"), m_metricsService.saveMetricsData(vizqlParams, vizportalSessionId, authUser).metricsDataId);
    response.sendRedirect(showMetricsViewUrl);
    // Flushing commits the redirect status and headers to the client right away.
    response.flushBuffer();
  }

  public void downloadMetricsView(final IAuthenticatedUser authUser,
                                  final String sessionId,
                                  final HttpServletRequest request,
                                  final HttpServletResponse response)
          throws Exception {
    final VizqlParams vizqlParams = new VizqlParams(sessionId);
    final DownloadMetricsViewResponse downloadMetricsViewResponse = m_metricsService.downloadMetricsView(vizqlParams);
    final String userAgent = request.getHeader("User-Agent");
    // The file is sent as text/plain under the filename the service supplies, and the request's
    // user agent is passed along to the writer.
    writeFileWithMimeTypeToResponse(downloadMetricsViewResponse.twbxFile, "text/plain", downloadMetricsViewResponse.filename, true, false, response, userAgent);
  }

}
