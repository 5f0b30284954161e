/*
 * Calls the findBySiteIdAndIdAndLoadAssociations body when around advice proceeds, using the DAO
 * passed to run and two stored ints.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure115 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure115 (Object[] args) {
        super(args);
    }

    /**
     * state[0] is skipped; state[1] and state[2] are unboxed with Conversions.intValue, and
     * state[3] supplies the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndIdAndLoadAssociations_aroundBody114((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
