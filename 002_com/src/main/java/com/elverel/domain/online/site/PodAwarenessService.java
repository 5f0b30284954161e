package com.elverel.domain.online.site;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.IPodAwarenessService;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.multiinstance.data.client.IMultiInstanceDataClient;
import com.elverel.multiinstance.data.client.ISite;
import com.elverel.multiinstance.data.client.IUser;
import com.elverel.web.utils.HttpUrlParser;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Component that knows about multiple pods and manages validation and redirects.
 */
@Component
public class PodAwarenessService implements IPodAwarenessService {

    private final IAuthenticationConfigurationService m_authenticationConfigService;
    /**
     * This field is not final because it is set by optional setter injection. It stays null if the
     * setter is never called.
     */
    private IMultiInstanceDataClient m_midsClient;
    private final String m_selfCanonicalURL;
    private final Optional<String> m_frontDoorURL;

    /**
     * In local development and some integration test environments a request may arrive at Vizportal that is
     * handled wholly by vizportal but is serviced to the local development or automation agent.  In such
     * cases, we should bypass redirection by pod awareness service.
     */
    private final Iterable<String> m_bypassRedirectionDomains;
    private final Logger m_logger = LoggerFactory.getLogger(PodAwarenessService.class);


    @Autowired
    public PodAwarenessService(IAuthenticationConfigurationService authenticationConfigService,
                               IAppConfig app) {

        m_authenticationConfigService = authenticationConfigService;

        // The canonical URL has the form "<protocol>://<host>". It is compared as an exact string
        // against MIDS instance domains and normalized request hosts.
        m_selfCanonicalURL = String.format("%s://%s",
                app.getString("wgserver.saml.protocol"),
                app.getString("gateway.public.host"));

        // The front door URL is read only when ofds is enabled. It is the only other host accepted
        // besides the canonical one.
        m_frontDoorURL =
             app.getBool("vizportal.ofds.enabled") ? Optional.of(app.getString("vizportal.ofds.url")):
                 Optional.empty();

        // Entries are split on ',' without trimming, so " localhost" will not match "localhost".
        // An empty value yields a single empty entry.
        String bypassDomainsUnsplit = app.getString("vizportal.bypass_pod_redirect.domains");
            m_bypassRedirectionDomains = Splitter.on(',').split(bypassDomainsUnsplit);
    }


    @Autowired(required = false)
    public void setMidsClient(IMultiInstanceDataClient midsClient) {
        // This fails at wiring time if external lookup is configured and a null client is passed
        // in.
        if (m_authenticationConfigService.isSiteLookupExternal() && midsClient == null) {
            throw new IllegalStateException("Site lookup is external, but MIDS client is not initialized");
        }

        m_midsClient = midsClient;
    }

    /**
     * There are many use cases that require validation that this pod is ready to respond to the current
     * request.  The following validations are performed:
     *    1 - the site that the user is trying to access is actually on this pod
     *    2 - the request is coming from the canonical host name
     *
     * Basically if the request host name doesn't match self canonical host name there's a problem.
     *
     * NOTE: the site location is taken from the MIDS db; siteFoundOnThisPod only decides whether a
     * mismatch is reported as an error instead of a redirect.
     *
     * @throws RedirectToOtherPodException if request is for the wrong pod
     */
    @Override
    public void validateOnCorrectPod(String siteNamespace, Boolean siteFoundOnThisPod, String requestHost) throws RedirectToOtherPodException {
        // The site check runs first, so a redirect to the site's own domain takes precedence over
        // the canonical-host redirect.
        validateSiteIsOnThisPod(siteNamespace, siteFoundOnThisPod);
        validateAccessedThroughCanonicalName(requestHost);
    }


