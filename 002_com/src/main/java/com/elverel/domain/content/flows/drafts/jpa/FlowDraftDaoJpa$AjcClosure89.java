/*
 * Lets around advice proceed into findFlowDraftsWithOldSessionIds_aroundBody88 with the stored
 * date and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure89 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure89(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO is taken from args[0] passed to run, while the date and join point come from
        // state slots 1 and 2.
        return FlowDraftDaoJpa.findFlowDraftsWithOldSessionIds_aroundBody88((FlowDraftDaoJpa)args[0], (Date)state[1], (JoinPoint)state[2]);
    }
}
