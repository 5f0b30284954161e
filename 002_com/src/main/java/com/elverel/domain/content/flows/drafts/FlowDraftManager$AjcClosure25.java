/*
 * Wraps transferFlowDraftOwnership_aroundBody24 for around advice. run casts state slots 0 to 4
 * back to the manager, the current owner, two ints and the JoinPoint, then returns null.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure25 extends AroundClosure {

	public  FlowDraftManager$AjcClosure25( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// Because the manager is read from state[0], the args passed to run have no effect.
			FlowDraftManager manager = (FlowDraftManager)state[0];
			IAuthenticatedUser currentOwnerUser = (IAuthenticatedUser)state[1];
			int id = Conversions.intValue(state[2]);
			int newOwnerId = Conversions.intValue(state[3]);
			 FlowDraftManager.transferFlowDraftOwnership_aroundBody24(manager, currentOwnerUser, id, newOwnerId,(JoinPoint) state[4]);
		}
		return null;
	}

}
