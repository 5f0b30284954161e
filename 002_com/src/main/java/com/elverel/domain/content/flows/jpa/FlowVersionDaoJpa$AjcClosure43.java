/*
 * Lets AspectJ around advice proceed into deleteExcessVersionsFromResources, which takes two ints.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure43 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure43(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // Every input, the target included, comes from captured state; the run argument is not
        // read.
        FlowVersionDaoJpa.deleteExcessVersionsFromResources_aroundBody42((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),(JoinPoint) this.state[3]);
        // Null is returned because the body is void.
        return null;
    }
}
