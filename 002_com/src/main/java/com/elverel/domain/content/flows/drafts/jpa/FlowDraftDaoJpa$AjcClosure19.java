/*
 * Lets around advice proceed into deleteByIds_aroundBody18 and return its int result boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure19 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure19(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the unboxed int, the set and the join point are all read from state slots 0 to
        // 3, and the primitive int result is boxed for the Object return.
        return Conversions.intObject(FlowDraftDaoJpa.deleteByIds_aroundBody18((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), (Set)state[2], (JoinPoint)state[3]));
    }
}
