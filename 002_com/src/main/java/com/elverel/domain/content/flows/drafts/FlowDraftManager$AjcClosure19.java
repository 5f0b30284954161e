/*
 * Defers removeOldSessionIds_aroundBody18 and returns its int result boxed by
 * Conversions.intObject, since run must return an Object.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure19 extends AroundClosure {

	public  FlowDraftManager$AjcClosure19( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager comes from args[0]. The user, threshold date and batch size come from
			// state slots 1 to 3, and batchSize is unboxed through Conversions.intValue.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			java.util.Date expirationThreshold = (Date)state[2];
			int batchSize = Conversions.intValue(state[3]);
			return Conversions.intObject( FlowDraftManager.removeOldSessionIds_aroundBody18(manager, user, expirationThreshold, batchSize,(JoinPoint) state[4]));
		}
	}

}
