/*
 * Lets around advice proceed into getAllPackagedFilesDataIdsWithSiteInfo_aroundBody66 with the
 * stored join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure67 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure67(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO and the join point are both read from the state captured at construction, in
        // slots 0 and 1.
        return FlowDraftDaoJpa.getAllPackagedFilesDataIdsWithSiteInfo_aroundBody66((FlowDraftDaoJpa)state[0], (JoinPoint)state[1]);
    }
}
