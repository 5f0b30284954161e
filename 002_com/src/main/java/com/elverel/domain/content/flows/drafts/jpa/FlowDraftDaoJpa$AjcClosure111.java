/*
 * Lets around advice proceed into getExtractEncryptionState_aroundBody110 using the arguments
 * stored in this closure.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure111 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure111(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the unboxed int and the join point are all read from the state captured at
        // construction, in slots 0, 1 and 2.
        return FlowDraftDaoJpa.getExtractEncryptionState_aroundBody110((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
