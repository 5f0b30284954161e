/*
 * Lets AspectJ around advice proceed into findVersionsByResourceId for the overload taking four
 * ints and a boolean.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure5 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure5(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target comes from the run argument; state slots 1 to 4 are unboxed to int, slot 5 to
        // boolean, and slot 6 supplies the join point, so a slot order that differs from the
        // parameter order would throw ClassCastException.
        Object result = FlowVersionDaoJpa.findVersionsByResourceId_aroundBody4((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.intValue(this.state[3]),org.aspectj.runtime.internal.Conversions.intValue(this.state[4]),org.aspectj.runtime.internal.Conversions.booleanValue(this.state[5]),(JoinPoint) this.state[6]);
        return result;
    }
}
