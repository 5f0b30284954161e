/*
 * Lets AspectJ around advice proceed into getVersionCountForResource, which takes two ints.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure21 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure21(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The body yields a primitive long, so Conversions.longObject boxes it into a Long to fit
        // the Object return type; the target comes from the run argument.
        return org.aspectj.runtime.internal.Conversions.longObject(FlowVersionDaoJpa.getVersionCountForResource_aroundBody20((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),(JoinPoint) this.state[3]));
    }
}
