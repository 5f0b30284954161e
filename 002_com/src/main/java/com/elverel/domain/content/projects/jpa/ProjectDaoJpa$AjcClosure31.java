/*
 * Forwards an intercepted findByLuids call to its static body after around advice proceeds, using
 * the DAO passed to run.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure31 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure31 (Object[] args) {
        super(args);
    }

    /**
     * state[1] holds a boxed int and state[2] a List; state[3] is the JoinPoint, passed through
     * unchanged.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByLuids_aroundBody30((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
    }
}
