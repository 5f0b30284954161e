/*
 * Lets around advice proceed into getDocumentDataIdsForSites_aroundBody56 with the stored set and
 * join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure57 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure57(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO is taken from args[0] passed to run, while the set and join point come from
        // state slots 1 and 2.
        return FlowDraftDaoJpa.getDocumentDataIdsForSites_aroundBody56((FlowDraftDaoJpa)args[0], (Set)state[1], (JoinPoint)state[2]);
    }
}
