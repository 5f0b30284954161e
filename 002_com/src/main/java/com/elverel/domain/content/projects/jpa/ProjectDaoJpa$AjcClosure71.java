/*
 * Lets around advice proceed into findByDataRoleIds, forwarding the DAO from args[0] and a stored
 * List.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure71 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure71 (Object[] args) {
        super(args);
    }

    /**
     * state[1] is cast to a raw List, and state[2] is the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByDataRoleIds_aroundBody70((ProjectDaoJpa)args[0], (List) state[1], (JoinPoint) state[2]);
    }
}
