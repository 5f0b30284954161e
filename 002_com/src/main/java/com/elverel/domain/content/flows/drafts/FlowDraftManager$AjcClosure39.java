/*
 * Defers sessionCreatedForDraft_aroundBody38. run takes the owner, the unboxed draft id and the
 * string session id from state, calls the body and returns null.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure39 extends AroundClosure {

	public  FlowDraftManager$AjcClosure39( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager comes from index 0 of the run arguments, and the other values come from
			// the captured state.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			IAuthenticatedUser draftOwner = (IAuthenticatedUser)state[1];
			int draftId = Conversions.intValue(state[2]);
			String sessionId = (String)state[3];
			 FlowDraftManager.sessionCreatedForDraft_aroundBody38(manager, draftOwner, draftId, sessionId,(JoinPoint) state[4]);
		}
		return null;
	}

}
