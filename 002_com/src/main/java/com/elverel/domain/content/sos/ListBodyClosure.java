/*
 * Wraps the unfiltered revision listing for the transaction advice: run calls
 * RevisionType.listBody with the instance from args[0] and the join point from state[1].
 */
package com.elverel.domain.content.sos;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ListBodyClosure extends AroundClosure {
    public ListBodyClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return RevisionType.listBody((RevisionType) args[0], (JoinPoint) state[1]);
    }
}
