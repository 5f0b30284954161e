/*
 * Lets around advice proceed into getAllDocumentDataIds_aroundBody48 with the stored join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure49 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure49(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] passed to run, while the join point comes from state slot 1.
        return FlowDraftDaoJpa.getAllDocumentDataIds_aroundBody48((FlowDraftDaoJpa)args[0], (JoinPoint)state[1]);
    }
}
