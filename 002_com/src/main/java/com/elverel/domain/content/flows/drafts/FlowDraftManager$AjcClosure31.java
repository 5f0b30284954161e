/*
 * Wraps moveFlowDraft_aroundBody30 as an around closure. run recovers the user, the draft and the
 * unboxed new parent id from state, calls the body and returns null.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure31 extends AroundClosure {

	/**
	 * The given array is kept as this.state, and run reads its slots 1 to 4.
	 */
	public  FlowDraftManager$AjcClosure31( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// Only the manager is taken from args[0], so the caller of run chooses the instance
			// while the other values stay as captured.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			IAuthenticatedUser user = (IAuthenticatedUser)state[1];
			FlowDraftEntity flowDraft = (FlowDraftEntity)state[2];
			int newParentId = Conversions.intValue(state[3]);
			 FlowDraftManager.moveFlowDraft_aroundBody30(manager, user, flowDraft, newParentId,(JoinPoint) state[4]);
		}
		return null;
	}

}
