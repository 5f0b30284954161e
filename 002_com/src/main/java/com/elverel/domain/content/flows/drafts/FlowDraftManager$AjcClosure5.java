/*
 * Holds a deferred renameDraft_aroundBody4 call. run restores the user, the draft and the new name
 * from state slots 1 to 3 and returns the body's result unchanged.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure5 extends AroundClosure {

	public  FlowDraftManager$AjcClosure5( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager is taken from args[0], so whoever calls run supplies the instance.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			FlowDraftEntity draft = (FlowDraftEntity)state[2];
			String name = (String)state[3];
			return  FlowDraftManager.renameDraft_aroundBody4(manager, user, draft, name,(JoinPoint) state[4]);
		}
	}

}
