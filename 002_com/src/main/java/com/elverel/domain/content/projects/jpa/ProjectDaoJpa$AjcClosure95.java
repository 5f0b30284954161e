/*
 * Forwards an advised findIdsBySiteId call to its body with the DAO from args[0] and one stored
 * int.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure95 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure95 (Object[] args) {
        super(args);
    }

    /**
     * state[1] is unboxed, and state[2] carries the JoinPoint unchanged.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findIdsBySiteId_aroundBody94((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
