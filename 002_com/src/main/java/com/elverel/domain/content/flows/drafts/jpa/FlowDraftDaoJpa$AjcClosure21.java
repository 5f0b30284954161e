/*
 * Lets around advice proceed into findByDocumentDataId_aroundBody20 with the stored string and
 * join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure21 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure21(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO comes from args[0] of run, while the string and join point come from state slots
        // 1 and 2.
        return FlowDraftDaoJpa.findByDocumentDataId_aroundBody20((FlowDraftDaoJpa)args[0], (String)state[1], (JoinPoint)state[2]);
    }
}
