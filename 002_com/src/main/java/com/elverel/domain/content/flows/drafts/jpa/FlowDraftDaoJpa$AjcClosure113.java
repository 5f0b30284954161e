/*
 * Lets around advice proceed into getUnparentedFlowDraftCount_aroundBody112 and return its int
 * result boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure113 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure113(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run and the join point from state slot 1; the int result
        // is boxed because run must return Object.
        return Conversions.intObject(FlowDraftDaoJpa.getUnparentedFlowDraftCount_aroundBody112((FlowDraftDaoJpa)args[0], (JoinPoint)state[1]));
    }
}
