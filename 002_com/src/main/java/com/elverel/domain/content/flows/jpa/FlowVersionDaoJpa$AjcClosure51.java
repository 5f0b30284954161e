/*
 * Lets AspectJ around advice proceed into getNumVersionsOverLimitOnSite, which takes two ints.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure51 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure51(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The long result is boxed into a Long, and every input, the target included, comes from
        // captured state, so the run argument plays no role.
        return org.aspectj.runtime.internal.Conversions.longObject(FlowVersionDaoJpa.getNumVersionsOverLimitOnSite_aroundBody50((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),(JoinPoint) this.state[3]));
    }
}
