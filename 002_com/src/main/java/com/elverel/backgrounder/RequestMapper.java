/*
 * Serves two HTTP GET endpoints for the backgrounder. /check_status answers callers that the
 * remote-IP helper treats as workers, or that hold a session whose user is a system admin, with
 * 200 and "backgrounder" followed by the job runner's status or " is unlicensed"; everyone else
 * gets an empty 403. /health_check is controlled by configuration: when enabled it returns 200 or
 * 503 from the inherited initialization flag, and otherwise 404. That flag flips when a
 * BackgrounderInitializedEvent reaches this controller, which AppLifecycle republishes into the
 * dispatcher's child context.
 */
package com.elverel.backgrounder;

import com.vallalor.core.config.IAppConfig;
import com.elverel.backgrounder.runner.BackgroundJobRunner;
import com.elverel.core.util.AuthUtils;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.web.utils.MimeType;
import com.elverel.web.utils.ResponseWriterUtil;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class RequestMapper extends BackgrounderInitializedEventListener {

    private BackgroundJobRunner m_backgroundJobRunner;
    private final IRemoteIP m_remoteIP;
    private final ISessionService m_sessionService;
    private final IAppConfig m_app;
    private final INativeApiManager m_nativeApiManager;

    protected Logger m_logger = LoggerFactory.getLogger(RequestMapper.class);

    @Autowired
    public RequestMapper(BackgroundJobRunner backgroundJobRunner,
                         IRemoteIP remoteIP,
                         ISessionService sessionService,
                         IAppConfig app,
                         INativeApiManager nativeApiManager)
        throws InterruptedException {

        m_backgroundJobRunner = backgroundJobRunner;
        m_remoteIP = remoteIP;
        m_sessionService = sessionService;
        m_app = app;
        m_nativeApiManager = nativeApiManager;
    }

    @PostConstruct
    public void initialize() {
        m_logger.info("Backgrounder RequestMapper started successfully.");
    }

    @RequestMapping(value = "/check_status", method = RequestMethod.GET)
    public void checkStatus(HttpServletRequest request, final HttpServletResponse response)
        throws Exception {
        // The worker check comes first; the session lookup below runs only for requests it
        // rejects.
        boolean requestAllowed = m_remoteIP.requestIsFromWorker(request);

        if (!requestAllowed) {
            String sessionToken = AuthUtils.getSessionId(request);

            // Each null along the token, session and user chain leaves requestAllowed false, which
            // produces the 403 branch.
            if (sessionToken != null) {
                ISession session = m_sessionService.findBySessionToken(sessionToken);

                if (session != null) {
                    IUser user = session.getUser();
                    if (user != null) {
                        requestAllowed = user.isSystemAdmin();
                    }
                }
            }
        }

        if (requestAllowed) {
            String status = "backgrounder";
            // The runner's status is appended directly, with no separator added here; an
            // unlicensed server yields exactly "backgrounder is unlicensed".
            if (m_nativeApiManager.isLicensed()) {
                status = status.concat(m_backgroundJobRunner.getBackgrounderStatus());
            } else {
                status = status.concat(" is unlicensed");
            }
            ResponseWriterUtil.writeTextToResponse(status, "UTF-8", MimeType.TEXT_PLAIN.toString(), 200, response);
        } else {
            ResponseWriterUtil.writeTextToResponse("", "UTF-8", MimeType.TEXT_PLAIN.toString(), 403, response);
        }
    }

    @RequestMapping(value = "/health_check", method = RequestMethod.GET)
    public void healthCheck(HttpServletRequest request, HttpServletResponse response) {
        if (m_app.getBool("backgrounder.enable_health_check")) {
            // Stays 503 until the initialization event has been delivered to this controller.
            response.setStatus(getBackgrounderHasInitialized() ? 200 : 503);
        } else {
            response.setStatus(404);
        }
    }
}
