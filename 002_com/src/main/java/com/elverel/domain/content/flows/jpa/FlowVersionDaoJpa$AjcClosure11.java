/*
 * Lets AspectJ around advice proceed into findVersionsByResourceId for the overload taking two
 * ints and a boolean.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure11 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure11(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // Every value, the target included, is read from state captured at construction, so the
        // array given to run is not used.
        Object result = FlowVersionDaoJpa.findVersionsByResourceId_aroundBody10((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.booleanValue(this.state[3]),(JoinPoint) this.state[4]);
        return result;
    }
}
