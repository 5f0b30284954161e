/*
 * Runs the findAncestorsById body for around advice, taking the receiver, two ints and the
 * JoinPoint from state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure85 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure85 (Object[] args) {
        super(args);
    }

    /**
     * Both ints are stored boxed in the Object array and are unboxed here with
     * Conversions.intValue.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findAncestorsById_aroundBody84((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
