/*
 * Lets around advice proceed into findNonVirtualIdsOwnedByUserIds_aroundBody94 with the stored
 * collection and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure95 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure95(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the collection and the join point are all read from the state captured at
        // construction, in slots 0, 1 and 2.
        return FlowDraftDaoJpa.findNonVirtualIdsOwnedByUserIds_aroundBody94((FlowDraftDaoJpa)state[0], (Collection)state[1], (JoinPoint)state[2]);
    }
}
