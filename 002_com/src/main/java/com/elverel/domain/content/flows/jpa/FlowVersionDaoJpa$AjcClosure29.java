/*
 * Lets AspectJ around advice proceed into getAllVersionContentKeysBySiteAndType with an int and a
 * String.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure29 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure29(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target is taken from the run argument; slot 1 is unboxed to int, slot 2 is cast to
        // String, and slot 3 holds the join point.
        Object result = FlowVersionDaoJpa.getAllVersionContentKeysBySiteAndType_aroundBody28((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),(String) this.state[2],(JoinPoint) this.state[3]);
        return result;
    }
}
