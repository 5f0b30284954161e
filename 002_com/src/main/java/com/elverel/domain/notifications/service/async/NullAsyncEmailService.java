/*
 * A do-nothing IAsyncSendEmailService for when email sending is unavailable. It reports that it
 * cannot send, drops each email with a warning and has nothing to shut down.
 */
package com.elverel.domain.notifications.service.async;

import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.service.IAsyncSendEmailService;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NullAsyncEmailService implements IAsyncSendEmailService {
    private final Logger m_logger = LoggerFactory.getLogger(NullAsyncEmailService.class);

    @Override
    public boolean canSendEmails() {
        return false;
    }

    @Override
    public void putEmail( IEmail email ) {
        logNullServiceUsed();
    }

    @Override
    public void putEmailWaitIfQueueIsFull(IEmail email) throws InterruptedException {
        logNullServiceUsed();
    }

    @Override
    public void putEmailWaitIfQueueIsFull( IEmail email, Duration awaitDuration ) throws InterruptedException {
        logNullServiceUsed();
    }

    /**
     * No pool or threads are held, so both shutdown methods have nothing to release.
     */
    @Override
    public void shutdown() {
    }

    @Override
    public void forceShutdown() {
    }

    private void logNullServiceUsed() {
        m_logger.warn("NullAsyncEmailService used: email not sent. If this seems wrong, search server start-up logs " +
                "for SMTP errors, or verify SMTP configuration.");
    }
}
