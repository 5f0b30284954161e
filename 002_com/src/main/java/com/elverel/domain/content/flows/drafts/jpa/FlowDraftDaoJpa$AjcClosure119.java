/*
 * Lets around advice proceed into getUnparentedFlowDraftCountBySite_aroundBody118 and return its
 * int count boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure119 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure119(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the unboxed int argument and the join point are all read from state slots 0 to
        // 2; the int result is boxed for the Object return.
        return Conversions.intObject(FlowDraftDaoJpa.getUnparentedFlowDraftCountBySite_aroundBody118((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]));
    }
}
