/*
 * Runs the findBySiteIdAndParentIdAndName body for an around advice, taking the DAO from state[0]
 * along with the arguments.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure15 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure15 (Object[] args) {
        super(args);
    }

    /**
     * state[2] is cast to Integer and state[3] to String without unboxing, while state[1] is
     * converted to a primitive int.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndParentIdAndName_aroundBody14((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (java.lang.Integer) state[2], (java.lang.String) state[3], (JoinPoint) state[4]);
    }
}
