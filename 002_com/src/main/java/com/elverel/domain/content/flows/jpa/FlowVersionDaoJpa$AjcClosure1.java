/*
 * Lets AspectJ around advice proceed into the original version lookup body of FlowVersionDaoJpa,
 * keyed by three int arguments.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure1 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure1(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target instance is taken from the array passed to run, while the three ints and the
        // join point are unboxed from state slots 1 to 4.
        Object result = FlowVersionDaoJpa.findVersionByResourceIdAndVersionNumber_aroundBody0((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.intValue(this.state[3]),(JoinPoint) this.state[4]);
        return result;
    }
}
