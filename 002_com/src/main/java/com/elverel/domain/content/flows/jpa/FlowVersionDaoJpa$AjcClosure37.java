/*
 * Lets AspectJ around advice proceed into deleteAllVersionsOnSite for one int argument.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure37 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure37(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target comes from the run argument and the int from state slot 1.
        FlowVersionDaoJpa.deleteAllVersionsOnSite_aroundBody36((FlowVersionDaoJpa) _args[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),(JoinPoint) this.state[2]);
        // The body is void, so the advice gets null.
        return null;
    }
}
