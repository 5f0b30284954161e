/*
 * Calls the findChildProjects body for around advice, drawing the receiver, two ints and the
 * JoinPoint from closure state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure3 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure3 (Object[] args) {
        super(args);
    }

    /**
     * Unlike the args-based closure for the same method, the DAO here comes from state[0];
     * state[1] and state[2] are unboxed.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findChildProjects_aroundBody2((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
