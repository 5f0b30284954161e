/*
 * Provides the remoted web-client calls that initialize the server with a first user (local,
 * Active Directory or external), sign that user in and return a session view model, plus a call
 * that requests on-demand sample content for a site. Each initialize call runs its setup step
 * inside the cross-site query handler's lambda, passing only the client IP taken from the remote
 * IP chain. Only after that call returns does it reach the shared login helper. The helper picks
 * either client-certificate single sign-on or the common password login. All collaborators are
 * injected once through the constructor and never reassigned.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.api.webclient.remoting.IResponseContext;
import com.elverel.api.webclient.viewmodels.OnDemandSamplesResultViewModel;
import com.elverel.api.webclient.viewmodels.SessionViewModel;
import com.elverel.app.vizportal.ServerInitializationAppService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.ILoginAppService;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "serveradministrationteam")
@WebClientApiMethodCollection
public class WebClientServerInitializationAppService
{
    /**
     * Final collaborators set only by the constructor. The class keeps no other state between
     * calls, so one instance can serve concurrent requests as far as this code goes.
     */
    private final ILoginAppService m_loginAppService;
    private final ISiteService m_siteService;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final ServerInitializationAppService m_serverInitializationAppService;
    private final CommonAppService m_commonAppService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public WebClientServerInitializationAppService(final ILoginAppService loginAppService,
                                                   final ISiteService siteService,
                                                   final IAuthenticationConfigurationService authenticationConfigService,
                                                   final ServerInitializationAppService serverInitializationAppService,
                                                   final CommonAppService commonAppService,
                                                   final ICrossSiteQueryHandler crossSiteQueryHandler)
    {
        m_loginAppService = loginAppService;
        m_siteService = siteService;
        m_authenticationConfigService = authenticationConfigService;
        m_serverInitializationAppService = serverInitializationAppService;
        m_commonAppService = commonAppService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * The payload field "keyId" is bound to sessionId and used twice: in the setup call and in the
     * login that follows. Setup must run first so that the user it creates exists when login looks
     * it up. The lambda returns null because nothing from the cross-site query is used.
     */
    @Instrumented(value = "api.webClient.initializeServerWithLocalUser")
    @RemotedMethod
    public SessionViewModel initializeServerWithLocalUser(final IResponseContext responseContext,
                                                          @PayloadParameter("username") final String username,
                                                          @PayloadParameter("displayName") final String displayName,
                                                          @PayloadParameter("encryptedPassword") final String encryptedPassword,
                                                          @PayloadParameter("keyId") final String sessionId,
                                                          final RemoteIPChain remoteIpChain,
                                                          final LocalizationInfo localizationInfo) throws Exception
    {
        // Enable cross site queries.
        m_crossSiteQueryHandler.makeCrossSiteQuery("Required for initializing the server", () ->
        {
            final ServerInitializationAppService serverInitializationAppService = m_serverInitializationAppService;
            // Setup receives only the client IP string, while the login step below gets the whole
            // RemoteIPChain.
            final String remoteAddress = remoteIpChain.getClientIP();

            serverInitializationAppService.initializeServerWithLocalUser(sessionId, username, displayName, encryptedPassword, remoteAddress);

            return null;
        });

        // Passing false marks the user as not external. If client-certificate logon is enabled,
        // the supplied password is then ignored and single sign-on is used instead.
        return loginAndGetSessionViewModel(false, responseContext, username, encryptedPassword, sessionId, remoteIpChain, localizationInfo);
    }

    /**
     * Follows the same order as the local-user call: setup inside the cross-site query, then login
     * with isExternalUser false. It differs only in that no display name is taken from the payload
     * or passed to setup.
     */
    @Instrumented(value = "api.webClient.initializeServerWithActiveDirectoryUser")
    @RemotedMethod
    public SessionViewModel initializeServerWithActiveDirectoryUser(final IResponseContext responseContext,
                                                                    @PayloadParameter("username") final String username,
                                                                    @PayloadParameter("encryptedPassword") final String encryptedPassword,
                                                                    @PayloadParameter("keyId") final String sessionId,
                                                                    final RemoteIPChain remoteIpChain,
                                                                    final LocalizationInfo localizationInfo) throws Exception
    {
        // Enable cross site queries.
        m_crossSiteQueryHandler.makeCrossSiteQuery("Required for initializing the server", () ->
        {
            final ServerInitializationAppService serverInitializationAppService = m_serverInitializationAppService;
            final String remoteAddress = remoteIpChain.getClientIP();

            serverInitializationAppService.initializeServerWithActiveDirectoryUser(sessionId, username, encryptedPassword, remoteAddress);

            return null;
        });

        return loginAndGetSessionViewModel(false, responseContext, username, encryptedPassword, sessionId, remoteIpChain, localizationInfo);
    }

    /**
     * Chooses how the freshly created user is signed in. isExternalUser is a boxed Boolean and is
     * unboxed by the negation below. All three callers pass a literal, so it is never null here.
     */
    private SessionViewModel loginAndGetSessionViewModel(final Boolean isExternalUser,
                                                         final IResponseContext responseContext,
                                                         final String username,
                                                         final String encryptedPassword,
                                                         final String sessionId,
                                                         final RemoteIPChain remoteIpChain,
                                                         final LocalizationInfo localizationInfo) throws Exception
    {
        // Worked cases: an external user (true) always takes the password path, whatever the
        // configuration. A local or Active Directory user (false) takes ssoLogin only when
        // client-certificate logon is enabled, and otherwise takes the password path.
        if (!isExternalUser && m_authenticationConfigService.isClientCertificateLogonEnabled())
        {
            return ssoLogin(responseContext, username, remoteIpChain, localizationInfo);
        }

        // The second argument is passed as null. The session id and encrypted password from the
        // payload go straight through to the common login.
        return m_commonAppService.login(responseContext, null, username, encryptedPassword, sessionId, remoteIpChain,
                localizationInfo);
    }

    /**
     * Signs the user in by name alone. No password or session id is passed on, and the remaining
     * login arguments are null, false and an empty set.
     */
    private SessionViewModel ssoLogin(final IResponseContext responseContext, final String userName,
                                      final RemoteIPChain remoteIpChain,
                                      final LocalizationInfo localizationInfo) throws Exception
    {
        final IAuthenticatedUser user = m_loginAppService.ssoLogin(null, userName, null,
                false, remoteIpChain, Collections.emptySet());

        // The authenticated user is stored on the response context before the session view model
        // is built. This mirrors what the password path delegates to the common service.
        responseContext.setUser(user);

        return m_commonAppService.getSessionInfo(user, localizationInfo);
    }

    /**
     * Setup for an external user receives neither password nor display name. The encrypted
     * password is still used afterwards, because passing true forces the common password login
     * even when client-certificate logon is enabled.
     */
    @Instrumented(value = "api.webClient.initializeServerWithExternalUser")
    @RemotedMethod
    public SessionViewModel initializeServerWithExternalUser(final IResponseContext responseContext,
                                                             @PayloadParameter("username") final String username,
                                                             @PayloadParameter("encryptedPassword") final String encryptedPassword,
                                                             @PayloadParameter("keyId") final String sessionId,
                                                             final RemoteIPChain remoteIpChain,
                                                             final LocalizationInfo localizationInfo) throws Exception
    {
        // Enable cross site queries.
        m_crossSiteQueryHandler.makeCrossSiteQuery("Required for initializing the server", () ->
        {
            final ServerInitializationAppService serverInitializationAppService = m_serverInitializationAppService;
            final String remoteAddress = remoteIpChain.getClientIP();

            serverInitializationAppService.initializeServerWithExternalUser(sessionId, username, remoteAddress);
            return null;
        });

        return loginAndGetSessionViewModel(true, responseContext, username, encryptedPassword, sessionId, remoteIpChain, localizationInfo);
    }

    @Instrumented(value = "api.webClient.requestOnDemandSamples")
    @RemotedMethod
    public OnDemandSamplesResultViewModel requestOnDemandSamples(final IAuthenticatedUser user,
                                                                 @PayloadParameter("sampleType") final String sampleType)
    {
        // The site service returns counts keyed by content type. Only the "workbooks" and
        // "datasources" entries are read, and any other keys are ignored.
        final Map<String, Integer> samples = m_siteService.requestOnDemandSamples(user, sampleType);

        // Absent keys count as zero. For example, a result of {"workbooks": 3} yields 3 workbook
        // samples and 0 data source samples. The Integer value is unboxed into an int.
        final int wbSamples = samples.getOrDefault("workbooks", 0);
        final int dsSamples = samples.getOrDefault("datasources", 0);

        return new OnDemandSamplesResultViewModel(wbSamples, dsSamples);
    }
}
