/*
 * Holds a deferred call to updateFlowDraftAfterEncryption_aroundBody0 as an AroundClosure. run
 * unpacks the captured state array into typed values, calls that static body, and returns null
 * because the body gives back no value.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftManager$AjcClosure1 extends AroundClosure {

	/**
	 * The array passed here becomes this.state, which run reads by fixed slot index.
	 */
	public  FlowDraftManager$AjcClosure1( Object[] args) { 
		super(args);
	}

	public Object run( Object[] args) {
		Object[] state = (Object[]) this.state;
		{
			// The manager comes from args[0], the array given to run, not from state[0]. A target
			// passed to run therefore replaces the captured one.
			FlowDraftManager manager = (FlowDraftManager) args[0];
			FlowDraftEntity draft = (FlowDraftEntity)state[1];
			String encryptedContent = (String)state[2];
			String nonce = (String)state[3];
			String oldContentEncrypted = (String)state[4];
			int oldKeyId = Conversions.intValue(state[5]);
			 FlowDraftManager.updateFlowDraftAfterEncryption_aroundBody0(manager, draft, encryptedContent, nonce, oldContentEncrypted, oldKeyId,(JoinPoint) state[6]);
		}
		return null;
	}

}
