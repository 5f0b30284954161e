/*
 * Lets around advice proceed into findBySiteIdAndLuid_aroundBody30 with the stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure31 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure31(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the unboxed int, the string and the join point are all read from the captured
        // state, in slots 0 to 3.
        return FlowDraftDaoJpa.findBySiteIdAndLuid_aroundBody30((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), (String)state[2], (JoinPoint)state[3]);
    }
}
