/*
 * Lets around advice proceed into getUnparentedFlowDraftsPaged_aroundBody120 with the stored call
 * arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure121 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure121(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run; three ints are unboxed from state slots 1 to 3, in
        // their call order, and the join point is read from slot 4.
        return FlowDraftDaoJpa.getUnparentedFlowDraftsPaged_aroundBody120((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
    }
}
