/*
 * Runs the findDescendantsById body for around advice, using the DAO, int and JoinPoint held in
 * state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure93 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure93 (Object[] args) {
        super(args);
    }

    /**
     * state[1] holds the boxed int that Conversions.intValue unwraps before the call.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findDescendantsById_aroundBody92((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
