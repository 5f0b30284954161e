/*
 * Sends request-access email notifications off the caller's thread. notify queues one task per
 * call on a fixed pool of three workers wrapped in a SiteIsolationExecutor built from the injected
 * site context decorator. Each task logs and then delegates the whole send to
 * RequestAccessEmailSender, so notify returns before the email is built or sent.
 */
package com.elverel.domain.authorization.notifications;

import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RequestAccessNotifierViaThreadPool implements IRequestAccessNotifier {

    /**
     * Caps concurrent sends at three; further tasks wait in the fixed pool's queue.
     */
    private static final int NUM_REQUEST_ACCESS_EMAIL_THREADS = 3;
    private final Logger m_logger = LoggerFactory.getLogger(RequestAccessNotifierViaThreadPool.class);
    private final ExecutorService m_executorService;
    private final RequestAccessEmailSender m_requestAccessEmailSender;

    @Autowired
    public RequestAccessNotifierViaThreadPool(RequestAccessEmailSender requestAccessEmailSender,
                                              SiteContextDecorator siteContextDecorator) {
        m_requestAccessEmailSender = requestAccessEmailSender;
        // The pool is created once per bean instance, and every task goes through the
        // site-isolation wrapper.
        m_executorService = new SiteIsolationExecutor(siteContextDecorator, Executors.newFixedThreadPool(NUM_REQUEST_ACCESS_EMAIL_THREADS));
    }

    @Override
    public void notify(IAuthenticatedUser authUser, IUser requester, IUser granter, IAuthorizable requestedContent, IAuthorizable contentHoldingPermission) {
        // The try only covers handing the task to the executor, such as a rejected submission. An
        // exception thrown by send runs later on a pool thread and is not caught or logged here.
        try {
            m_executorService.execute(() -> {
                m_logger.debug("Sending request access email notification for  requester = {} and contentid = {} ", requester.getId(), requestedContent.getId());
                m_requestAccessEmailSender.send(authUser, requester, granter, requestedContent, contentHoldingPermission);
            });
        } catch (Exception e) {
            m_logger.error("Error sending request access email notification via thread pool", e);
        }
    }
}
