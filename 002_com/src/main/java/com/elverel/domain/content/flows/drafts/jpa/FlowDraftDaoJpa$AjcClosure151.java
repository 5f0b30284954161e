/*
 * Lets around advice proceed into getStorageUsed_aroundBody150 with the stored set and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure151 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure151(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the set and the join point are all read from the state captured at
        // construction, in slots 0, 1 and 2.
        return FlowDraftDaoJpa.getStorageUsed_aroundBody150((FlowDraftDaoJpa)state[0], (Set)state[1], (JoinPoint)state[2]);
    }
}
