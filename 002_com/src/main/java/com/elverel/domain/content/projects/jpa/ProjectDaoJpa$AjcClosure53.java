/*
 * Proceeds into the findBySiteAndSpecialId body using the DAO, int, Integer and JoinPoint captured
 * in closure state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure53 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure53 (Object[] args) {
        super(args);
    }

    /**
     * Only state[1] goes through Conversions.intValue, while state[2] gets a plain cast.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteAndSpecialId_aroundBody52((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (java.lang.Integer) state[2], (JoinPoint) state[3]);
    }
}
