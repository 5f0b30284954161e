/*
 * Lets AspectJ around advice proceed into findByVersionContentKeyAndType with two String
 * arguments.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure33 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure33(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target comes from the run argument, while both Strings and the join point are taken
        // from state slots 1 to 3.
        Object result = FlowVersionDaoJpa.findByVersionContentKeyAndType_aroundBody32((FlowVersionDaoJpa) _args[0],(String) this.state[1],(String) this.state[2],(JoinPoint) this.state[3]);
        return result;
    }
}
