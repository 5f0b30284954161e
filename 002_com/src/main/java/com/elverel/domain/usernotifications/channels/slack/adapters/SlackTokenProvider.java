/*
 * Looks up a site's Slack access token by acting as that site's service-process user and reading
 * credentials stored under the "slack" class. Both methods first resolve the user from the
 * locator's site id and list its credentials. isTokenAvailable checks only that at least one
 * credential exists. getSlackToken also opens the secrets of the first listed credential, so the
 * two answers can differ when that credential holds no ACCESSTOKEN entry.
 */
package com.elverel.domain.usernotifications.channels.slack.adapters;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.credentials.ICredentialSummary;
import com.elverel.domain.credentials.ICredentialsService;
import com.elverel.domain.credentials.ISecrets;
import com.elverel.domain.slack.interfaces.TokenLocator;
import com.elverel.domain.slack.servicehooks.ISlackTokenProvider;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Token provider implementation to feed the slack token and its availability status via the slack service hook
 */
@Component
public class SlackTokenProvider implements ISlackTokenProvider {

    private IAuthorizationService m_authorizationService;
    private ICredentialsService m_credentialsService;

    /**
     * Credential class used both to list credentials and to fetch their secrets, so both calls
     * must agree on it.
     */
    private static final String TARGET_CLASS = "slack";

    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

    public SlackTokenProvider(final IAuthorizationService authorizationService, final ICredentialsService credentialsService) {
        m_authorizationService = authorizationService;
        m_credentialsService = credentialsService;
    }

    public String getSlackToken(TokenLocator tokenLocator) {
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(tokenLocator.getSiteId());
        List<ICredentialSummary> summary = m_credentialsService.listCredentials(user, TARGET_CLASS);
        if(summary.size() > 0) {
            // Only the first credential in the list is read; any further credentials are ignored
            // even if the first lacks a token.
            ISecrets secrets = m_credentialsService.getSecrets(user, summary.get(0).getLuid(), TARGET_CLASS);
            if(secrets.contains("ACCESSTOKEN")) {
                return secrets.get("ACCESSTOKEN").getString();
            }
        }
        // Reached both when no credential exists and when the first one has no ACCESSTOKEN secret,
        // and callers get null in both cases.
        m_logger.info("Cannot find any Slack token, returning null");
        return null;
    }

    @Override
    public boolean isTokenAvailable(TokenLocator tokenLocator) {
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(tokenLocator.getSiteId());
        List<ICredentialSummary> credentials = m_credentialsService.listCredentials(user, TARGET_CLASS);
        return credentials.size() != 0;
    }

}
