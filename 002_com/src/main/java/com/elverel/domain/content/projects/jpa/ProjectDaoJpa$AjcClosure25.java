/*
 * Runs the findByLuid body when around advice proceeds, taking every value, including the DAO,
 * from the closure state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure25 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure25 (Object[] args) {
        super(args);
    }

    /**
     * state[1] is unboxed to int and state[2] is cast to String before the static call.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByLuid_aroundBody24((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (java.lang.String) state[2], (JoinPoint) state[3]);
    }
}
