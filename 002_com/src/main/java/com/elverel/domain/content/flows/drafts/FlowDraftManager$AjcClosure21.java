/*
 * Holds a deferred call to removeOldSessionIds_aroundBody20. run restores the manager, user,
 * expiration date and batch size from state, then boxes the int result with Conversions.intObject
 * to fit the Object return type.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure21 extends AroundClosure {

	public  FlowDraftManager$AjcClosure21( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// All inputs, the manager included, come from state, and run does not use its args
			// array.
			FlowDraftManager manager = (FlowDraftManager)state[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			java.util.Date expirationThreshold = (Date)state[2];
			int batchSize = Conversions.intValue(state[3]);
			return Conversions.intObject( FlowDraftManager.removeOldSessionIds_aroundBody20(manager, user, expirationThreshold, batchSize,(JoinPoint) state[4]));
		}
	}

}
