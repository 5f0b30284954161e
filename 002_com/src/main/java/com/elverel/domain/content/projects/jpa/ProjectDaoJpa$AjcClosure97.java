/*
 * Proceeds into the findIdsBySiteId body with the receiver, int and JoinPoint read from closure
 * state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure97 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure97 (Object[] args) {
        super(args);
    }

    /**
     * Three state slots are used: the DAO at 0, the boxed int at 1 and the JoinPoint at 2.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findIdsBySiteId_aroundBody96((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
