/*
 * Lets around advice proceed into findFlowDraftsWithOldSessionIds_aroundBody90 with the stored
 * date and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure91 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure91(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the date and the join point are all read from the state captured at
        // construction, in slots 0, 1 and 2.
        return FlowDraftDaoJpa.findFlowDraftsWithOldSessionIds_aroundBody90((FlowDraftDaoJpa)state[0], (Date)state[1], (JoinPoint)state[2]);
    }
}
