/*
 * Lets around advice proceed into deleteByIds_aroundBody16 and return its int result boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure17 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure17(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run; the int is unboxed from state slot 1, the set and
        // join point come from slots 2 and 3, and the int result is boxed.
        return Conversions.intObject(FlowDraftDaoJpa.deleteByIds_aroundBody16((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), (Set)state[2], (JoinPoint)state[3]));
    }
}
