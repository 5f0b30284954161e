/*
 * Lets around advice proceed into
 * setPendingExtractEncryptionStateForDisabledEncryption_aroundBody132 with the stored arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure133 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure133(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO is taken from args[0] passed to run; the int is unboxed from state slot 1 and
        // the join point read from slot 2.
        return FlowDraftDaoJpa.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody132((FlowDraftDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
