/*
 * Tests the session check on data server calls, using interface proxies in place of real requests
 * and services. Helpers build a request from an optional session-id parameter and workgroup
 * cookie, and turn the validator's optional failure into its message or "none". A single test
 * walks a call through matching and mismatched routing ids, a missing session, a non-worker
 * caller, and workgroup sessions that match, differ or are unknown.
 */
package com.elverel.controller.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The routing of the data server's calls: a routed call carries the session its routing id names, and comes from a
 * worker or with the workgroup session its data session was made for.
 */
class SessionValidatorTest {

    /**
     * Every call is answered by the function from the method name and arguments; methods it does
     * not handle get null, so a method returning a primitive must be given a value.
     */
    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    /**
     * The session id is offered only through getParameterMap, and the workgroup_session_id cookie
     * only when one is given; getCookies otherwise returns null.
     */
    static HttpServletRequest request(String sessionId, String workgroupSession) {
        Map<String, String[]> params = sessionId == null ? Map.of() : Map.of("session-id", new String[] {sessionId});
        return proxy(HttpServletRequest.class, (name, args) -> "getParameterMap".equals(name) ? params
            : "getCookies".equals(name) && workgroupSession != null
                ? new Cookie[] {new Cookie("workgroup_session_id", workgroupSession)} : null);
    }

    static String failure(Optional<DataServiceFailure> failure) {
        return failure.map(Exception::getMessage).orElse("none");
    }

    @Test
    void aRoutedCallCarriesTheSessionOfItsRoutingIdFromAWorkerOrWithItsWorkgroupSession() throws Exception {
        // A one-element array lets the lambda read a flag that the test flips later.
        boolean[] worker = {true};
        IRemoteIP remoteIp = proxy(IRemoteIP.class, (name, args) -> "requestIsFromWorker".equals(name) ? worker[0] : null);
        ISession wg1 = proxy(ISession.class, (name, args) -> null);
        // Only the id "wg1" resolves to a session; any other id gives null, so "wg2" counts as
        // unknown.
        ISessionService sessions = proxy(ISessionService.class, (name, args) -> "wg1".equals(args[0]) ? wg1 : null);
        // Every configuration lookup returns an empty Optional.
        SessionValidator validator = new SessionValidator(remoteIp, sessions,
            proxy(IAppConfig.class, (name, args) -> "getProperty".equals(name) ? Optional.empty() : null));

        SessionInfo serviceSession = new SessionInfo.Builder().build();
        // With routing id abc-0:1, the session id abc passes while abd fails just below.
        assertFalse(validator.verifySession(request("abc", null), "abc-0:1", serviceSession).isPresent());
        assertEquals("Request routing  id does not match session id",
            failure(validator.verifySession(request("abd", null), "abc-0:1", serviceSession)));
        assertEquals("Session id missing from request body.",
            failure(validator.verifySession(request(null, null), "abc-0:1", serviceSession)));
        // A null data server session is reported as missing or expired.
        assertEquals("Session does not exist or is expired", failure(validator.verifySession(request("abc", null), "abc-0:1", null)));
        // From here on the caller is not a worker, so a session that carries no workgroup id is
        // refused.
        worker[0] = false;
        assertEquals("Non-worker clients must provide a valid work group session id",
            failure(validator.verifySession(request("abc", null), "abc-0:1", serviceSession)));

        SessionInfo userSession = new SessionInfo.Builder().withWorkgroupSessionId("wg1").build();
        // The cookie wg1 matches the session's workgroup id and the service knows wg1, so the call
        // passes.
        assertFalse(validator.verifySession(request("abc", "wg1"), "abc-0:1", userSession).isPresent());
        assertEquals("Request session id does not match dataserver session id",
            failure(validator.verifySession(request("abc", "wg2"), "abc-0:1", userSession)));
        // The cookie and the session agree on wg2, but the session service does not know it.
        assertEquals("Work group session does not exist or is expired",
            failure(validator.verifySession(request("abc", "wg2"), "abc-0:1", new SessionInfo.Builder().withWorkgroupSessionId("wg2").build())));
    }
}
