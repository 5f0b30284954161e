/*
 * Lets AspectJ around advice proceed into findVersionsByResourceId for the overload taking two
 * ints and a boolean.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure9 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure9(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target comes from the run argument, while slots 1 and 2 are unboxed to int, slot 3
        // to boolean, and slot 4 supplies the join point.
        Object result = FlowVersionDaoJpa.findVersionsByResourceId_aroundBody8((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.booleanValue(this.state[3]),(JoinPoint) this.state[4]);
        return result;
    }
}
