/*
 * Lets around advice proceed into getUnparentedFlowDraftCount_aroundBody114 and return its int
 * result boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure115 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure115(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO and join point are both read from the captured state, in slots 0 and 1; the
        // primitive int is boxed with Conversions.intObject.
        return Conversions.intObject(FlowDraftDaoJpa.getUnparentedFlowDraftCount_aroundBody114((FlowDraftDaoJpa)state[0], (JoinPoint)state[1]));
    }
}
