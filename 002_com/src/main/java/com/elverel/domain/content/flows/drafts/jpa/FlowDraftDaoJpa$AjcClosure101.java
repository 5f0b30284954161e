/*
 * Lets around advice proceed into findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody100
 * with the saved call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure101 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure101(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO is taken from args[0] of run; the two ints are unboxed from state slots 1 and 2,
        // then the list and join point follow in slots 3 and 4.
        return FlowDraftDaoJpa.findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody100((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], (JoinPoint)state[4]);
    }
}
