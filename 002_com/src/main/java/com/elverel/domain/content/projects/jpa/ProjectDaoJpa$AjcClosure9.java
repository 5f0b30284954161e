/*
 * Lets around advice proceed into findAdminInsightsProjectsBySiteId with the DAO from args[0] and
 * one stored int.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure9 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure9 (Object[] args) {
        super(args);
    }

    /**
     * state[1] is unboxed to int, and state[2] is passed through as the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findAdminInsightsProjectsBySiteId_aroundBody8((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
