/*
 * Invokes the findBySiteIdAndLuid_aroundBody20 variant, which takes two ProjectDaoJpa values
 * before its int and String arguments.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure21 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure21 (Object[] args) {
        super(args);
    }

    /**
     * Both state[0] and state[1] are cast to ProjectDaoJpa, so state holds five slots here: two
     * DAOs, an int, a String and the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndLuid_aroundBody20((ProjectDaoJpa)state[0], (ProjectDaoJpa)state[1], Conversions.intValue(state[2]), (java.lang.String) state[3], (JoinPoint) state[4]);
    }
}
