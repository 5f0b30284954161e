/*
 * Lets AspectJ around advice proceed into deleteContentByResourceIdAndVersionNumber, which takes
 * three ints.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure19 extends AroundClosure {

    /**
     * AroundClosure keeps this array as state, and its slot order must match the casts in run
     * below.
     */
    public FlowVersionDaoJpa$AjcClosure19(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // Target and arguments are all taken from state, so the run argument is ignored.
        FlowVersionDaoJpa.deleteContentByResourceIdAndVersionNumber_aroundBody18((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.intValue(this.state[3]),(JoinPoint) this.state[4]);
        return null;
    }
}
