/*
 * Marks a Slack client failure as its own subtype of SlackClientException. Each constructor passes
 * its arguments unchanged to the matching parent constructor, so a handler that catches
 * SlackClientException also catches this type.
 */
package com.elverel.domain.slack.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * The class adds no state or behaviour, so callers can tell this failure apart only by its type.
 */
public class RetriableSlackClientException extends SlackClientException {
    public RetriableSlackClientException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo);
    }

    public RetriableSlackClientException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable t) {
        super(serverStatusInfo, t);
    }

    public RetriableSlackClientException(String message, @Nonnull ServerStatusInfo serverStatusInfo) {
        super(message, serverStatusInfo);
    }

    public RetriableSlackClientException(String message, @Nonnull ServerStatusInfo serverStatusInfo, Throwable t) {
        super(message, serverStatusInfo, t);
    }
}
