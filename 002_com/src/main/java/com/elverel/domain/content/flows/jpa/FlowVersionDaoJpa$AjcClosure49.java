/*
 * Lets AspectJ around advice proceed into getNumVersionsOverLimitOnSite, which takes two ints.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure49 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure49(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The primitive long from the body is boxed into a Long to satisfy the Object return type,
        // and the target is read from the run argument.
        return org.aspectj.runtime.internal.Conversions.longObject(FlowVersionDaoJpa.getNumVersionsOverLimitOnSite_aroundBody48((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),(JoinPoint) this.state[3]));
    }
}
