/*
 * Lets around advice proceed into findUnparentedDraftIdsOwnedByUserIds_aroundBody76 with the
 * stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure77 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure77(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run; the collection is read from state slot 1, two ints
        // are unboxed from slots 2 and 3 in call order, and the join point sits in slot 4.
        return FlowDraftDaoJpa.findUnparentedDraftIdsOwnedByUserIds_aroundBody76((FlowDraftDaoJpa)args[0], (Collection)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
    }
}
