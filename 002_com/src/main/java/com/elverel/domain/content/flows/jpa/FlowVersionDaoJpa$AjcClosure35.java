/*
 * Lets AspectJ around advice proceed into findByVersionContentKeyAndType with two String
 * arguments.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure35 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure35(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target and both Strings are read from captured state, so whatever is passed to run
        // is ignored.
        Object result = FlowVersionDaoJpa.findByVersionContentKeyAndType_aroundBody34((FlowVersionDaoJpa) this.state[0],(String) this.state[1],(String) this.state[2],(JoinPoint) this.state[3]);
        return result;
    }
}
