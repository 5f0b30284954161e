/*
 * Lets around advice proceed into getAllDocumentDataIdsWithSiteInfo_aroundBody52 with the stored
 * join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure53 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure53(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] passed to run, while the join point comes from state slot 1.
        return FlowDraftDaoJpa.getAllDocumentDataIdsWithSiteInfo_aroundBody52((FlowDraftDaoJpa)args[0], (JoinPoint)state[1]);
    }
}
