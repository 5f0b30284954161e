/*
 * Lets AspectJ around advice proceed into deleteExcessVersionsFromResources, which takes two ints.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure41 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure41(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target is taken from the run argument, the two ints are unboxed from slots 1 and 2,
        // and slot 3 carries the join point.
        FlowVersionDaoJpa.deleteExcessVersionsFromResources_aroundBody40((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),(JoinPoint) this.state[3]);
        // The body returns nothing, so null goes back.
        return null;
    }
}
