/*
 * Continues an advised findBySiteIdAndParentId call by invoking its body with an int, an Integer
 * and the JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure39 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure39 (Object[] args) {
        super(args);
    }

    /**
     * state[2] stays a nullable Integer while state[1] is unboxed, and the DAO comes from args[0].
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndParentId_aroundBody38((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (java.lang.Integer) state[2], (JoinPoint) state[3]);
    }
}
