/*
 * Lets around advice proceed into findBySiteIdUserIdAndFlowId_aroundBody38 with the stored call
 * arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure39 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure39(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // Every value comes from the captured state: the DAO in slot 0, three ints unboxed from
        // slots 1 to 3 in call order, and the join point in slot 4.
        return FlowDraftDaoJpa.findBySiteIdUserIdAndFlowId_aroundBody38((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
    }
}
