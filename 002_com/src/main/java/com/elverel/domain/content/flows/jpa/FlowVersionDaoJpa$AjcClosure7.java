/*
 * Lets AspectJ around advice proceed into findVersionsByResourceId for the overload taking four
 * ints and a boolean.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure7 extends AroundClosure {

    /**
     * AroundClosure keeps this array as state, so it has to hold the target, four Integers, a
     * Boolean and the join point in that order.
     */
    public FlowVersionDaoJpa$AjcClosure7(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The run argument is not used, because the target is also taken from state slot 0.
        Object result = FlowVersionDaoJpa.findVersionsByResourceId_aroundBody6((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.intValue(this.state[3]),org.aspectj.runtime.internal.Conversions.intValue(this.state[4]),org.aspectj.runtime.internal.Conversions.booleanValue(this.state[5]),(JoinPoint) this.state[6]);
        return result;
    }
}
