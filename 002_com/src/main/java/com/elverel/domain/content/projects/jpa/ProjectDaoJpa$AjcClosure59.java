/*
 * Lets around advice proceed into findProjectNamesByDatasourceIds, forwarding an unboxed int, a
 * Collection and the JoinPoint from state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure59 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure59 (Object[] args) {
        super(args);
    }

    /**
     * The DAO is taken from the run argument array rather than from state[0].
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findProjectNamesByDatasourceIds_aroundBody58((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (Collection) state[2], (JoinPoint) state[3]);
    }
}
