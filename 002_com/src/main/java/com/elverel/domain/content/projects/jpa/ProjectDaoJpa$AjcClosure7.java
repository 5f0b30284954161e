/*
 * Runs the findBySiteIdAndName body for around advice, taking the DAO, int, String and JoinPoint
 * from state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure7 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure7 (Object[] args) {
        super(args);
    }

    /**
     * The int argument is stored boxed and is unboxed here before the static call.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndName_aroundBody6((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (java.lang.String) state[2], (JoinPoint) state[3]);
    }
}
