/*
 * Continues an intercepted findByLuid call from around advice by calling its body with an int, a
 * String and the JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure23 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure23 (Object[] args) {
        super(args);
    }

    /**
     * Reads the DAO from args[0] instead of state[0]; the remaining values come from state indices
     * 1 to 3.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByLuid_aroundBody22((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (java.lang.String) state[2], (JoinPoint) state[3]);
    }
}
