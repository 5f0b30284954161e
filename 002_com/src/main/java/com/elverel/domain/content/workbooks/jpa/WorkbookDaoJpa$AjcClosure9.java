/*
 * Holds a pending transactionalFindById call as an AspectJ AroundClosure; run takes the DAO from
 * args[0], unboxes state[1] to an int with Conversions.intValue and passes the join point from
 * state[2].
 */
package com.elverel.domain.content.workbooks.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookDaoJpa$AjcClosure9 extends AroundClosure {

    public WorkbookDaoJpa$AjcClosure9(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return WorkbookDaoJpa.transactionalFindById_aroundBody8((WorkbookDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
