/*
 * Holds a deferred moveFlowDraft_aroundBody32 call. State slots 0 to 3 give the manager, user,
 * draft and new parent id, and slot 4 gives the JoinPoint. run returns null.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure33 extends AroundClosure {

	public  FlowDraftManager$AjcClosure33( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// Every value comes from state, so run's own args play no part.
			FlowDraftManager manager = (FlowDraftManager)state[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			FlowDraftEntity flowDraft = (FlowDraftEntity)state[2];
			int newParentId = Conversions.intValue(state[3]);
			 FlowDraftManager.moveFlowDraft_aroundBody32(manager, user, flowDraft, newParentId,(JoinPoint) state[4]);
		}
		return null;
	}

}
