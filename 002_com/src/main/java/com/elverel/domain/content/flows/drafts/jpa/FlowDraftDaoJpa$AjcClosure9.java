/*
 * Lets around advice proceed into getAllCount_aroundBody8 and hand back its long result as an
 * object.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure9 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure9(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run and the join point from state slot 1; the long is
        // boxed with Conversions.longObject because run returns Object.
        return Conversions.longObject(FlowDraftDaoJpa.getAllCount_aroundBody8((FlowDraftDaoJpa)args[0], (JoinPoint)state[1]));
    }
}
