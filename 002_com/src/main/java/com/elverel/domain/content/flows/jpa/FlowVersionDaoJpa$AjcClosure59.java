/*
 * Lets AspectJ around advice proceed into getStorageUsed for a Set argument.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure59 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure59(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target, the Set and the join point all come from captured state, so nothing passed
        // to run is read.
        Object result = FlowVersionDaoJpa.getStorageUsed_aroundBody58((FlowVersionDaoJpa) this.state[0],(java.util.Set) this.state[1],(JoinPoint) this.state[2]);
        return result;
    }
}
