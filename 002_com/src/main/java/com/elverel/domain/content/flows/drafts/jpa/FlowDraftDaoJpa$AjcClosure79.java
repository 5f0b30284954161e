/*
 * Lets around advice proceed into findUnparentedDraftIdsOwnedByUserIds_aroundBody78 with the
 * stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure79 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure79(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // Every value comes from the captured state: the DAO in slot 0, the collection in 1, two
        // ints unboxed from 2 and 3, and the join point in 4.
        return FlowDraftDaoJpa.findUnparentedDraftIdsOwnedByUserIds_aroundBody78((FlowDraftDaoJpa)state[0], (Collection)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
    }
}
