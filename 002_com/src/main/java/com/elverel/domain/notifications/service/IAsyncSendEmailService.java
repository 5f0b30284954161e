package com.elverel.domain.notifications.service;

import com.elverel.domain.notifications.email.IEmail;

import java.time.Duration;
import java.util.concurrent.RejectedExecutionException;

/**
 * The timed putEmailWaitIfQueueIsFull reports a full queue with
 * TemporaryCapacityLimitReachedException. That exception extends the unchecked
 * RejectedExecutionException, so it is absent from the throws clause and must be caught
 * explicitly. After an interrupted untimed wait, it is unknown whether the email was queued.
 */
public interface IAsyncSendEmailService {

	/**
	 * Add an email to the send queue
	 */
	public void putEmail(IEmail email);

	/**
	 * Similar to {@link #putEmail}, but blocks the calling thread if the request
	 * queue is full.
	 * 
	 * <p>
	 * If this method returns successfully, the email will
	 * eventually be sent. If it does not complete successfully (due to
	 * exceptions/interruption) is not specified whether the email has been
	 * added to the queue.
	 */
	public void putEmailWaitIfQueueIsFull(IEmail email) throws InterruptedException;

	/**
	 * Similar to {@link #putEmailWaitIfQueueIsFull(IEmail)} but waits only for a set period before giving up.
	 * 
	 * @throws TemporaryCapacityLimitReachedException
	 *             if the call timed out before the email could be added to the
	 *             queue, at which point it is guaranteed that the email will
	 *             not be sent eventually.
	 */
	public void putEmailWaitIfQueueIsFull(IEmail email, Duration duration) throws InterruptedException;

	/**
	 * Whether the service is able to send emails.
	 */
	public boolean canSendEmails();

	/**
	 * Shut down the service
	 */
	public void shutdown();

	/**
	 * Force a shut down of the service
	 */
	public void forceShutdown();

	/**
	 * Exception thrown when capacity is temporary reached.
	 */
	public static class TemporaryCapacityLimitReachedException extends RejectedExecutionException {
	}
}
