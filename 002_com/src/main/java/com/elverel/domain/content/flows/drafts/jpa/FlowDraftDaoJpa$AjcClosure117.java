/*
 * Lets around advice proceed into getUnparentedFlowDraftCountBySite_aroundBody116 and return its
 * int count boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure117 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure117(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run, the int argument is unboxed from state slot 1 and the
        // join point sits in slot 2; the int result is boxed.
        return Conversions.intObject(FlowDraftDaoJpa.getUnparentedFlowDraftCountBySite_aroundBody116((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]));
    }
}
