/*
 * Forwards an advised findBySiteIdAndLuid call to its static body, using the DAO from args[0] and
 * the stored arguments.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure17 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure17 (Object[] args) {
        super(args);
    }

    /**
     * Expects state[1] to hold a boxed int, state[2] a String and state[3] the JoinPoint for this
     * call.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndLuid_aroundBody16((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (java.lang.String) state[2], (JoinPoint) state[3]);
    }
}
