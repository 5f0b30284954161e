/*
 * Lets around advice proceed into findByPackagedFilesDataId_aroundBody26 with the stored string
 * and join point.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftDaoJpa$AjcClosure27 extends AroundClosure
{

    public FlowDraftDaoJpa$AjcClosure27(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = ((Object[])super.state);
        // The DAO, the string and the join point are all read from the captured state, in slots 0,
        // 1 and 2.
        return FlowDraftDaoJpa.findByPackagedFilesDataId_aroundBody26((FlowDraftDaoJpa)state[0], (String)state[1], (JoinPoint)state[2]);
    }
}
