/*
 * Lets AspectJ around advice proceed into findBySosTypes, which takes two ints, a Date and a
 * Collection.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure55 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure55(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // Every value, including the target in slot 0, is read from captured state, so the array
        // passed to run is ignored.
        Object result = FlowVersionDaoJpa.findBySosTypes_aroundBody54((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),(java.util.Date) this.state[3],(java.util.Collection) this.state[4],(JoinPoint) this.state[5]);
        return result;
    }
}
