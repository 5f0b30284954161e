/*
 * Lets around advice proceed into findBySiteIdAndName, forwarding the DAO from args[0] with an int
 * and a String.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure5 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure5 (Object[] args) {
        super(args);
    }

    /**
     * state[1] is unboxed to int, state[2] is cast to String and state[3] is passed as the
     * JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndName_aroundBody4((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (java.lang.String) state[2], (JoinPoint) state[3]);
    }
}
