/*
 * Lets around advice proceed into findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody102
 * with the saved call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure103 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure103(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // Every value, the DAO included, comes from the state captured at construction: the DAO in
        // slot 0, two unboxed ints in 1 and 2, the list in 3 and the join point in 4.
        return FlowDraftDaoJpa.findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody102((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], (JoinPoint)state[4]);
    }
}
