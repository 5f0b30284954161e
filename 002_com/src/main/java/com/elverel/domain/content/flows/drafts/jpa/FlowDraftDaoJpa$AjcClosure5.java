/*
 * Lets around advice proceed into findById_aroundBody4 with the stored int and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure5 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure5(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO is taken from args[0] passed to run; the int is unboxed from state slot 1 and
        // the join point read from slot 2.
        return FlowDraftDaoJpa.findById_aroundBody4((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
