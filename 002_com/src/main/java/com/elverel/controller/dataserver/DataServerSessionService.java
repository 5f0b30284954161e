/*
 * Resolves who a data server session is for and passes that to the session creator; later calls
 * merge their two option tables into one Parameters and hand it to the request dispatcher. Spring
 * registers this bean only when the perf-stub key is false or missing. requestFromWorkerOrAdmin
 * answers separately, from the remote address or the caller's workgroup session.
 */
package com.elverel.controller.dataserver;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.dataserver.sessionservice.DispatchActionType;
import com.elverel.controller.dataserver.sessionservice.IRequestDispatcher;
import com.elverel.controller.dataserver.sessionservice.Parameters;
import com.elverel.controller.dataserver.util.ServiceToServiceAuthenticationUtil;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.core.util.AuthUtils;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * The data server's sessions. A create.xml names its user one of two ways: a worker (a request
 * ServiceToServiceAuthenticationUtil approves) sends the user's and the viewer's ids as
 * server-userid and server-viewerid; any other client sends its workgroup session, whose user is
 * both user and viewer, with the password and federated keychain encrypted with that session's
 * key. SessionCreator then checks the datasource and the user's permission in the repository and
 * has the data engine create the session. The session's later requests go to the data engine
 * through the request dispatcher. The perf stub (features.DataServerPerfStubs) takes its place
 * when that flag is set.
 */
@Service
@ConditionalOnAppConfiguration(key = IDataServerSessionService.FEATURES_DATASERVER_PERF_STUBS, value = "false", matchIfMissing = true)
public class DataServerSessionService implements IDataServerSessionService
{
    /**
     * Used only to check whether a request comes from a worker.
     */
    private final IAppConfig m_app;
    private final IRemoteIP m_remoteIP;
    private final ISessionService m_sessionService;
    private final IUserService m_userService;
    private final ISessionCreator m_sessionCreator;
    private final IRequestDispatcher m_requestDispatcher;

    @Autowired
    public DataServerSessionService(IAppConfig app,
                                    IRemoteIP remoteIP,
                                    @Lazy ISessionService sessionService,
                                    @Lazy IUserService userService,
                                    @Lazy ISessionCreator sessionCreator,
                                    IRequestDispatcher requestDispatcher)
    {
        m_app = app;
        m_remoteIP = remoteIP;
        m_sessionService = sessionService;
        m_userService = userService;
        m_sessionCreator = sessionCreator;
        m_requestDispatcher = requestDispatcher;
    }

    /**
     * The worker branch is tried first, so an approved worker's server-userid wins even when the
     * request also carries a session token. When neither branch applies (no token, or a token with
     * no session), the empty ResolvedUserInfo still goes to the session creator.
     */
    @Override
    @Instrumented("service.dataServerSession.createSession")
    public DataServiceReply createSession(StringOptionTable normalParams, StringOptionTable sensitiveParams, HttpServletRequest req)
            throws Exception
    {
        ResolvedUserInfo resolvedUser = new ResolvedUserInfo();
        String userId = sensitiveParams.get("server-userid");
        String sessionToken = AuthUtils.getSessionId(req);
        // Both tests must hold: server-userid "42" from an unapproved client that also sends a
        // session token falls through, and the session's user is used instead of 42.
        if (!Strings.isNullOrEmpty(userId) && ServiceToServiceAuthenticationUtil.isRequestApproved(m_app, m_remoteIP, req))
        {
            String viewerId = sensitiveParams.get("server-viewerid");
            // A non-numeric id makes Integer.valueOf throw NumberFormatException, which leaves
            // this method as is.
            resolvedUser.user = m_userService.getUserForId(Integer.valueOf(userId));
            resolvedUser.viewer = Strings.isNullOrEmpty(viewerId) ? resolvedUser.user : m_userService.getUserForId(Integer.valueOf(viewerId));
            // A worker's password is passed on as sent, with no decryption.
            resolvedUser.decrypted = sensitiveParams.get("password");
        }
        else if (sessionToken != null)
        {
            ISession session = m_sessionService.findBySessionToken(sessionToken);
            if (session != null)
            {
                resolvedUser.user = session.getUser();
                resolvedUser.viewer = session.getUser();
                String password = sensitiveParams.get("password");
                // A null or empty password is passed on unchanged rather than given to decrypt.
                resolvedUser.decrypted = Strings.isNullOrEmpty(password) ? password : m_sessionService.decrypt(sessionToken, password, false);
                resolvedUser.decryptedKeychain = m_sessionService.decrypt(sessionToken, sensitiveParams.get("federated-keychain"),
                        sensitiveParams.get("federated-keychain-key"));
            }
        }
        // resolvedUser may hold no user at all here; the creator gets it either way.
        return m_sessionCreator.createUserSession(normalParams, sensitiveParams, resolvedUser);
    }

    @Override
    @Instrumented("service.dataServerSession.dispatch.{action}")
    public DataServiceReply dispatch(String service, StringOptionTable normalParams, StringOptionTable sensitiveParams)
            throws Exception
    {
        // Finds the action by a linear scan of the enum's action strings, first match winning. An
        // unknown string such as "foo" throws IllegalArgumentException rather than producing a
        // failure reply.
        DispatchActionType action = Arrays.stream(DispatchActionType.values())
                .filter(type -> type.getActionString().equals(service))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown data server action " + service));
        return m_requestDispatcher.dispatch(action, toParameters(normalParams, sensitiveParams));
    }

    @Override
    @Instrumented("service.dataServerSession.getResults")
    public DataServiceReply getResults(StringOptionTable normalParams, StringOptionTable sensitiveParams) throws Exception
    {
        return m_requestDispatcher.getResults(toParameters(normalParams, sensitiveParams));
    }

    @Override
    @Instrumented("service.dataServerSession.requestFromWorkerOrAdmin")
    public boolean requestFromWorkerOrAdmin(HttpServletRequest request) throws Exception
    {
        // A worker address is enough on its own; no session is looked up.
        if (m_remoteIP.requestIsFromWorker(request))
        {
            return true;
        }
        String sessionToken = AuthUtils.getSessionId(request);
        // Without a session token there is no lookup, and a token with no session yields null.
        ISession session = sessionToken == null ? null : m_sessionService.findBySessionToken(sessionToken);
        return session != null && session.getUser().isAdmin();
    }

    /**
     * Sensitive entries are put after the normal ones, so a key in both tables ends with the
     * sensitive value. It keeps the place of its first put, because re-putting a key in a
     * LinkedHashMap does not move it. A key that is not a String throws ClassCastException.
     */
    private static Parameters toParameters(StringOptionTable normalParams, StringOptionTable sensitiveParams)
    {
        Parameters params = new Parameters();
        for (Object key : normalParams.getKeys())
        {
            params.put((String) key, normalParams.get((String) key));
        }
        for (Object key : sensitiveParams.getKeys())
        {
            params.put((String) key, sensitiveParams.get((String) key));
        }
        return params;
    }
}
