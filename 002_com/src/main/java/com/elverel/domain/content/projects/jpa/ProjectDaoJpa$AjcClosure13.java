/*
 * Lets around advice proceed into findBySiteIdAndParentIdAndName, forwarding an int, an Integer
 * and a String from captured state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure13 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure13 (Object[] args) {
        super(args);
    }

    /**
     * Only state[1] is unboxed; state[2] stays an Integer object, so a null there reaches the body
     * unchanged.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySiteIdAndParentIdAndName_aroundBody12((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (java.lang.Integer) state[2], (java.lang.String) state[3], (JoinPoint) state[4]);
    }
}
