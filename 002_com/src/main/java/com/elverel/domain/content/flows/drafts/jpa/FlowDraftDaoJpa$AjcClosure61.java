/*
 * Lets around advice proceed into getAllPackagedFilesDataIds_aroundBody60 with the stored join
 * point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure61 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure61(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] passed to run, while the join point comes from state slot 1.
        return FlowDraftDaoJpa.getAllPackagedFilesDataIds_aroundBody60((FlowDraftDaoJpa)args[0], (JoinPoint)state[1]);
    }
}
