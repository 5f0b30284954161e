/*
 * Lets around advice proceed into getCountForProjects_aroundBody82 and return its int count boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure83 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure83(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the collection and the join point are all read from state slots 0 to 2, and the
        // primitive int result is boxed with Conversions.intObject.
        return Conversions.intObject(FlowDraftDaoJpa.getCountForProjects_aroundBody82((FlowDraftDaoJpa)state[0], (Collection)state[1], (JoinPoint)state[2]));
    }
}
