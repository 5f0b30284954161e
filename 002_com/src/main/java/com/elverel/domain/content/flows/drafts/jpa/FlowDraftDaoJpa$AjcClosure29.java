/*
 * Lets around advice proceed into findBySiteIdAndLuid_aroundBody28 with the stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure29 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure29(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run; the int is unboxed from state slot 1, and the string
        // and join point come from slots 2 and 3.
        return FlowDraftDaoJpa.findBySiteIdAndLuid_aroundBody28((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), (String)state[2], (JoinPoint)state[3]);
    }
}
