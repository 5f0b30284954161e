/*
 * Resumes findProjectNamesByDatasourceIds for around advice with the DAO, int, Collection and
 * JoinPoint stored in this closure.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure61 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure61 (Object[] args) {
        super(args);
    }

    /**
     * state[1] is unboxed to int, and state[2] is cast to a raw Collection.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findProjectNamesByDatasourceIds_aroundBody60((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (Collection) state[2], (JoinPoint) state[3]);
    }
}
