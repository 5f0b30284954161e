/*
 * Lets around advice proceed into getPackagedFilesDataIdsForSites_aroundBody68 with the stored set
 * and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure69 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure69(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO is taken from args[0] passed to run, while the set and join point come from
        // state slots 1 and 2.
        return FlowDraftDaoJpa.getPackagedFilesDataIdsForSites_aroundBody68((FlowDraftDaoJpa)args[0], (Set)state[1], (JoinPoint)state[2]);
    }
}
