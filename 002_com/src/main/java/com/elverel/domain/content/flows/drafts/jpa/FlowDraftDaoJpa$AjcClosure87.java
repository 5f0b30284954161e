/*
 * Lets around advice proceed into reapFlowDrafts_aroundBody86 and return its int result boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure87 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure87(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the two dates in call order and the join point are all read from state slots 0
        // to 3, and the int result is boxed for the Object return.
        return Conversions.intObject(FlowDraftDaoJpa.reapFlowDrafts_aroundBody86((FlowDraftDaoJpa)state[0], (Date)state[1], (Date)state[2], (JoinPoint)state[3]));
    }
}
