/*
 * Describes the dependencies of the Slack delivery channel. The channel counts as configured only
 * when the global "UserNotificationSlackChannel" feature is active and a Slack token is available
 * for the given site. The user id plays no part in the decision.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.slack.interfaces.TokenLocator;
import com.elverel.domain.slack.servicehooks.ISlackTokenProvider;
import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SlackDependencyMeta implements INotificationChannelDependencyMeta {
    private IFeatureActivationService m_featureActivationService;
    private ISlackTokenProvider m_slackTokenProvider;
    private IAuthorizationService m_authorizationService;

    /**
     * Same flag name as SlackUserObserver.SLACK_FF, but here it is checked without a site id.
     */
    private static final String SLACK_FF = "UserNotificationSlackChannel";

    @Autowired
    public SlackDependencyMeta(IFeatureActivationService featureActivationService,
                               ISlackTokenProvider slackTokenProvider,
                               IAuthorizationService authorizationService) {
        m_featureActivationService = featureActivationService;
        m_slackTokenProvider = slackTokenProvider;
        m_authorizationService = authorizationService;
    }

    @Override
    public Constants.Channel getNotificationChannel() {
        return Constants.Channel.SLACK;
    }

    @Override
    public boolean isChannelConfigured(Optional<Integer> siteId, Optional<Integer> userId) {
        // Evaluation stops early: when the flag is off, the token provider is never queried.
        return isFeatureFlagOn() && isSlackConfigured(siteId);
    }

    private boolean isFeatureFlagOn() {
        return m_featureActivationService.isFeatureActive(SLACK_FF);
    }

    private boolean isSlackConfigured(Optional<Integer> siteId) {
        // With no site id the channel is not configured, and no token lookup takes place.
        return siteId.isPresent() && m_slackTokenProvider.isTokenAvailable(new TokenLocator(siteId.get()));
    }
}
