/*
 * Lets AspectJ around advice proceed into deleteExcessVersionsFromResource, which takes three
 * ints.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure47 extends AroundClosure {

    /**
     * The array is stored as state by AroundClosure; the target must sit in slot 0 and the join
     * point last.
     */
    public FlowVersionDaoJpa$AjcClosure47(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The run argument is ignored, since all values come from that state.
        FlowVersionDaoJpa.deleteExcessVersionsFromResource_aroundBody46((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),org.aspectj.runtime.internal.Conversions.intValue(this.state[2]),org.aspectj.runtime.internal.Conversions.intValue(this.state[3]),(JoinPoint) this.state[4]);
        return null;
    }
}
