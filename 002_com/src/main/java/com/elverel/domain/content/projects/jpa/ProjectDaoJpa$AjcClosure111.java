/*
 * Proceeds into the findBySitePagedAndLoadAssociations body for an around advice, forwarding three
 * int arguments and the JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure111 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure111 (Object[] args) {
        super(args);
    }

    /**
     * The DAO comes from args[0]; state[1], state[2] and state[3] are unboxed in order, and
     * state[4] carries the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySitePagedAndLoadAssociations_aroundBody110((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
