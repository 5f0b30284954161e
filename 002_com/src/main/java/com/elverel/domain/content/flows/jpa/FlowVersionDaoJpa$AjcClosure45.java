/*
 * Lets AspectJ around advice proceed into deleteExcessVersionsFromResource, which takes three
 * ints.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure45 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure45(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // Only the target comes from the run argument; the ints are unboxed from slots 1 to 3,
        // followed by the join point in slot 4.
        FlowVersionDaoJpa.deleteExcessVersionsFromResource_aroundBody44((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.intValue(this.state[3]),(JoinPoint) this.state[4]);
        // The body is void, so null is returned.
        return null;
    }
}
