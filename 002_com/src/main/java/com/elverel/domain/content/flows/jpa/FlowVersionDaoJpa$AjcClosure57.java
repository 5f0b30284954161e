/*
 * Lets AspectJ around advice proceed into getStorageUsed for a Set argument.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure57 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure57(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target is taken from the run argument, the Set from state slot 1, and the join point
        // from slot 2.
        Object result = FlowVersionDaoJpa.getStorageUsed_aroundBody56((FlowVersionDaoJpa) _args[0],(java.util.Set) this.state[1],(JoinPoint) this.state[2]);
        return result;
    }
}
