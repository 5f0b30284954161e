/*
 * Lets around advice proceed into findBySiteIdAndId_aroundBody34 with the stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure35 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure35(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, two ints unboxed in call order and the join point are all read from the
        // captured state, in slots 0 to 3.
        return FlowDraftDaoJpa.findBySiteIdAndId_aroundBody34((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
