/*
 * Resumes findBySiteIdAndIdAndLoadAssociations from around advice, reading the receiver and both
 * int arguments from its captured state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure117 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure117 (Object[] args) {
        super(args);
    }

    /**
     * Both ints travel boxed through the Object array, so each one is unboxed before the static
     * body call.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndIdAndLoadAssociations_aroundBody116((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
