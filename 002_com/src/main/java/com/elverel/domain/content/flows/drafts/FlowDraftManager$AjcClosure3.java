/*
 * Holds a deferred updateFlowDraftAfterEncryption_aroundBody2 call. run restores the draft, the
 * new encrypted content, the nonce, the previous encrypted content and the previous key id from
 * state, then returns null.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure3 extends AroundClosure {

	public  FlowDraftManager$AjcClosure3( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager is read from state[0], so the args array passed to run is ignored. Slot
			// 5 is unboxed to int and slot 6 must be the JoinPoint.
			FlowDraftManager manager = (FlowDraftManager)state[0];
			FlowDraftEntity draft = (FlowDraftEntity)state[1];
			String encryptedContent = (String)state[2];
			String nonce = (String)state[3];
			String oldContentEncrypted = (String)state[4];
			int oldKeyId = Conversions.intValue(state[5]);
			 FlowDraftManager.updateFlowDraftAfterEncryption_aroundBody2(manager, draft, encryptedContent, nonce, oldContentEncrypted, oldKeyId,(JoinPoint) state[6]);
		}
		return null;
	}

}
