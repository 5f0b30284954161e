/*
 * Lets around advice proceed into findByIds_aroundBody0, passing the DAO, the stored collection
 * and the join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure1 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure1(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] given to run, while the collection and join point come from
        // state slots 1 and 2 captured by the constructor.
        return FlowDraftDaoJpa.findByIds_aroundBody0((FlowDraftDaoJpa)args[0], (Collection)state[1], (JoinPoint)state[2]);
    }
}
