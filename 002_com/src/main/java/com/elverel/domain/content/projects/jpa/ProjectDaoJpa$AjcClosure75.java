/*
 * Calls the findByMetricIds body when around advice proceeds, passing a stored List and the
 * JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure75 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure75 (Object[] args) {
        super(args);
    }

    /**
     * The DAO comes from args[0] instead of state[0].
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByMetricIds_aroundBody74((ProjectDaoJpa)args[0], (List) state[1], (JoinPoint) state[2]);
    }
}
