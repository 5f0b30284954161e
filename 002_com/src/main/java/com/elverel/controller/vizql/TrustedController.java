/*
 * Issues trusted tickets and redeems them into logged-in sessions. Tickets are issued in three
 * ways: by username and password, by username and client IP, or for an already authenticated user,
 * where the ticket is wrapped in a redirect URL inside an XML body. Redemption checks a ticket,
 * reuses or creates a session, sets the session cookie and redirects. Every path resolves a site
 * through getSiteId, which rejects unknown, locked or suspended sites. Redemption relies on
 * s_route, which init compiles from configuration after construction, to strip the ticket segment
 * from the request URI.
 */
package com.elverel.controller.vizql;

import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.ITrustedTicketService;
import com.elverel.domain.user.exceptions.TicketNotFoundException;
import com.elverel.model.vizql.exception.SiteMismatchException;
import com.elverel.model.vizql.exception.SiteUnavailableException;
import com.elverel.model.vizql.exception.TrustedTicketFailedException;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.utils.EncodingUtils;
import com.elverel.web.utils.MimeType;
import com.elverel.web.utils.RedirectUrlUtils;
import com.elverel.web.utils.SimpleParams;

import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.stereotype.Component;

/**
 * Controller to handle VizQL trusted authentication requests.
 */
@Component
public class TrustedController extends VizqlController {

    private final ITrustedTicketService      m_trustedTicketService;
    private final ISiteService               m_siteService;
    private final LinkUtils                  m_linkUtils;
    private final IRemoteIP                  m_remoteIP;
    private final SessionCookieResolver      m_sessionCookieResolver;
    private final ISessionService            m_vizportalSessionService;
    /**
     * Upper bound on session creation attempts in redeemTrustedTicket; with 10, at most 10 calls
     * to createSessionForUser are made.
     */
    private static final int                    RETRY_COUNT = 10;

    @Autowired
    public TrustedController(
        IAppConfig app,
        MessageHelper messageHelper,
        ViewerLocalizationHelper viewerLocalizationHelper,
        ITrustedTicketService trustedTicketService,
        LinkUtils linkUtils,
        ISiteService siteService,
        IRemoteIP remoteIP,
        SessionCookieResolver sessionCookieResolver,
        ISessionService vizportalSessionService) {

        super(app, messageHelper, viewerLocalizationHelper);
        m_trustedTicketService    = trustedTicketService;
        m_linkUtils               = linkUtils;
        m_siteService             = siteService;
        m_remoteIP                = remoteIP;
        m_sessionCookieResolver   = sessionCookieResolver;
        m_vizportalSessionService = vizportalSessionService;
    }

    /**
     * Runs after construction so that m_app, set by the superclass constructor, can supply the URL
     * prefix. The result is stored in the static s_route, so it is shared by all instances.
     */
    @PostConstruct
    void init() {
        // [^/]+ matches only the single path segment after trusted/, so for a prefix p the route
        // "/p/app/trusted/<ticket>" is removed and any following "/t/<site>/..." is kept.
        s_route = Pattern.compile(
            String.format("/%s/app/trusted/[^/]+", m_app.getString("vizqlserver.urlprefix")));
    }

    /**
     * Given a Site URL namespace, return the Site ID. Throws SiteMismatchException
     * if the site namespace doesn't resolve, and SiteUnavailableException if the site
     * is locked or suspended.
     */
    private int getSiteId(String siteNamespace) throws SiteMismatchException, SiteUnavailableException {
        ISite site = null;
        try {
            site = m_siteService.getSiteByUrlNamespace(siteNamespace);
        }
        catch (NotFoundException e) {
            throw new SiteMismatchException();
        }

        // Only these two statuses block access; any other status returns the site's id.
        if (site.getStatus() == ISite.Status.locked || site.getStatus() == ISite.Status.suspended) {
            throw new SiteUnavailableException();
        }

        return site.getId();
    }

    public void getTrustedTicket(
        String username,
        String password,
        HttpServletRequest request, HttpServletResponse response)
        throws Exception {

        // When the flag is off, the call fails before any parameter is read or site is resolved.
        if (!m_app.getBool("vizqlserver.trustedticket.username_password_enable")) {
            throw new TrustedTicketFailedException("This API has been deprecated.");
        }

        // "-1" is the text written when no ticket is issued, which here happens whenever the proto
        // header is not "https".
        String ticket = "-1";

        SimpleParams sp = new SimpleParams(request.getParameterMap());
        String siteNamespace = sp.getString("target_site", "");
        int siteId = getSiteId(siteNamespace);

        // The password is sent to the ticket service only over https, and the comparison is
        // case-sensitive.
        if ("https".equals(State.getProtoHeader())) {
            ticket = m_trustedTicketService.trustedUserAndPass(siteId, username, password);
        }

        writeTextToResponse(ticket, "UTF-8", MimeType.TEXT_PLAIN.toString(), response);
    }

