/*
 * Lets around advice proceed into findNonVirtualIdsOwnedByUserIds_aroundBody92 with the stored
 * collection and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure93 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure93(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO is taken from args[0] passed to run, while the collection and join point come
        // from state slots 1 and 2.
        return FlowDraftDaoJpa.findNonVirtualIdsOwnedByUserIds_aroundBody92((FlowDraftDaoJpa)args[0], (Collection)state[1], (JoinPoint)state[2]);
    }
}
