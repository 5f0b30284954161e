/*
 * Lets around advice proceed into getAllCount_aroundBody10 and hand back its long result as an
 * object.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure11 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure11(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO and join point both come from the captured state in slots 0 and 1; the long is
        // boxed with Conversions.longObject since run returns Object.
        return Conversions.longObject(FlowDraftDaoJpa.getAllCount_aroundBody10((FlowDraftDaoJpa)state[0], (JoinPoint)state[1]));
    }
}
