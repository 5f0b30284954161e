/*
 * Lets AspectJ around advice proceed into getAllVersionContentKeysByType for a single String type.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure25 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure25(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target comes from the run argument, the String from state slot 1, and the join point
        // from slot 2.
        Object result = FlowVersionDaoJpa.getAllVersionContentKeysByType_aroundBody24((FlowVersionDaoJpa) _args[0],(String) this.state[1],(JoinPoint) this.state[2]);
        return result;
    }
}
