/*
 * Continues an intercepted findAncestorsByIdUsingProjectsContents call by invoking its body with
 * two unboxed ints and the JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure87 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure87 (Object[] args) {
        super(args);
    }

    /**
     * The DAO is read from args[0], and state indices 1 to 3 supply the remaining values.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findAncestorsByIdUsingProjectsContents_aroundBody86((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
