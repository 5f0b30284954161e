/*
 * Lets around advice proceed into getAllPackagedFilesDataIds_aroundBody62 with the stored join
 * point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure63 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure63(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO and the join point are both read from the state captured at construction, in
        // slots 0 and 1.
        return FlowDraftDaoJpa.getAllPackagedFilesDataIds_aroundBody62((FlowDraftDaoJpa)state[0], (JoinPoint)state[1]);
    }
}
