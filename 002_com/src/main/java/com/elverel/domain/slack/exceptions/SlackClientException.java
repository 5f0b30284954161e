/*
 * Exception for failed Slack client calls. It extends a base exception that requires a
 * ServerStatusInfo. The four constructors cover each mix of optional message and optional cause,
 * and each passes its arguments unchanged to the parent.
 */
package com.elverel.domain.slack.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

import javax.annotation.Nonnull;

/**
 * RetriableSlackClientException subclasses this, so a catch of this type also receives those
 * failures.
 */
public class SlackClientException extends TableauRuntimeException {
    public SlackClientException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo);
    }

    public SlackClientException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable t) {
        super(serverStatusInfo, t);
    }

    public SlackClientException(String message, @Nonnull ServerStatusInfo serverStatusInfo) {
        super(message, serverStatusInfo);
    }

    public SlackClientException(String message, @Nonnull ServerStatusInfo serverStatusInfo, Throwable t) {
        super(message, serverStatusInfo, t);
    }
}
