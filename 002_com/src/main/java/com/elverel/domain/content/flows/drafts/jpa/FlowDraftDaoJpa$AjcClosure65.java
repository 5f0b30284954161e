/*
 * Lets around advice proceed into getAllPackagedFilesDataIdsWithSiteInfo_aroundBody64 with the
 * stored join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure65 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure65(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] passed to run, while the join point comes from state slot 1.
        return FlowDraftDaoJpa.getAllPackagedFilesDataIdsWithSiteInfo_aroundBody64((FlowDraftDaoJpa)args[0], (JoinPoint)state[1]);
    }
}
