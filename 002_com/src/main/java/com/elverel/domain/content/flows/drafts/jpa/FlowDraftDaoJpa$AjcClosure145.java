/*
 * Lets around advice proceed into findFlowDraftsByExtractEncryptionState_aroundBody144 with the
 * stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure145 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure145(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run; the int is unboxed from state slot 1, and the
        // encryption state and join point are read from slots 2 and 3.
        return FlowDraftDaoJpa.findFlowDraftsByExtractEncryptionState_aroundBody144((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]);
    }
}
