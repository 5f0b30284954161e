/*
 * Has the same call shape as the body-26 closure but invokes
 * refreshDraftIfVirtualAndCreateImpl_aroundBody28, returning its result unchanged.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure29 extends AroundClosure {

	public  FlowDraftManager$AjcClosure29( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// Here the manager is the captured state[0], so run ignores its args. State must hold
			// four entries, with the JoinPoint last.
			FlowDraftManager manager = (FlowDraftManager)state[0];
			FlowDraftEntity draft = (FlowDraftEntity)state[1];
			IFlow baseFlow = (IFlow)state[2];
			return  FlowDraftManager.refreshDraftIfVirtualAndCreateImpl_aroundBody28(manager, draft, baseFlow,(JoinPoint) state[3]);
		}
	}

}
