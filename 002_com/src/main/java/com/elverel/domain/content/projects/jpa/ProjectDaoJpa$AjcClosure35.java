/*
 * Lets around advice continue into findTopLevelPaged, forwarding the DAO from args[0] plus three
 * stored int arguments.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure35 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure35 (Object[] args) {
        super(args);
    }

    /**
     * Each of state[1], state[2] and state[3] is unboxed separately, and state[4] must be the
     * JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findTopLevelPaged_aroundBody34((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
