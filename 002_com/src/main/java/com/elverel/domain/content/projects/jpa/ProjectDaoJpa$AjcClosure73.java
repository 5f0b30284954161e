/*
 * Resumes findByDataRoleIds for around advice, using the DAO, List and JoinPoint saved in closure
 * state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure73 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure73 (Object[] args) {
        super(args);
    }

    /**
     * Only casts are applied, so the stored values reach the body as they are.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByDataRoleIds_aroundBody72((ProjectDaoJpa)state[0], (List) state[1], (JoinPoint) state[2]);
    }
}
