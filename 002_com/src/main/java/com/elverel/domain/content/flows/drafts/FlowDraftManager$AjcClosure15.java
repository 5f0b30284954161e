/*
 * Defers a call to updateDraftAfterPublish_aroundBody14. run reads the user, draft and published
 * flow from state slots 1 to 3 and the JoinPoint from slot 4, then returns null.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure15 extends AroundClosure {

	public  FlowDraftManager$AjcClosure15( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager is taken from args[0] rather than state[0], so the caller of run
			// supplies the instance the body acts on.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			FlowDraftEntity draft = (FlowDraftEntity)state[2];
			IFlow publishedFlow = (IFlow)state[3];
			 FlowDraftManager.updateDraftAfterPublish_aroundBody14(manager, user, draft, publishedFlow,(JoinPoint) state[4]);
		}
		return null;
	}

}
