/*
 * Holds a deferred call to updateFlowDraft_aroundBody10 for an around advice. run casts each slot
 * of the captured state array and returns that body's result unchanged.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure11 extends AroundClosure {

	public  FlowDraftManager$AjcClosure11( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// Every value here, the manager included, is read from state, so the args passed to
			// run are ignored. Slot 5 must hold the JoinPoint.
			FlowDraftManager manager = (FlowDraftManager)state[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			FlowDraftEntity draft = (FlowDraftEntity)state[2];
			FlowDraftSaveParams params = (FlowDraftSaveParams)state[3];
			IFlow newFlow = (IFlow)state[4];
			return FlowDraftManager.updateFlowDraft_aroundBody10(manager, user, draft, params, newFlow,(JoinPoint) state[5]);
		}
	}

}
