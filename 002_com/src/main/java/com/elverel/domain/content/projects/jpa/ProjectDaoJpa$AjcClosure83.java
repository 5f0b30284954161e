/*
 * Lets around advice proceed into findAncestorsById, forwarding the DAO from args[0] and two
 * stored int arguments.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure83 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure83 (Object[] args) {
        super(args);
    }

    /**
     * state[1] and state[2] are unboxed in that order, so their positions decide which int reaches
     * which parameter.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findAncestorsById_aroundBody82((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
