/*
 * An AspectJ around-closure that the transaction advice runs to reach the real body of
 * getNotifications, which is unpackAndGetNotifications.
 */
package com.elverel.domain.content.flows.usernotifications;

import com.vallalor.messagebus.envelope.v1.Envelope;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowFailureUserNotificationGenerator$GetNotificationsTransactionalClosure extends AroundClosure {
	public FlowFailureUserNotificationGenerator$GetNotificationsTransactionalClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target comes from args[0], which the advice supplies, while the envelope and join
		// point come from the captured state at positions 1 and 2; state[0] is not read here.
		FlowFailureUserNotificationGenerator fflag = (FlowFailureUserNotificationGenerator)args[0];
		Object[] state = (Object[])this.state;
		Envelope e = (Envelope)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return FlowFailureUserNotificationGenerator.unpackAndGetNotifications(fflag, e, joinPoint);
	}
}
