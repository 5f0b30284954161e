/*
 * Proceeds into the findBySiteIdAndLuid body with the receiver, int, String and JoinPoint all read
 * from closure state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure19 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure19 (Object[] args) {
        super(args);
    }

    /**
     * The int is boxed in state and must be unboxed with Conversions.intValue before the body can
     * accept it.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndLuid_aroundBody18((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (java.lang.String) state[2], (JoinPoint) state[3]);
    }
}