    /**
     * Get a trusted ticket for the given user name and client IP, passing along the
     * remote IP of the request.
     */
    public void getTrustedTicketClientIp(
        HttpServletRequest request, HttpServletResponse response)
        throws Exception {

        String ticket = "-1";

        SimpleParams sp = new SimpleParams(request.getParameterMap());
        String siteNamespace = sp.getString("target_site", "");
        int siteId = getSiteId(siteNamespace);

        ITrustedTicketService.TrustedClientIpParams params = new ITrustedTicketService.TrustedClientIpParams();
        // The request's remote IP and the caller-supplied client_ip are both passed on; a missing
        // username or client_ip becomes an empty string.
        params.remoteIp = m_remoteIP.getRemoteIp(request);
        params.username = sp.getString("username", "");
        params.clientIp = sp.getString("client_ip", "");

        // this is okay to do even if we are not running https.
        ticket = m_trustedTicketService.trustedClientIp(params, siteId);

        writeTextToResponse(ticket, "UTF-8", MimeType.TEXT_PLAIN.toString(), response);
    }

    public void getRedirectWithTrustedTicketForAuthenticatedUser(
        IAuthenticatedUser authenticatedUser,
        HttpServletRequest request,
        HttpServletResponse response,
        String redeemTrustedTicketFormat,
        String redirectUrl)
    throws Exception {

        // Defaults describe failure: 401 with "Access Denied" stays in place unless a usable
        // ticket is built.
        String result = null;
        String error = "Access Denied";
        int responseCode = HttpServletResponse.SC_UNAUTHORIZED;
        SimpleParams sp = new SimpleParams(request.getParameterMap());
        String siteNamespace = sp.getString("target_site", "");
        boolean requireSsl = m_app.getBool("ssl.enabled");
        // True when ssl.enabled is off, or when the proto header is "https" in any letter case.
        boolean requestValidForSslSettings = !requireSsl ||
                "https".equalsIgnoreCase(State.getProtoHeader());

        try {
            ISession session = (authenticatedUser == null ? null : authenticatedUser.getSession());
            if (session != null && requestValidForSslSettings) {
                // A trusted session is only logged here; the check below then refuses it, so the
                // response stays 401.
                if (authenticatedUser.isTrustedSession()) {
                    m_logger.warn("Attempting to create an authenticated ticket from a trusted session");
                }
                IUser user = authenticatedUser.getUser();
                if (user != null && !authenticatedUser.isTrustedSession()) {
                    String ticket = m_trustedTicketService.trustedUser(authenticatedUser, session);
                    // A null ticket or "-1" both mean no ticket was issued.
                    if (ticket != null && !"-1".equals(ticket)) {
                        if (!siteNamespace.isEmpty()) {
                            // For example, ticket "abc" with namespace "sales" becomes
                            // "abc/t/sales/", so redemption can find the site in the URL.
                            ticket = ticket + "/t/" + siteNamespace + "/";
                        }
                        String formatWithHost =
                                m_linkUtils.getFullUrlForThisHost(redeemTrustedTicketFormat, true);
                        // The host-qualified format takes the ticket as its first argument and the
                        // URL-encoded redirect as its second.
                        result = String.format(formatWithHost, ticket, EncodingUtils.urlEncode(redirectUrl));
                        responseCode = HttpServletResponse.SC_OK;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the block turns the reply into a 500 with a generic message; details
            // go only to the log.
            error = "unexpected error";
            m_logger.error("failed getRedirectWithTrustedTicketForAuthenticatedUser", e);
            responseCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }

        // Success gives <redirectWithTrustedTicket><url>…</url></redirectWithTrustedTicket>;
        // otherwise <error> carries the same text in both message and details.
        Document doc = DocumentFactory.getInstance().createDocument();
        if (result != null) {
            doc.addElement("redirectWithTrustedTicket").addElement("url").addText(result);
        } else {
            Element root = doc.addElement("error");
            root.addElement("message").addText(error);
            root.addElement("details").addText(error);
        }
        // The status is set before the body is written.
        response.setStatus(responseCode);
        writeTextToResponse(doc.asXML(), "UTF-8", MimeType.APPLICATION_XML.toString(), response);
    }

    /**
     * Given a ticket, authenticate it, set up a logged-in session and redirect to the
     * given URL, or to the request URL when none is given.
     */
    public void redeemTrustedTicket(
            String ticket,
            HttpServletRequest request,
            HttpServletResponse response,
            String redirUrl)
        throws Throwable {

        String url = request.getRequestURI();

        // The full URL will look like .../app/trusted/<token>/t/<site namespace>/...
        // Strip off the ticket part of the route.
        url = s_route.matcher(url).replaceAll("");

        // The query string is put back so that the redirect keeps it and the site parser sees the
        // whole URL.
        if (request.getQueryString() != null) {
            url += "?" + request.getQueryString();
        }

        // On redemption the site comes from the URL path, not from a target_site parameter.
        String siteNamespace = RedirectUrlUtils.parseSiteNamespace(url);
        int siteId = getSiteId(siteNamespace);
        String requestHeaderIP = m_remoteIP.getRemoteIp(request);
        ITrustedTicketService.TicketAuthenticationResult authResult = null;
        try {
            // The ticket is checked against the caller's IP and the site. A missing ticket, or a
            // concurrent update of the same ticket, both become TrustedTicketFailedException.
            authResult = m_trustedTicketService.authenticate(ticket, requestHeaderIP, siteId);
        } catch (TicketNotFoundException e) {
            throw new TrustedTicketFailedException(e.getMessage());
        } catch (ObjectOptimisticLockingFailureException oe) {
            String errorMessage = "This ticket has already been redeemed. Only one redemption per ticket is allowed";
            throw new TrustedTicketFailedException(errorMessage, oe);
        }

        ISession session;
        // The current session cookie value. It is kept as the token if its session already belongs
        // to the ticket's user.
        String val = State.getWgSessionCookie();

        // There might already be a session associated with this request, in which case just check
        // if it is for the same user as the trusted ticket.
        boolean sessionExists = false;
        try {
            session = m_vizportalSessionService.getSessionInfoFromCookie(val, siteId);
            // A session for a different user is not reused; a new session is created below and val
            // is replaced.
            if (session != null && session.getUser().getId() == authResult.m_user.getId()) {
                sessionExists = true;
            }
        } catch (MissingDataException e) {
            // A new session will be created.
        }

        if (!sessionExists) {
            // Create a new session for the user.
            // Try a few times, since session creation can fail under concurrency.
            int retries = 0;
            // The check-then-increment loop leaves retries at k after success on attempt k (k ≤
            // 10). After ten failures, the final check 10 < 10 fails and still increments, leaving
            // 11.
            for (; retries++ < RETRY_COUNT;) {
                try {
                    session = m_vizportalSessionService.createSessionForUser(authResult.m_user.getId(),
                                                                             authResult.m_isTrustedSession);
                    val = session.getSessionToken();
                    break;
                } catch (JpaSystemException ce) {
                    // retry
                }
            }
            // So 11 > 10 occurs only when every attempt threw JpaSystemException.
            if (retries > RETRY_COUNT) {
                String errorMessage = "Could not create session";
                m_logger.error(errorMessage);
                throw new TrustedTicketFailedException(errorMessage);
            }
        }

        // val is either the reused cookie value or the new session's token.
        m_sessionCookieResolver.setAuthenticatedUserInResponse(request, response, val);

        // With no explicit target, the request URL, minus its ticket segment, is the redirect
        // destination.
        if (redirUrl == null) {
            response.sendRedirect(super.getRedirectUrl(addEmbedParam(url)));
        } else {
            response.sendRedirect(m_linkUtils.getFullUrlForThisHost(addEmbedParam(redirUrl), false));
        }
    }

    /**
     * Example: "/views/a" gives "/views/a?:embed=y" and "/views/a?x=1" gives
     * "/views/a?x=1&:embed=y". URLs already containing ":embed", or any URL when
     * wgserver.unrestricted_ticket is set, are returned unchanged.
     */
    private String addEmbedParam(String url) {
        if (m_app.getBool("wgserver.unrestricted_ticket") || url.contains(":embed")) {
            return url;
        }
        return url.contains("?") ? (url + "&:embed=y") : (url + "?:embed=y");
    }

    /**
     * Assigned only in init; redeemTrustedTicket reads it to strip the ticket route.
     */
    private static Pattern s_route;
}
