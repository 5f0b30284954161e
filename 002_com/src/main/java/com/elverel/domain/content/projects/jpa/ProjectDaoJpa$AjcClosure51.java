/*
 * Continues an intercepted findBySiteAndSpecialId call, passing an unboxed int, an Integer and the
 * JoinPoint to its body.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure51 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure51 (Object[] args) {
        super(args);
    }

    /**
     * The receiver comes from args[0]; the Integer in state[2] is forwarded as an object, so a
     * null is kept.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteAndSpecialId_aroundBody50((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (java.lang.Integer) state[2], (JoinPoint) state[3]);
    }
}
