/*
 * Contract for getting a Slack token from a TokenLocator and checking whether one is available.
 */
package com.elverel.domain.slack.servicehooks;

import com.elverel.domain.slack.interfaces.TokenLocator;

public interface ISlackTokenProvider {
    String getSlackToken(TokenLocator tokenLocator);

    boolean isTokenAvailable(TokenLocator tokenLocator);
}
