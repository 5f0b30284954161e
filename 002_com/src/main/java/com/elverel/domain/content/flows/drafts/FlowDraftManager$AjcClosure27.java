/*
 * Defers refreshDraftIfVirtualAndCreateImpl_aroundBody26 and returns its result as it is. The
 * draft and base flow come from state slots 1 and 2, and the JoinPoint from slot 3.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure27 extends AroundClosure {

	public  FlowDraftManager$AjcClosure27( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager is the first element of the run arguments, not the captured one.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			FlowDraftEntity draft = (FlowDraftEntity)state[1];
			IFlow baseFlow = (IFlow)state[2];
			return  FlowDraftManager.refreshDraftIfVirtualAndCreateImpl_aroundBody26(manager, draft, baseFlow,(JoinPoint) state[3]);
		}
	}

}
