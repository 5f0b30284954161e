/*
 * Defers updateFlowDraft_aroundBody8 and returns its result. The user, draft, save params and new
 * flow come from state slots 1 to 4, and the JoinPoint from slot 5.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure9 extends AroundClosure {

	public  FlowDraftManager$AjcClosure9( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// Only the manager is read from run's args[0], and the rest keep their captured
			// values. The caller can therefore change the target but not the other inputs.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			FlowDraftEntity draft = (FlowDraftEntity)state[2];
			FlowDraftSaveParams params = (FlowDraftSaveParams)state[3];
			IFlow newFlow = (IFlow)state[4];
			return FlowDraftManager.updateFlowDraft_aroundBody8(manager, user, draft, params, newFlow,(JoinPoint) state[5]);
		}
	}

}
