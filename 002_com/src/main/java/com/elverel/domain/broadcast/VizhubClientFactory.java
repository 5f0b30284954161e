/*
 * Builds a vizhub client that is already logged in with the public account credentials stored for
 * a given site. If the site has no public account, it throws a not-found exception naming the site
 * instead of returning an empty result.
 */
package com.elverel.domain.broadcast;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.broadcast.exceptions.PublicAccountNotFoundException;
import com.elverel.domain.broadcast.publicaccount.IPublicAccountManagementService;
import com.elverel.domain.broadcast.vizhub.BroadcastVizhubClient;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizhubClientFactory {
    private final IPublicAccountManagementService m_publicAccountManagementService;
    private final IAppConfig m_appConfig;

    @Autowired
    public VizhubClientFactory(IPublicAccountManagementService publicAccountManagementService, IAppConfig appConfig) {
        m_publicAccountManagementService = publicAccountManagementService;
        m_appConfig = appConfig;
    }

    BroadcastVizhubClient createAuthenticatedClient(final UUID siteLuid) {
        // The login only happens when credentials are present; an empty lookup goes straight to
        // orElseThrow.
        return m_publicAccountManagementService
            .getPublicAccountCredentials(siteLuid)
            .map(creds -> BroadcastVizhubClient.createLoggedInClient(m_appConfig, creds))
            .orElseThrow(
                () ->
                    new PublicAccountNotFoundException("Public account does not exist for site: " + siteLuid));
    }
}
