/*
 * Lets around advice proceed into getExistingUnparentedFlowDraftIds_aroundBody126 with the stored
 * list and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure127 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure127(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the list and the join point are all read from the state captured at
        // construction, in slots 0, 1 and 2.
        return FlowDraftDaoJpa.getExistingUnparentedFlowDraftIds_aroundBody126((FlowDraftDaoJpa)state[0], (List)state[1], (JoinPoint)state[2]);
    }
}
