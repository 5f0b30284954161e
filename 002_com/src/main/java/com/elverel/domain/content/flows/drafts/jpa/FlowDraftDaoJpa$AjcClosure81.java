/*
 * Lets around advice proceed into getCountForProjects_aroundBody80 and return its int count boxed.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure81 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure81(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run, and the collection and join point from state slots 1
        // and 2; the int is boxed since run returns Object.
        return Conversions.intObject(FlowDraftDaoJpa.getCountForProjects_aroundBody80((FlowDraftDaoJpa)args[0], (Collection)state[1], (JoinPoint)state[2]));
    }
}
