/*
 * Lets AspectJ around advice proceed into deleteContentByResourceIdAndVersionNumber, which takes
 * three ints.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure17 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure17(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // Only the target is read from the run argument; slots 1 to 3 are unboxed to int, and slot
        // 4 holds the join point.
        FlowVersionDaoJpa.deleteContentByResourceIdAndVersionNumber_aroundBody16((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.intValue(this.state[3]),(JoinPoint) this.state[4]);
        // Nothing is returned by the body, so the advice receives null.
        return null;
    }
}
