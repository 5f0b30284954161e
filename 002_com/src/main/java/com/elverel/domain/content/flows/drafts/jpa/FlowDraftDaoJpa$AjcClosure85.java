/*
 * Lets around advice proceed into reapFlowDrafts_aroundBody84 and return its int result boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure85 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure85(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run; the two dates come from state slots 1 and 2 in call
        // order, the join point from slot 3, and the int result is boxed.
        return Conversions.intObject(FlowDraftDaoJpa.reapFlowDrafts_aroundBody84((FlowDraftDaoJpa)args[0], (Date)state[1], (Date)state[2], (JoinPoint)state[3]));
    }
}
