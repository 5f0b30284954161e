/*
 * Wraps the deferred call to lockFlowForDraftCreation_aroundBody12. run rebuilds its arguments
 * from state and returns null because the body returns nothing.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure13 extends AroundClosure {

	public  FlowDraftManager$AjcClosure13( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			FlowDraftManager manager = (FlowDraftManager)state[0];
			FlowDraftLockManager lockManager = (FlowDraftLockManager)state[1];
			// The flow id, version and session id are stored boxed in state and turned back into
			// int by Conversions.intValue.
			int flowId = Conversions.intValue(state[2]);
			int flowVersion = Conversions.intValue(state[3]);
			int sessionId = Conversions.intValue(state[4]);
			 FlowDraftManager.lockFlowForDraftCreation_aroundBody12(manager, lockManager, flowId, flowVersion, sessionId,(JoinPoint) state[5]);
		}
		return null;
	}

}
