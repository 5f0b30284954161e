/*
 * Queues emails onto a thread pool whose workers hand each one to a synchronous ISendEmailService.
 * putEmail wraps the email in a worker command and submits it with execute; when the pool and its
 * queue are full, the caller gets TemporaryCapacityLimitReachedException. The waiting variants
 * first try putEmail. If that throws RejectedExecutionException, they place a command straight
 * into the executor's queue, either blocking or bounded by a duration. The monitor is called once
 * on submission and again on the worker, and each worker command reports success or failure timing
 * to it.
 */
package com.elverel.domain.notifications.service.async;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.service.IAsyncSendEmailService;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.service.async.monitoring.IAsyncSendEmailServiceMonitor;
import com.elverel.instrumentation.Instrumented;

import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncSendEmailService implements IAsyncSendEmailService {
    private final ISendEmailService m_sendEmailService;
    private final ThreadPoolExecutor m_sendEmailThreadPool;
    private final IAsyncSendEmailServiceMonitor m_monitor;
    private final Logger m_logger = LoggerFactory.getLogger(AsyncSendEmailService.class);

	public AsyncSendEmailService(@Nonnull ISendEmailService synchronousSendEmailService,
			@Nonnull ThreadPoolExecutor sendEmailThreadPool, @Nonnull IAsyncSendEmailServiceMonitor monitor ) {
		Objects.requireNonNull( synchronousSendEmailService );
		Objects.requireNonNull( monitor );
		Objects.requireNonNull( sendEmailThreadPool );
		m_sendEmailService = synchronousSendEmailService;
		m_monitor = monitor;
		m_sendEmailThreadPool = sendEmailThreadPool;
	}
	
	@VisibleForTesting
	public ThreadPoolExecutor getThreadPoolExecutor() {
        return m_sendEmailThreadPool;
	}

	/**
	 * Called by the container when the bean is destroyed. Commands already queued or running still
	 * finish, but afterwards execute rejects new ones, so putEmail throws
	 * TemporaryCapacityLimitReachedException.
	 */
	@PreDestroy
	public void shutdown() {
		if( m_sendEmailThreadPool != null ) {
			m_sendEmailThreadPool.shutdown();
		}
	}

	public void forceShutdown() {
		if( m_sendEmailThreadPool != null ) {
			// shutdownNow interrupts running workers and discards commands still waiting in the
			// queue.
			m_sendEmailThreadPool.shutdownNow();
		}
	}
	
	@Override
    public boolean canSendEmails() {
        return m_sendEmailService.canSendEmails() && m_sendEmailThreadPool != null;
	}
	
	@Instrumented(value = "service.sendEmail.asyncSendEmail")
	@Override
	public void putEmail(IEmail email) {
		m_logger.info( "Trying to async send email {}", email.toShortString() );

		m_monitor.monitorSendEmailServiceHealth( m_sendEmailThreadPool );

		Runnable sendEmailCommand = createSendCommandForWorker(email);
		sendEmailToWorkerThread(sendEmailCommand);
	}
	
	@Override
	public void putEmailWaitIfQueueIsFull( IEmail email ) throws InterruptedException {
		// put blocks the caller until the bounded queue has room, so this returns only once the
		// email is queued or the thread is interrupted.
		putEmailWaitIfQueueIsFull( email, command -> m_sendEmailThreadPool.getQueue().put(command) );
	}
	
	@Override
	public void putEmailWaitIfQueueIsFull( IEmail email, Duration waitDuration ) throws InterruptedException {
		// If the wait expires, offer returns false and nothing is queued. The caller then gets
		// TemporaryCapacityLimitReachedException.
		putEmailWaitIfQueueIsFull( email, command -> {
			if( !m_sendEmailThreadPool.getQueue().offer(command, waitDuration.toNanos(), TimeUnit.NANOSECONDS) ) {
				throw new TemporaryCapacityLimitReachedException();
			}
		} );
	}

	/**
	 * This is the shared fallback path. The command is rebuilt here because the one created inside
	 * putEmail was never accepted; it is then handed to queueCommand, which puts it directly into
	 * the executor's queue.
	 */
	private void putEmailWaitIfQueueIsFull( IEmail email, IQueueCommand queueCommand ) throws InterruptedException {
		try {
			putEmail( email );
		} catch ( RejectedExecutionException e ) {
			Runnable sendEmailCommand = createSendCommandForWorker(email);
			queueCommand.put( sendEmailCommand );
		}
	}

	private void monitorServiceState() {
		m_monitor.monitorSendEmailServiceHealth( m_sendEmailThreadPool );
	}

	private void monitorWorkerSendDurationSuccess(IAsyncSendEmailServiceMonitor.TimeDuration duration) {
		m_monitor.monitorSendEmailSuccess( duration );
	}

	private void monitorWorkerSendDurationFailure(IAsyncSendEmailServiceMonitor.TimeDuration duration) {
		m_monitor.monitorSendEmailFailure( duration );
	}

	private Runnable createSendCommandForWorker(IEmail email) {
		// The TimeDuration is created when the command is built rather than when it runs. The same
		// object is therefore shared from queuing until the worker calls saveQueueDurationTime and
		// then the success or failure monitor.
		IAsyncSendEmailServiceMonitor.TimeDuration duration = new IAsyncSendEmailServiceMonitor.TimeDuration();
		return () -> {
			try {
				monitorServiceState();
				duration.saveQueueDurationTime();
				m_sendEmailService.sendEmail(email);
				monitorWorkerSendDurationSuccess(duration);
			} catch (Exception e) {
				monitorWorkerSendDurationFailure(duration);
				m_logger.error("Error sending email {}", email.toShortString(), e);
			}
		};
	}

	/**
	 * Protected, so a subclass can change how commands are submitted. execute rejects when all
	 * workers are busy and the bounded queue is full, or after shutdown; that rejection is turned
	 * into TemporaryCapacityLimitReachedException.
	 */
	protected void sendEmailToWorkerThread(Runnable sendEmailCommand) {
		try{
			m_sendEmailThreadPool.execute(sendEmailCommand);
		} catch ( RejectedExecutionException e ){
			m_logger.error("Error delivering email to worker thread.", e);
			throw new TemporaryCapacityLimitReachedException();
		}
	}
	
	/**
	 * Lets the blocking and timed variants share one fallback path, differing only in how the
	 * command enters the queue.
	 */
	private interface IQueueCommand {
		void put(Runnable sendEmailCommand) throws InterruptedException;
	}
}
