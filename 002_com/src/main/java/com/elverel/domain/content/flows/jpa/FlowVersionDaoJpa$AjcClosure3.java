/*
 * Lets AspectJ around advice proceed into the original version lookup body of FlowVersionDaoJpa,
 * keyed by three int arguments.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure3 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure3(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target is read from state slot 0 rather than from the run argument, and the three
        // ints are unboxed from slots 1 to 3 ahead of the join point.
        Object result = FlowVersionDaoJpa.findVersionByResourceIdAndVersionNumber_aroundBody2((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.intValue(this.state[3]),(JoinPoint) this.state[4]);
        return result;
    }
}
