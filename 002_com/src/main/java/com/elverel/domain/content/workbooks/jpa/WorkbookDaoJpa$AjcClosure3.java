/*
 * Holds a pending findByRepositoryUrl call as an AspectJ AroundClosure; run takes every value from
 * the state array, including the DAO in state[0], and calls the matching around body.
 */
package com.elverel.domain.content.workbooks.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookDaoJpa$AjcClosure3 extends AroundClosure {

    public WorkbookDaoJpa$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return WorkbookDaoJpa.findByRepositoryUrl_aroundBody2((WorkbookDaoJpa)state[0], (String)state[1], (Integer)state[2], (JoinPoint)state[3]);
    }
}
