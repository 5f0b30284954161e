/*
 * Wraps renameDraft_aroundBody6. run rebuilds the manager, user, draft and name from state slots 0
 * to 3, passes the JoinPoint from slot 4 and returns the result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure7 extends AroundClosure {

	public  FlowDraftManager$AjcClosure7( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// Because the manager comes from state, run does not read the args it is given.
			FlowDraftManager manager = (FlowDraftManager)state[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			FlowDraftEntity draft = (FlowDraftEntity)state[2];
			String name = (String)state[3];
			return  FlowDraftManager.renameDraft_aroundBody6(manager, user, draft, name,(JoinPoint) state[4]);
		}
	}

}
