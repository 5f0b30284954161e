/*
 * Lets around advice proceed into findFlowDraftsByExtractEncryptionState_aroundBody146 with the
 * stored call arguments.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftDaoJpa$AjcClosure147 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure147(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the unboxed int, the encryption state and the join point are all read from the
        // captured state, in slots 0 to 3.
        return FlowDraftDaoJpa.findFlowDraftsByExtractEncryptionState_aroundBody146((FlowDraftDaoJpa)state[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]);
    }
}
