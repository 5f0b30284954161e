/*
 * Proceeds into the findBySiteIdAndParentId body using only values stored in the closure, starting
 * with the DAO at state[0].
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure41 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure41 (Object[] args) {
        super(args);
    }

    /**
     * state[1] becomes a primitive int, while state[2] is passed on as an Integer object without
     * conversion.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndParentId_aroundBody40((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (java.lang.Integer) state[2], (JoinPoint) state[3]);
    }
}
