/*
 * Lets around advice proceed into findNonVirtualDraftsBySiteIdAndFlowId_aroundBody46 with the
 * stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure47 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure47(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, two ints unboxed in call order and the join point are all read from the
        // captured state, in slots 0 to 3.
        return FlowDraftDaoJpa.findNonVirtualDraftsBySiteIdAndFlowId_aroundBody46((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
