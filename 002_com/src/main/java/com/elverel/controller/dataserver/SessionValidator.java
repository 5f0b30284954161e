/*
 * Checks an incoming data server request against its routing id and stored session, and returns
 * the first failure found or an empty Optional when every check passes. verifySession runs the
 * checks in a fixed order: the routing id is present, the session info exists, then the work group
 * session path or the service-to-service path, and last that the body's session-id matches the
 * routing id. The work group session path requires that the work group session exists and matches
 * the request's own session id. The service-to-service path is taken when no work group session id
 * is present, and requires that the caller is approved. Each step runs only when no earlier step
 * failed, so a new check must follow the same chaining. Missing-session failures differ according
 * to the dataserver version the client reports.
 */
package com.elverel.controller.dataserver;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.dataserver.util.ServiceToServiceAuthenticationUtil;
import com.elverel.core.util.AuthUtils;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Version;
import com.elverel.web.utils.SimpleParams;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SessionValidator {

    @Autowired
    public SessionValidator(IRemoteIP remoteIP, ISessionService sessionService, IAppConfig app) {
        // Fails at construction, so the checks never meet a null dependency during a request.
        if ((remoteIP == null) || (sessionService == null) || (app == null)) {
            throw new IllegalArgumentException("Null dependencies are not allowed.");
        }
        m_remoteIP = remoteIP;
        m_sessionService = sessionService;
        m_app = app;
        // Threshold for the dataserver-version rule: clients reporting an older version get
        // missing-session failures that also carry 410, while clients at this version or newer get
        // the same failure without it.
        m_dataServerDECVersion = Version.newVersion(1, 11, 0);
    }

    @Trace
    public Optional<DataServiceFailure> verifySession(HttpServletRequest request, String routingId, SessionInfo sessionInfo) throws Exception {
        // Runs first because the later checks use the routing id in their failure data and in the
        // trim.
        Optional<DataServiceFailure> failure = verifyRoutingId(routingId);

        if (!failure.isPresent()) {
            SimpleParams params = new SimpleParams(request.getParameterMap());
            failure = verifySessionInfo(sessionInfo, params);
        }

        // sessionInfo is non-null from here on, because verifySessionInfo returns a failure for
        // null.
        if (!failure.isPresent()) {
            // With a work group session id, the caller must match that session. Without one, the
            // request continues only if ServiceToServiceAuthenticationUtil approves it.
            if (sessionInfo.workgroupSessionId != null) {
                SimpleParams params = new SimpleParams(request.getParameterMap());
                // The assignment inside the condition keeps a work group failure if one is found;
                // the session id match runs only after the work group session was found.
                if (!(failure = verifyWorkGroupSession(sessionInfo, params)).isPresent()) {
                    failure = verifySessionId(request, sessionInfo);
                }
            } else if(!ServiceToServiceAuthenticationUtil.isRequestApproved(m_app, m_remoteIP, request)){
                failure = Optional.of(new DataServiceFailure(
                        "UnableToConnect", "Non-worker clients must provide a valid work group session id",
                        new ServerStatusInfo(new TableauErrorCode(-1013873634), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT)
                ).setClientSafeData("routingId", routingId));
            }
        }

        // Runs last and only after every earlier check passed.
        if (!failure.isPresent()) {
            SimpleParams params = new SimpleParams(request.getParameterMap());
            failure = verifyRoutingIdMatchesBodySessionId(routingId, params);
        }

        return failure;
    }

    @Trace
    private Optional<DataServiceFailure> verifyRoutingId(String routingId) {
        Optional<DataServiceFailure> result = Optional.empty();
        if (routingId == null || routingId.isEmpty()) {
            result = Optional.of(new DataServiceFailure(
                    "UnableToConnect",
                    "Routing Id from the URL is invalid or empty",
                    new ServerStatusInfo(new TableauErrorCode(-1278336622), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT)
            ));
        }
        return result;
    }

    @Trace
    private Optional<DataServiceFailure> verifySessionInfo(SessionInfo sessionInfo, SimpleParams params) {
        Optional<DataServiceFailure> result = Optional.empty();
        if (sessionInfo == null) {
            // A request without dataserver-version is given the threshold version itself, which is
            // not older than the threshold, so it takes the branch without 410.
            String dataserverVersionString = (params.get("dataserver-version") == null) ? m_dataServerDECVersion.toString() : params.get("dataserver-version");
            Version dataserverVersion = Version.newVersion(dataserverVersionString);
            // Example: 1.10.0 is older than 1.11.0 and gets the failure carrying 410, while 1.11.0
            // or 2.0.0 gets the failure without it.
            if(dataserverVersion.isOlderThan(m_dataServerDECVersion)) {
                result = Optional.of(new DataServiceFailure(
                        "Unknown", 410, "Session does not exist or is expired",
                        new ServerStatusInfo(new TableauErrorCode(945499169), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND)
                ));
            } else {
                result = Optional.of(new DataServiceFailure(
                        "Unknown", "Session does not exist or is expired",
                        new ServerStatusInfo(new TableauErrorCode(863928724), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND)
                ));
            }
        }
        return result;
    }

    @Trace
    private Optional<DataServiceFailure> verifyWorkGroupSession(SessionInfo sessionInfo, SimpleParams params) {
        Optional<DataServiceFailure> result = Optional.empty();
        // An empty id fails without any lookup. A null id never reaches this point, because
        // verifySession calls this method only when the id is non-null.
        if (sessionInfo.workgroupSessionId.isEmpty()) {
            result = Optional.of(new DataServiceFailure(
                    "Unknown",
                    "Work group session is null or empty",
                    new ServerStatusInfo(new TableauErrorCode(949295218), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT)
            ));
            return result;
        }

        // A null result means the token does not match a known session, which is reported as not
        // existing or expired.
        ISession session = m_sessionService.findBySessionToken(sessionInfo.workgroupSessionId);
        if (session == null) {
            // Applies the same dataserver-version rule as verifySessionInfo to decide whether the
            // failure carries 410.
            String dataserverVersionString = (params.get("dataserver-version") == null) ? m_dataServerDECVersion.toString() : params.get("dataserver-version");
            Version dataserverVersion = Version.newVersion(dataserverVersionString);
            if(dataserverVersion.isOlderThan(m_dataServerDECVersion)) {
                result = Optional.of(new DataServiceFailure(
                        "Unknown", 410, "Work group session does not exist or is expired",
                        new ServerStatusInfo(new TableauErrorCode(-1924682361), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND)
                ));
            } else {
                result = Optional.of(new DataServiceFailure(
                        "Unknown", "Work group session does not exist or is expired",
                        new ServerStatusInfo(new TableauErrorCode(1664954787), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND)
                ));
            }
        }
        return result;
    }

    @Trace
    private Optional<DataServiceFailure> verifySessionId(HttpServletRequest request, SessionInfo sessionInfo) {
        Optional<DataServiceFailure> result = Optional.empty();
        String requestSessionId = AuthUtils.getSessionId(request);
        // The session id carried by the request must equal the stored work group session id
        // exactly; a null request id never matches.
        if (!sessionInfo.workgroupSessionId.equals(requestSessionId)) {
            result = Optional.of(new DataServiceFailure(
                    "UnableToConnect",
                    "Request session id does not match dataserver session id",
                    new ServerStatusInfo(new TableauErrorCode(-1005897444), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT)
            ).setLogSafeData("dataserver-session-id", sessionInfo.workgroupSessionId));
        }
        return result;
    }

    @Trace
    private Optional<DataServiceFailure> verifyRoutingIdMatchesBodySessionId(String routingId, SimpleParams params) {
        Optional<DataServiceFailure> result = Optional.empty();
        // The body's session-id is required because it is compared with the routing id in the else
        // branch.
        if(!params.containsKeys(new Object[]{"session-id"})){
            result = Optional.of(new DataServiceFailure(
                    "UnableToConnect",
                    "Session id missing from request body.",
                    new ServerStatusInfo(new TableauErrorCode(-1374960751), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT)
            ).setClientSafeData("routingId", routingId));
        } else {
            // Example: routing id ABC123-7 is trimmed to ABC123, and the body's session-id must
            // equal ABC123 exactly, letter case included.
            String trimmedRoutingId = trimRoutingId(routingId);
            String sessionId = params.get("session-id");
            if (!sessionId.equals(trimmedRoutingId)) {
                result = Optional.of(new DataServiceFailure(
                        "UnableToConnect",
                        "Request routing  id does not match session id",
                        new ServerStatusInfo(new TableauErrorCode(943795138), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT)
                ).setClientSafeData("routingId", routingId)
                 .setLogSafeData("session-id", sessionId));
            }
        }
        return result;
    }

    // Drops the instance suffix that follows the first '-' in the routing id.
    @Trace
    private String trimRoutingId(String routingId) {
        String result = routingId;
        int index = routingId.indexOf('-');
        // With index > 0, an id with no '-' or one starting with '-' is kept whole; for example
        // "-7" stays "-7".
        if (index > 0) {
            result = routingId.substring(0, index);
        }
        return result;
    }

    private final IRemoteIP m_remoteIP;
    private final ISessionService m_sessionService;
    private final IAppConfig m_app;
    private final Version m_dataServerDECVersion;
}
