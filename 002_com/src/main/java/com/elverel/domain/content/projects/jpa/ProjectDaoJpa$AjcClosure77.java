/*
 * Runs the findByMetricIds body for around advice with the receiver, List and JoinPoint read from
 * state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure77 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure77 (Object[] args) {
        super(args);
    }

    /**
     * Three state slots, read in order, match the body's three parameters.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByMetricIds_aroundBody76((ProjectDaoJpa)state[0], (List) state[1], (JoinPoint) state[2]);
    }
}
