/*
 * Calls the findDescendantsById body when around advice proceeds, passing one unboxed int and the
 * JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure91 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure91 (Object[] args) {
        super(args);
    }

    /**
     * The receiver comes from the run argument array, and state[0] is not read.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findDescendantsById_aroundBody90((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
