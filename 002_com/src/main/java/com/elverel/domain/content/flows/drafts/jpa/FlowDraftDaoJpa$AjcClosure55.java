/*
 * Lets around advice proceed into getAllDocumentDataIdsWithSiteInfo_aroundBody54 with the stored
 * join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure55 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure55(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO and the join point are both read from the state captured at construction, in
        // slots 0 and 1.
        return FlowDraftDaoJpa.getAllDocumentDataIdsWithSiteInfo_aroundBody54((FlowDraftDaoJpa)state[0], (JoinPoint)state[1]);
    }
}
