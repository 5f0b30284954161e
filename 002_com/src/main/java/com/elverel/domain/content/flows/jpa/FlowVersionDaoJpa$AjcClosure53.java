/*
 * Lets AspectJ around advice proceed into findBySosTypes, which takes two ints, a Date and a
 * Collection.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure53 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure53(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target comes from the run argument, the ints from slots 1 and 2, the Date and
        // Collection from slots 3 and 4, and the join point from slot 5.
        Object result = FlowVersionDaoJpa.findBySosTypes_aroundBody52((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),(java.util.Date) this.state[3],(java.util.Collection) this.state[4],(JoinPoint) this.state[5]);
        return result;
    }
}
