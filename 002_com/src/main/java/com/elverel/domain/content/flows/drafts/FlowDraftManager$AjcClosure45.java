/*
 * Defers sessionRemovedForDraft_aroundBody44. run passes the captured manager, draft and JoinPoint
 * from state slots 0 to 2 and returns null without reading its own args.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftManager$AjcClosure45 extends AroundClosure {

	/**
	 * The array given here becomes this.state and must hold at least three entries.
	 */
	public  FlowDraftManager$AjcClosure45( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			FlowDraftManager manager = (FlowDraftManager)state[0];
			FlowDraftEntity draft = (FlowDraftEntity)state[1];
			 FlowDraftManager.sessionRemovedForDraft_aroundBody44(manager, draft,(JoinPoint) state[2]);
		}
		return null;
	}

}
