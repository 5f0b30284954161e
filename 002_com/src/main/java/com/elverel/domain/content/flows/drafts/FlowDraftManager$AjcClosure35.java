/*
 * Defers findFlowDraftIdsByFlowId_aroundBody34 and returns its result unchanged. The owner and the
 * unboxed flow id come from state slots 1 and 2.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure35 extends AroundClosure {

	public  FlowDraftManager$AjcClosure35( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager is args[0] from run rather than the captured state[0].
			FlowDraftManager manager = (FlowDraftManager) args[0];
			IAuthenticatedUser draftOwner = (IAuthenticatedUser)state[1];
			int flowId = Conversions.intValue(state[2]);
			return  FlowDraftManager.findFlowDraftIdsByFlowId_aroundBody34(manager, draftOwner, flowId,(JoinPoint) state[3]);
		}
	}

}
