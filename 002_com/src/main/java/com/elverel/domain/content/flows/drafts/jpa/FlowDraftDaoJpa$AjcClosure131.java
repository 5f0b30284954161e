/*
 * Lets around advice proceed into unsetPendingExtractEncryptionStateOnSite_aroundBody130 with the
 * stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure131 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure131(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the unboxed int, the encryption state and the join point are all read from the
        // captured state, in slots 0 to 3.
        return FlowDraftDaoJpa.unsetPendingExtractEncryptionStateOnSite_aroundBody130((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]);
    }
}
