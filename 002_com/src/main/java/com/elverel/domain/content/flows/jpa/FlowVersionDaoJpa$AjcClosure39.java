/*
 * Lets AspectJ around advice proceed into deleteAllVersionsOnSite for one int argument.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure39 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure39(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target and the int both come from captured state, so the run argument goes unused.
        FlowVersionDaoJpa.deleteAllVersionsOnSite_aroundBody38((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),(JoinPoint) this.state[2]);
        // Null stands for the void result.
        return null;
    }
}
