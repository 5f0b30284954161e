/*
 * Lets around advice proceed into findNonVirtualDraftsBySiteIdAndFlowId_aroundBody44 with the
 * stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure45 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure45(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run; two ints are unboxed from state slots 1 and 2 in call
        // order, and the join point is read from slot 3.
        return FlowDraftDaoJpa.findNonVirtualDraftsBySiteIdAndFlowId_aroundBody44((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
