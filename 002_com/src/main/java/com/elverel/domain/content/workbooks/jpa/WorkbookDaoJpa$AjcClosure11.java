/*
 * Holds a pending transactionalFindById call as an AspectJ AroundClosure; run rebuilds the call
 * from the state array alone and unboxes state[1] to an int through Conversions.intValue.
 */
package com.elverel.domain.content.workbooks.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookDaoJpa$AjcClosure11 extends AroundClosure {

    public WorkbookDaoJpa$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return WorkbookDaoJpa.transactionalFindById_aroundBody10((WorkbookDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
