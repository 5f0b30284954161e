/*
 * Wraps sessionRemovedForDraft_aroundBody42. run reads the draft from state slot 1 and the
 * JoinPoint from slot 2, then returns null.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure43 extends AroundClosure {

	public  FlowDraftManager$AjcClosure43( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager is the first run argument, not state[0], so the caller of run picks the
			// instance.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			FlowDraftEntity draft = (FlowDraftEntity)state[1];
			 FlowDraftManager.sessionRemovedForDraft_aroundBody42(manager, draft,(JoinPoint) state[2]);
		}
		return null;
	}

}
