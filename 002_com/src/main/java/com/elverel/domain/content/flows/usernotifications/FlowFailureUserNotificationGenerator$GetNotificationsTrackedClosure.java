/*
 * An AspectJ around-closure that carries the generator, the envelope and the join point in its
 * state array, in that order, and on run hands all three to getNotificationsInTransaction, so that
 * the transactional layer runs inside the tracking advice.
 */
package com.elverel.domain.content.flows.usernotifications;

import com.vallalor.messagebus.envelope.v1.Envelope;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowFailureUserNotificationGenerator$GetNotificationsTrackedClosure extends AroundClosure {
	public FlowFailureUserNotificationGenerator$GetNotificationsTrackedClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Every value is read from the captured state rather than from args, so the positions
		// filled in getNotifications (0 generator, 1 envelope, 2 join point) must stay in step
		// with these casts.
		Object[] state = (Object[])this.state;
		FlowFailureUserNotificationGenerator fflag = (FlowFailureUserNotificationGenerator)state[0];
		Envelope e = (Envelope)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return FlowFailureUserNotificationGenerator.getNotificationsInTransaction(fflag, e, joinPoint);
	}
}
