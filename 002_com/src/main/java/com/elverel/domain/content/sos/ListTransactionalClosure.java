/*
 * Closure that the transaction logger aspect runs for list: run hands the instance and join point
 * from state slots 0 and 1 to RevisionType.listTransactional.
 */
package com.elverel.domain.content.sos;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ListTransactionalClosure extends AroundClosure {
    public ListTransactionalClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return RevisionType.listTransactional((RevisionType) state[0], (JoinPoint) state[1]);
    }
}
