/*
 * Makes the same deferred updateDraftAfterPublish call as the closure for body 14, but run invokes
 * updateDraftAfterPublish_aroundBody16 and returns null.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure17 extends AroundClosure {

	public  FlowDraftManager$AjcClosure17( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// Unlike that closure, the manager is read from state[0], so run never reads the array
			// it is given.
			FlowDraftManager manager = (FlowDraftManager)state[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			FlowDraftEntity draft = (FlowDraftEntity)state[2];
			IFlow publishedFlow = (IFlow)state[3];
			 FlowDraftManager.updateDraftAfterPublish_aroundBody16(manager, user, draft, publishedFlow,(JoinPoint) state[4]);
		}
		return null;
	}

}
