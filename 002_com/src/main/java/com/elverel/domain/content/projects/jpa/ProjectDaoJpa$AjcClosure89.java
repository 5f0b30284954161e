/*
 * Proceeds into the findAncestorsByIdUsingProjectsContents body using the DAO, two ints and the
 * JoinPoint stored in the closure.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure89 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure89 (Object[] args) {
        super(args);
    }

    /**
     * state[0] must hold a ProjectDaoJpa, or the cast throws ClassCastException before the body
     * runs.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findAncestorsByIdUsingProjectsContents_aroundBody88((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
