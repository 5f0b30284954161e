/*
 * Runs named-sharing email delivery off the caller's thread. notify hands each request to a fixed
 * pool of ten threads wrapped in a SiteIsolationExecutor built with the injected
 * SiteContextDecorator, and returns without waiting. The pool thread logs the content id and calls
 * NamedSharingEmailSender.send.
 */
package com.elverel.domain.content.sharing.notifications;

import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.domain.content.sharing.SharingContentActionParameters;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NamedSharingNotifierViaThreadPool implements INamedSharingNotifier {

	/**
	 * Caps concurrent deliveries at ten; newFixedThreadPool queues further tasks in an unbounded
	 * queue until a thread is free.
	 */
	private static final int NUM_NAMED_SHARING_EMAIL_THREADS = 10;
	private final Logger m_logger = LoggerFactory.getLogger(NamedSharingNotifierViaThreadPool.class);
	private final ExecutorService m_namedSharingThreadPool;
	private final NamedSharingEmailSender m_namedSharingEmailSender;

	@Autowired
	public NamedSharingNotifierViaThreadPool(final NamedSharingEmailSender namedSharingEmailSender,
			SiteContextDecorator siteContextDecorator){
		m_namedSharingEmailSender = namedSharingEmailSender;
		// Created once per bean and shared by every notify call.
		m_namedSharingThreadPool = new SiteIsolationExecutor(siteContextDecorator,
				Executors.newFixedThreadPool(NUM_NAMED_SHARING_EMAIL_THREADS));
	}

    @Override
	public void notify(final IAuthenticatedUser authUser, final SharingContentActionParameters sharingContentActionParameters) {
		try {
			// The catch covers only submission failures such as rejection; exceptions thrown
			// inside send arise on a pool thread and never reach it.
			m_namedSharingThreadPool.execute(() -> notifyHelper(authUser, sharingContentActionParameters));
		} catch (final Exception ex) {
			m_logger.error("Error sending named sharing email notification via thread pool", ex);
		}
	}

	private void notifyHelper(final IAuthenticatedUser authUser,
			  final SharingContentActionParameters sharingContentActionParameters) {
		m_logger.debug("Sending email notification for named sharing for contentId = {}",
				sharingContentActionParameters.getShareContentId());
		m_namedSharingEmailSender.send(authUser, sharingContentActionParameters);
	}
}
