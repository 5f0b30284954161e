/*
 * Lets around advice proceed into unsetPendingEncryptionStateForFlowDraft_aroundBody106 and return
 * its boolean result as an object.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure107 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure107(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the unboxed int, the encryption state and the join point are all read from
        // state slots 0 to 3; the primitive boolean is boxed because run returns Object.
        return Conversions.booleanObject(FlowDraftDaoJpa.unsetPendingEncryptionStateForFlowDraft_aroundBody106((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]));
    }
}
