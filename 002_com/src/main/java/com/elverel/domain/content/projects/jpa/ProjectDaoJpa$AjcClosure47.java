/*
 * Calls the findBySpecialId body when around advice proceeds, passing an Integer and the JoinPoint
 * from state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure47 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure47 (Object[] args) {
        super(args);
    }

    /**
     * No unboxing is needed here: state[1] is cast straight to Integer and the DAO comes from
     * args[0].
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySpecialId_aroundBody46((ProjectDaoJpa)args[0], (java.lang.Integer) state[1], (JoinPoint) state[2]);
    }
}