    /**
     * Find the pod where the site lives and if it is not this one, throw redirect exception
     */
    public void validateSiteIsOnThisPod(String siteNamespace, Boolean siteFoundOnThisPod) {
        if (!m_authenticationConfigService.isSiteLookupExternal()) {
            // Validation disabled
            return;
        }

        // Requests with no site namespace skip the site-location check.
        if (Strings.isNullOrEmpty(siteNamespace)) {
            return;
        }

        ISite site = null;
        // MIDS failures are logged and swallowed, and the request is treated as if the site were
        // unknown.
        try {
            site = m_midsClient.getSiteByUri(siteNamespace, false);
        } catch (Exception e) {
            m_logger.error("Exception was thrown from MIDS", e);
        }

        if (site == null) {
            return;
        }

        String location = site.getInstanceDomain();

        if (Strings.isNullOrEmpty(location)) {
            // Site's hostname is not configured
            return;
        }

        // This is an exact, case-sensitive string match, scheme included.
        if (location.equals(m_selfCanonicalURL)) {
            // Site is served by this cluster
            return;
        }

        // Site's hostname is not equal to this website's
        if (siteFoundOnThisPod != null && siteFoundOnThisPod) {
            // But it's a local site
            throw new LoginFailedException(
                CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                String.format("For site %s, location data in MIDS for site: %s",
                    siteNamespace, location)
            );
        } else {
            // Reached when siteFoundOnThisPod is null or false. The redirect goes to the site's
            // MIDS domain.
            throw new RedirectToOtherPodException(location, new SiteOnAnotherPod(site));
        }
    }

    @Override
    public void validateOnCorrectPod(String authUserId) throws RedirectToOtherPodException {
        if (!m_authenticationConfigService.isSiteLookupExternal()) {
            // Validation disabled
            return;
        }

        // Site lookup is external here, so the setter has run with a non-null client.
        IUser midsUser = m_midsClient.getUser(authUserId);
        // A user unknown to MIDS passes validation.
        if (midsUser == null) {
            // TODO: this should throw something? or redirect to a standard 'not ready yet' page?
            return;
        }

        Collection<? extends ISite> c = midsUser.getSites();
        Iterator<? extends ISite> i = c.iterator();

        // Just check that all the sites associated with this user are on this server
        while (i.hasNext()) {
            // The first site on a different non-empty domain, in iteration order, decides the
            // redirect target. Null sites and sites without a domain are skipped.
            ISite arbitrarySiteWithUser = i.next();

            if (arbitrarySiteWithUser == null) {
                continue;
            }

            String location = arbitrarySiteWithUser.getInstanceDomain();

            if (Strings.isNullOrEmpty(location)) {
                continue;
            }

            if (!location.equals(m_selfCanonicalURL)) {
                throw new RedirectToOtherPodException(location, new SiteOnAnotherPod(arbitrarySiteWithUser));
            }
        }
    }


    /**
     * This method is used to validate that a request was sent to
     * a load balanced, but canonical dns name, as opposed to
     * to an intermediate in the load balancing pipeline.
     *
     * Specifically, if the http host header does NOT match
     * the canonical domain name, then that means the request
     * is destined for an intermediate host and is not ready to
     * accept user login until the request is re-issued against
     * the canonical domain name.
     *
     * Domains (like localhost) can be configured to bypass this
     * check.
     *
     * @param requestHost: the http host header of the current request.
     */
    public void validateAccessedThroughCanonicalName(String requestHost) {
        if (!m_authenticationConfigService.isSiteLookupExternal()) {
            return;
        }

        // A missing host header passes validation.
        if (requestHost == null) {
            return;
        }

        HttpUrlParser.Host normalizedRequestHost = normalizeRequestHost(requestHost);

        for (String bypassRedirectionDomain : m_bypassRedirectionDomains) {
            // Bypass matching uses only the host part, case-insensitively, so scheme and port are
            // ignored.
            if (normalizedRequestHost.host().equalsIgnoreCase(bypassRedirectionDomain)) {
                m_logger.debug("Request host is '{}', bypassing validation of access through canonical name", normalizedRequestHost.host());
                return;
            }
        }

        // Here the whole normalized form must equal the canonical or front door URL exactly.
        if (m_selfCanonicalURL.equals(normalizedRequestHost.toString()) ||
            ( m_frontDoorURL.isPresent() && m_frontDoorURL.get().equals(normalizedRequestHost.toString()) )) {
            return;
        }

        m_logger.debug("Server name doesn't match. Canonical name is '{}', request host is '{}'.",
                m_selfCanonicalURL, normalizedRequestHost.toString());

        // A null site view marks this as a host-name redirect rather than a site-on-another-pod
        // redirect.
        throw new RedirectToOtherPodException(m_selfCanonicalURL, null);
    }


    /**
     * Given a http request host to normalize.  This is useful as we need a consistent approach to comparing
     * the canonical host with server side request host header.
     *
     * Return a normalized URL for consistent comparison against self canonical host name.
     */
    private static HttpUrlParser.Host normalizeRequestHost(String requestHost) {
        HttpUrlParser.Host host = HttpUrlParser.parseSchemeHostAndPort(requestHost);

        return host;
    }
}
