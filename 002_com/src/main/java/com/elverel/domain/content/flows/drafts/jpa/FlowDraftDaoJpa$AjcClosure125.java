/*
 * Lets around advice proceed into getExistingUnparentedFlowDraftIds_aroundBody124 with the stored
 * list and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure125 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure125(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO is taken from args[0] passed to run, while the list and join point come from
        // state slots 1 and 2.
        return FlowDraftDaoJpa.getExistingUnparentedFlowDraftIds_aroundBody124((FlowDraftDaoJpa)args[0], (List)state[1], (JoinPoint)state[2]);
    }
}
