/*
 * Lets around advice proceed into unsetPendingEncryptionStateForFlowDraft_aroundBody104 and return
 * its boolean result as an object.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure105 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure105(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run, and the int, encryption state and join point come
        // from state slots 1 to 3; run must return Object, so the boolean is boxed.
        return Conversions.booleanObject(FlowDraftDaoJpa.unsetPendingEncryptionStateForFlowDraft_aroundBody104((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]));
    }
}
