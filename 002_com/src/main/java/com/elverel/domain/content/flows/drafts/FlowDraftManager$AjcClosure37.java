/*
 * Wraps findFlowDraftIdsByFlowId_aroundBody36. run rebuilds the manager, owner and flow id from
 * state slots 0 to 2 and returns the body's result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure37 extends AroundClosure {

	public  FlowDraftManager$AjcClosure37( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// Because the manager comes from state[0], run leaves its args unused.
			FlowDraftManager manager = (FlowDraftManager)state[0];
			IAuthenticatedUser draftOwner = (IAuthenticatedUser)state[1];
			int flowId = Conversions.intValue(state[2]);
			return  FlowDraftManager.findFlowDraftIdsByFlowId_aroundBody36(manager, draftOwner, flowId,(JoinPoint) state[3]);
		}
	}

}
