/*
 * Resumes the intercepted findProjectIdBySiteIdAndPath call once around advice proceeds, reusing
 * the values captured in the closure state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure101 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure101 (Object[] args) {
        super(args);
    }

    /**
     * state[0] is the DAO, state[1] a boxed int unboxed here, state[2] the List and state[3] the
     * JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findProjectIdBySiteIdAndPath_aroundBody100((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
    }
}
