/*
 * Lets AspectJ around advice proceed into getAllVersionContentKeysByType for a single String type.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure27 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure27(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target, the String and the join point are all read from captured state, so the run
        // argument plays no part.
        Object result = FlowVersionDaoJpa.getAllVersionContentKeysByType_aroundBody26((FlowVersionDaoJpa) this.state[0],(String) this.state[1],(JoinPoint) this.state[2]);
        return result;
    }
}
