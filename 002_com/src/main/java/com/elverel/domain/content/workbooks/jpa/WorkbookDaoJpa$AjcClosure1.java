/*
 * Holds a pending findByRepositoryUrl call as an AspectJ AroundClosure; run takes the DAO from
 * args[0] and a String, an Integer and the join point from state.
 */
package com.elverel.domain.content.workbooks.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookDaoJpa$AjcClosure1 extends AroundClosure {

    public WorkbookDaoJpa$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return WorkbookDaoJpa.findByRepositoryUrl_aroundBody0((WorkbookDaoJpa) args[0], (String)state[1], (Integer)state[2], (JoinPoint)state[3]);
    }
}
