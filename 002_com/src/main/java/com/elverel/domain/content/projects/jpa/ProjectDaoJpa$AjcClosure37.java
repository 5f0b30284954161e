/*
 * Runs the findTopLevelPaged body for around advice, using the receiver, three ints and the
 * JoinPoint from closure state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure37 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure37 (Object[] args) {
        super(args);
    }

    /**
     * Five state slots are read here, so the array passed to the constructor needs at least five
     * entries.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findTopLevelPaged_aroundBody36((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
