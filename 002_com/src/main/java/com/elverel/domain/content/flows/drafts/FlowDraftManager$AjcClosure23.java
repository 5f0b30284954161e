/*
 * Carries the deferred transferFlowDraftOwnership_aroundBody22 call. run unboxes the draft id and
 * the new owner id from state and returns null, since the body has no result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure23 extends AroundClosure {

	public  FlowDraftManager$AjcClosure23( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager is taken from args[0], the array given to run, while the other inputs
			// keep their captured values.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			IAuthenticatedUser currentOwnerUser = (IAuthenticatedUser)state[1];
			int id = Conversions.intValue(state[2]);
			int newOwnerId = Conversions.intValue(state[3]);
			 FlowDraftManager.transferFlowDraftOwnership_aroundBody22(manager, currentOwnerUser, id, newOwnerId,(JoinPoint) state[4]);
		}
		return null;
	}

}
