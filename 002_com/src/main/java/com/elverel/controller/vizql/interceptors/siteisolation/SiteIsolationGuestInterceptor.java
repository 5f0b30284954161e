/*
 * For requests that arrive without an authenticated user, looks up the vizql session named by the
 * "sessionId" path variable. If that session belongs to a guest on a site with guest access
 * enabled, it installs the guest as the authenticated user in the request context. Requests that
 * already carry a user, or have no session id in the path, pass through untouched. Any failure
 * during the lookup is logged and swallowed, and preHandle always returns true, so this
 * interceptor never blocks a request.
 */
package com.elverel.controller.vizql.interceptors.siteisolation;

import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedRequestContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.nativeapi.session.VqlSessionId;

import java.lang.invoke.MethodHandles;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

@Component
public class SiteIsolationGuestInterceptor implements HandlerInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final IAuthenticatedRequestContext m_authenticatedRequestContext;
    private final IVizqlSessionManager m_vizqlSessionManager;
    private final ISiteService m_siteService;

    @Autowired
    public SiteIsolationGuestInterceptor(
            final IAuthenticatedRequestContext authenticatedRequestContext,
            final IVizqlSessionManager vizqlSessionManager, final ISiteService siteService) {

        m_authenticatedRequestContext = authenticatedRequestContext;
        m_vizqlSessionManager = vizqlSessionManager;
        m_siteService = siteService;
    }

    /**
     * Returns null when the handler mapping stored no template variables or the matched pattern
     * has no sessionId segment.
     */
    private String extractSessionIdFromRequest(final HttpServletRequest request) {
        String sessionIdPathKey = "sessionId";

        @SuppressWarnings("unchecked")
        Map<String, String> pathVariables =
                (Map<String, String>)request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);

        if (pathVariables != null && pathVariables.containsKey(sessionIdPathKey)) {
            return pathVariables.get(sessionIdPathKey);
        }

        return null;
    }

    @Override
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler) {
        try {
            final IAuthenticatedUser authenticatedUser =
                    (IAuthenticatedUser)request.getAttribute(IAuthenticatedUser.class.getName());
            // Only anonymous requests are considered, so a user already set on the request is
            // never replaced by a guest.
            if (authenticatedUser == null) {
                String vizqlSessionId = extractSessionIdFromRequest(request);
                if (vizqlSessionId != null) {
                    // Any exception from the lookup or from the session's accessors is caught
                    // below, leaving the request context unchanged.
                    IImmutableVizqlSession session = m_vizqlSessionManager.findSession(VqlSessionId.build(vizqlSessionId));
                    IAuthenticatedUser guestUser = session.getAuthenticatedUser();

                    // TODO: Is this used anywhere else?  Should this be set in VizqlController.getSinglePackedSession?
                    if (this.isGuestSession(session)) {
                        m_authenticatedRequestContext.setAuthenticatedUser(guestUser);
                    }
                }
            }
        } catch (final Exception ex) {
            // Dropping the exception here because we are trying to set a site context
            // based on another item and don't want that process to stop the request
            LOGGER.warn("Error while attempting to set guest site context: ", ex);
        }
        return true;
    }

    private boolean isGuestSession(IImmutableVizqlSession session) {
        IAuthenticatedUser guestUser = session.getAuthenticatedUser();
        // All three must hold: the session has a user, that user is flagged as a guest, and the
        // session's site has guest access enabled. A guest session on a site with guest access
        // turned off is rejected.
        return guestUser != null && guestUser.isGuest() && session.getSite().isGuestAccessEnabled();
    }
}
